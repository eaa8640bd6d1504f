/*
 * Holds a relationship status code and an invite id, read from the RelationshipStatus and
 * InvitedId keys through annotated setters and exposed only through getters.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelationshipStatusModel {
    private int relationshipStatus;
    /**
     * Read as a long; stays 0 when InvitedId is absent.
     */
    private long invitedId;

    @JsonProperty("RelationshipStatus")
    public void setRelationshipStatus(int relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    @JsonProperty("InvitedId")
    public void setInvitedId(long invitedId) {
        this.invitedId = invitedId;
    }

    public int getRelationshipStatus() {
        return relationshipStatus;
    }

    public long getInvitedId() {
        return invitedId;
    }
}
