/*
 * Extends a friend entry with a nested Relationship read from the Relationship key. Its
 * RelationshipStatus value is exposed through getStatus.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendsSearchModel extends FriendsModel {

    private Relationship relationship;

    public Relationship getRelationship() {
        return relationship;
    }

    @JsonProperty("Relationship")
    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    /**
     * Reads the status from the nested Relationship, not from the inherited Status field. Throws
     * NullPointerException when the Relationship key was absent.
     */
    public int getStatus() {
        return relationship.getStatus();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Relationship {
        private int status;

        public int getStatus() {
            return status;
        }

        @JsonProperty("RelationshipStatus")
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
