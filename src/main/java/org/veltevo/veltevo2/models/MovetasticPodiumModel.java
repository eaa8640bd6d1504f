/*
 * Maps a podium view response: ViewModels.podium holds a subtitle, a join status and periods. Each
 * period lists ranked PodiumEntries with a name, label and avatar link.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MovetasticPodiumModel extends GoalBaseModel.Result
{
    public PodiumViewModel ViewModels;

    /**
     * Jackson ignores this shortcut; it needs ViewModels and its podium to be non-null before it
     * can return Periods.
     */
    @JsonIgnore
    public Period[] getPeriods() {
        return ViewModels.podium.Periods;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PodiumViewModel
    {
        public Podium podium;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Podium extends GoalBaseModel.ViewTypeBase
    {
        public String Subtitle;
        public Period[] Periods;

        public int JoinStatus;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Period {
        public int PeriodId;
        public String PeriodLabel;
        public PEntries[] PodiumEntries;
        public String Title;
        public String Subtitle;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PEntries {
        public String Label;
        public String AvatarLink;
        public String Name;
        /**
         * Rank is stored as sent, and nothing here reorders PodiumEntries by it.
         */
        public int Rank;
    }
}
