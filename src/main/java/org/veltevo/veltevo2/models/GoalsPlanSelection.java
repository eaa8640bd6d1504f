/*
 * Holds one selectable goal plan read from JSON by public field name, skipping unknown keys.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalsPlanSelection {
    public String GoalId;
    public String Title;
    public String Description;
    public String[] Infos;
    public String PictureUrl;
    public int NumParticipants;
    public boolean CanSelect;

    /**
     * Jackson neither reads nor writes this flag, so it stays false unless code sets it.
     */
    @JsonIgnore
    public boolean isMadlib=false;
}
