/*
 * Jackson-bound page of stream items with a NextDate string kept unparsed; unknown keys are
 * ignored.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamModel {
    @JsonProperty("StreamItems")
    public StreamItemModel[] streamItems;

    @JsonProperty("NextDate")
    public String nextDate;
}
