/*
 * Parses a goal plan: a challenge event id and an array of step groups. Each group holds Steps
 * that may carry a CompletedActivity and a DefaultActivity. Every type binds by JSON field name
 * and skips unknown keys, and arrays and objects that are absent stay null.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalPlan {
    public String ChallengeEventId;
    public Group[] StepGroups;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CompletedActivity {
        public String Duration;
        public String Distance;
        public int PointsEarned;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DefaultActivity {
        public String ActivityTypeId;
        public String SuggestedPlanStepId;
        public int TotalSteps;
        public String TotalDistance;
        public String TotalDuration;
        public String ActivityTypeVerbPast;
        public String ActivityTypeName;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Step {
        public String Description;
        public String Name;
        public int Status;
        public CompletedActivity CompletedActivity;
        public String Metric;
        public DefaultActivity DefaultActivity;
        public int Type;
        public int Period;
        public boolean IsNext;
        public String GoalPlanStepId;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Group {
        public String Description;
        public String Subtitle;
        public boolean IsComplete;
        public boolean IsCurrent;
        public Step[] Steps;
        public String Title;
        public int GroupId;
    }

}
