/*
 * Maps a preset team picker response: ViewModels.presetteampicker lists teams, each with a name,
 * avatar link, open spot count and member array. Fields are read by public field name, and unknown
 * keys are skipped.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MovetasticTeamPickerModel extends GoalBaseModel.Result
{
    public TeamPickerViewModel ViewModels;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TeamPickerViewModel
    {
        /**
         * The lower-case field name must match its JSON key exactly, since Jackson binds public
         * fields by their declared name.
         */
        public TeamPicker presetteampicker;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TeamPicker extends GoalBaseModel.ViewTypeBase
    {
        public Team[] Teams;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Team {
        public String Name;
        public String AvatarLink;
        public int NumOpenSpots;
        public Member[] Members;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Member {
        public String Name;
        public String PersonId;
        public String AvatarLink;
        public boolean IsFriend;
    }
}
