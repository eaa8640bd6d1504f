/*
 * Groups Jackson-bound data holders for plan and goal JSON as static nested classes, so the outer
 * class acts only as a namespace. Public fields are matched to JSON keys by their exact
 * capitalized names, so renaming a field changes which key fills it. String fields with an ""
 * initializer stay empty rather than null when their key is absent; arrays and the other strings
 * stay null.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlanModels {
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DefaultActivityType {
        public String ActivityTypeId;
        public String ActivityTypeName;
        public String ActivityTypeVerbPast;
        /**
         * Reuses the DataPoint type nested in ActivityType, so its shape follows that class.
         */
        public ActivityType.DataPoint[] DataPoints;

        public String SuggestedPlanStepId;
        public String TotalDuration;

    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Descriptor {
        public String ChallengeEventId = "";

        public String AvatarLink = "";
        public String GoalId = "";
        public String GoalLink = "";
        public PersonListItem[] Participants;

        public String PictureLink = "";
        public String Title = "";

        public String[] Infos;
        public int TotalNumParticipants;
        public boolean IsParticipating;
        public boolean IsCheersquad;
        public boolean IsMovetastic;
        public boolean IsMadlib;
        public int GoalType;
    }

    /**
     * Has no ignoreUnknown annotation, so an unexpected key is handled by whatever the mapper is
     * configured to do with unknown properties.
     */
    public static class PlanDetails {
        public String GoalId = "";
        public String Description = "";
        public String Instructions = "";
        public int NumParticipants;
        public String PictureUrl = "";
        public String Title = "";

        public String[] Infos;
        public boolean IsMovetastic;
    }

    /**
     * Holds no fields of its own; it only scopes GoalHeader.
     */
    public static class Modules {
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class GoalHeader {
            public DefaultActivityType DefaultActivity;
            public String GoalId = "";
            public String Title = "";
            public String Subtitle = "";
            public String Description = "";
            public String ChallengeStartDate = "";
            public String GroupingId = "";
            public String ChallengeEventId = "";
            public int Phases;
            public int JoinStatus;
            public int TotalParticipants;
            public boolean IsVerified;
            public boolean CompletedForPeriod;
            public boolean IsActiveParticipant;
            public boolean DisableInviting;
            public boolean IsVisible;
            public String[] Infos;
            public boolean HideAllTab;
        }
    }
}
