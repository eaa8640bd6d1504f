/*
 * Holds one dashboard point as two strings, a period and a value, with helpers that parse each
 * into an int.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardPoints {
    private String periodDate;
    private String value;

    public String getPeriodDate() {
        return periodDate;
    }

    /**
     * Parses the two characters at indexes 8 and 9, so "07" there gives 7. A string shorter than
     * ten characters throws StringIndexOutOfBoundsException.
     */
    public int getIntDay() {
        return Integer.parseInt(getPeriodDate().substring(8,10));
    }

    @JsonProperty("PeriodDate")
    public void setPeriodDate(String periodDate) {
        this.periodDate = periodDate;
    }

    public String getValue() {
        return value;
    }

    /**
     * Throws NumberFormatException for null or for a decimal such as "3.5".
     */
    public int getIntValue() {
        return Integer.parseInt(getValue());
    }

    @JsonProperty("Value")
    public void setValue(String value) {
        this.value = value;
    }
}
