/*
 * Holds one friend row for a goal invite list, bound by JSON field name.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalInviteFriendsModel {
    public String PersonId;
    public String Name;
    public String AvatarLink;
    public int Status;
}
