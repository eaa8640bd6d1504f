/*
 * Parses a goal header response, with the Result flags at the top level and the header nested
 * under ViewModels.goalheader. getGoalHeader unwraps that header. GoalHeader adds goal, challenge
 * and notification details to the ViewTypeBase fields, with Author and DefaultActivity as nested
 * objects.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalHeaderModel extends GoalBaseModel.Result {
    public ViewModel ViewModels;

    /**
     * Throws NullPointerException when the ViewModels key was absent. Returns null when ViewModels
     * has no goalheader entry.
     */
    public GoalHeader getGoalHeader() {
        return ViewModels.goalheader;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GoalHeader extends GoalBaseModel.ViewTypeBase {
        public String GoalId;
        public String GroupingId;
        public String PictureUrl;
        public String Subtitle;
        public String[] Infos;
        public Author Author;

        public DefaultActivity DefaultActivity;
        public String CompletedForPeriodMessage;
        public String ChallengeEventInviteId;
        public String ChallengeStartDate;
        public String ChallengeMechanicName;
        public int NumChallengeWeeks;
        public NotificationSetting[] NotificationSettings;
        public boolean CompletedForPeriod;
        public boolean IsActiveParticipant;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Author {
        public boolean IsCoworker;
        public boolean IsFollower;
        public String PersonId;
        public String Name;
        public String AvatarLink;
        public boolean AmIFollowing;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DefaultActivity {
        public String ActivityTypeId;
        public String ActivityTypeName;
        public String TotalDistance;
        public String TotalDuration;
        public int TotalSteps;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NotificationSetting {
        public boolean Enabled;
        public String Name;
        public String Title;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ViewModel {
        public GoalHeader goalheader;
    }

}
