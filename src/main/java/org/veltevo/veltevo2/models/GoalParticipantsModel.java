/*
 * Parses a goal participants response. Its getters reach through ViewModels.goalparticipants for
 * the title, the latest updates and the participant count.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Carries no ignoreUnknown annotation at the top level, unlike its sibling models, so unknown
 * top-level keys follow the mapper's setting.
 */
public class GoalParticipantsModel extends GoalBaseModel.Result {
    public ViewModel ViewModels;

    /**
     * Like the two getters below, throws NullPointerException if ViewModels or goalparticipants is
     * absent.
     */
    public String getTitle() {
        return ViewModels.goalparticipants.Title;
    }

    public LatestUpdates[] getLatestUpdates() {
        return ViewModels.goalparticipants.LatestUpdates;
    }

    public int getTotalParticipants() {
        return ViewModels.goalparticipants.TotalParticipants;
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GoalParticipants extends GoalBaseModel.ViewTypeBase {
        public LatestUpdates[] LatestUpdates;
        public int TotalParticipants;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LatestUpdates {
        public String AvatarLink;
        public String PersonId;
        public int Value;
        public String PersonName;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ViewModel {
        public GoalParticipants goalparticipants;
    }

}
