/*
 * Holds a goal invite with both inviter and invited person details. Compared with GoalInviteModel
 * it has no GoalType but adds the invited person's name and avatar.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalSettingsInviteModel
{
    public String GoalId;
    public String InviterAvatarLink;
    public String ChallengeEventInviteId;
    public String InviterPersonId;
    public String InvitedAvatarLink;
    public String InviterPersonName;
    public String ChallengeEventId;
    public String InvitedPersonName;
    public String InvitedPersonId;
    public String GoalTitle;
}
