/*
 * Holds a liked person read from JSON: an id, a name, an avatar URL and a nested Relationship
 * holding one int status. Each getter and setter carries the same capitalised @JsonProperty name,
 * so the same key is used whether the object is read or written.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LikedPersonModel {

    private String personId;
    private String personName;
    private String avatarUrl;
    /**
     * Null when the "Relationship" key is absent, so check it before reading the status.
     */
    private Relationship relationship;

    @JsonProperty("PersonId")
    public String getPersonId() {
        return personId;
    }

    @JsonProperty("PersonId")
    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @JsonProperty("PersonName")
    public String getPersonName() {
        return personName;
    }

    @JsonProperty("PersonName")
    public void setPersonName(String personName) {
        this.personName = personName;
    }

    @JsonProperty("AvatarUrl")
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @JsonProperty("AvatarUrl")
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @JsonProperty("Relationship")
    public Relationship getRelationship() {
        return relationship;
    }

    @JsonProperty("Relationship")
    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Relationship {
        /**
         * Defaults to 0 when "RelationshipStatus" is missing from the JSON.
         */
        int relationshipStatus;

        @JsonProperty("RelationshipStatus")
        public int getRelationshipStatus() {
            return relationshipStatus;
        }

        @JsonProperty("RelationshipStatus")
        public void setRelationshipStatus(int relationshipStatus) {
            this.relationshipStatus = relationshipStatus;
        }
    }
}
