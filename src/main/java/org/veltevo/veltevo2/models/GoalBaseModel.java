/*
 * Supplies two base shapes. ViewTypeBase holds fields shared by the goal view models. Result holds
 * the top-level goal flags inherited by the header, leaderboard and participants models.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalBaseModel {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ViewTypeBase {
        public int Phases;
        public int JoinStatus;
        public long ChallengeEventId;
        public boolean IsVerified;
        public boolean IsVisible;
        public String Title;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result {
        public int GoalType;
        public boolean CanJoin;
        public boolean CanLeave;
        public boolean IsVerified;
    }
}
