/*
 * Receives one goal entry from JSON through Jackson. Public fields bind to keys with the same
 * capitalised name. The nested Participants type binds its four keys through annotated setters.
 * Unknown keys are skipped at both levels, so extra server fields do not break parsing.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyGoalsModel {

    public String Title;
    public String Subtitle;
    public String PictureLink;
    public String GoalLink;
    public String ChallengeEventId;
    public String GoalId;
    public int GoalType;
    public boolean IsParticipating;
    public boolean IsMovetastic;
    public int TotalNumParticipants;

    /**
     * Infos and Participants stay null when their keys are absent, so callers must check them
     * before iterating.
     */
    public String[] Infos;

    public Participants[] Participants;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Participants {

        private String personId;

        @JsonProperty("PersonId")
        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public String getPersonId() {
            return this.personId;
        }

        private boolean isFriend;

        @JsonProperty("IsFriend")
        public void setIsFriend(boolean isFriend) {
            this.isFriend = isFriend;
        }

        public boolean getIsFriend() {
            return this.isFriend;
        }

        private String name;

        @JsonProperty("Name")
        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        private String avatarLink;

        @JsonProperty("AvatarLink")
        public void setAvatarLink(String avatarLink) {
            this.avatarLink = avatarLink;
        }

        public String getAvatarLink() {
            return this.avatarLink;
        }
    }
}
