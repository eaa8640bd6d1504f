/*
 * Holds an activity count for one person, activity type and date range, read from JSON through
 * annotated setters that map the capitalized keys onto private string fields.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityCountModel {
    @JsonProperty("PersonId")
    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @JsonProperty("ActivityTypeId")
    public void setActivityTypeId(String activityTypeId) {
        this.activityTypeId = activityTypeId;
    }

    @JsonProperty("StartDate")
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @JsonProperty("EndDate")
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @JsonProperty("Count")
    public void setCount(String count) {
        this.count = count;
    }

    public String getPersonId() {
        return personId;
    }

    public String getActivityTypeId() {
        return activityTypeId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getCount() {
        return count;
    }

    /**
     * Converts the stored count text to a number; a missing count gives 0, while non-numeric text
     * throws NumberFormatException from Integer.parseInt.
     */
    public int getIntCount() {
        return count != null ? Integer.parseInt(count) : 0;
    }

    private String personId;
    private String activityTypeId;
    private String startDate;
    private String endDate;
    private String count;
}
