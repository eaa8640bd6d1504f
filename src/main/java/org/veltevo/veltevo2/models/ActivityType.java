/*
 * Describes an activity type as read from JSON; its DataPoints list tells
 * AddActivity.updateOptions which measurements the type takes.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityType {
    public String ActivityTypeId = "";
    public String DisplayName = "";
    public String VerbPast = "";
    public boolean IsFavorite;
    public String[] Aliases;
    public int PopularityRank;
    public String GoalId = "";
    public DataPoint[] DataPoints;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataPoint {
        public String Type = "";
        public String default_unit;
        public float max_value;
        public float min_value;
    }

}
