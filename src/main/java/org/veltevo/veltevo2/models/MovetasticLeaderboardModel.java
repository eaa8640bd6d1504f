/*
 * Maps a leaderboard view response: ViewModels.leaderboard holds a heading, a snapshot of Record
 * rows and a list of periods. Two @JsonIgnore shortcuts reach into that tree for callers.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class MovetasticLeaderboardModel extends GoalBaseModel.Result
{
    public LeaderboardViewModel ViewModels;

    @JsonIgnore
    public Period[] getPeriods()
    {
        return ViewModels.leaderboard.Periods;
    }

    /**
     * Walks one level deeper, through LeaderboardSnapshot, so that object must be present as well.
     */
    @JsonIgnore
    public Record[] getRecords()
    {
        return ViewModels.leaderboard.LeaderboardSnapshot.Records;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LeaderboardViewModel
    {
        public Leaderboard leaderboard;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Leaderboard extends GoalBaseModel.ViewTypeBase
    {
        public String H1Text;
        public Snapshot LeaderboardSnapshot;
        public Period[] Periods;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Snapshot
    {
        public Record[] Records;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Period extends GoalBaseModel.ViewTypeBase
    {
        public String Label;
        public String H1Text;
        public int Value;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Record extends GoalLeaderboardModel.Record
    {
        public String ObjectName;
    }
}
