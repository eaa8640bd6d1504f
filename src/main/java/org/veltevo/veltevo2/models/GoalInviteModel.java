/*
 * Holds a pending goal invite: who invited whom, to which goal and challenge event. The goal type
 * is an int and every id is a string.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalInviteModel
{
    public int GoalType;
    public String ChallengeEventInviteId;
    public String ChallengeEventId;
    public String GoalId;
    public String InviterAvatarLink;
    public String InviterPersonId;
    public String InviterPersonName;
    public String InvitedPersonId;
    public String GoalTitle;
}
