/*
 * Maps a celebration message from JSON: a title and description plus a nested block of numeric
 * progress details such as points, streak and goal progress. Unknown keys are skipped at every
 * nesting level, so extra server fields do not break parsing.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityCelebrations {
    public ActivityMessage Message;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActivityMessage {
        public String Title;
        public String Description;
        public AdditionalProperty AdditionalProperties;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class AdditionalProperty {
            public int Order;
            public String ActivityId;
            public int PointsEarned;
            public int PercentProgress;
            public int GoalType;
            public int CurrentStreak;
            public int CurrentPeriodProgess;
            public int PeriodProgressEndValue;
        }
    }
}
