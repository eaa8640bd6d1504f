/*
 * Holds one goal group bound by JSON field name. Ids and the Date fields stay strings; Status and
 * IsActive are the only non-string fields.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalGroup {
    public String AvatarLink;
    public String PictureId;
    public int Status;
    public String GoalGroupId;
    public String Id;
    public String DateCreated;
    public String Name;
    public String Description;
    public boolean IsActive;
    public String DateUpdated;
}
