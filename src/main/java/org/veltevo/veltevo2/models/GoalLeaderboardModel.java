/*
 * Parses a goal leaderboard response, with the inherited Result flags at the top level and a
 * GoalLeaderboard nested under ViewModels.goalleaderboard. The leaderboard carries unit labels and
 * two arrays of Record rows, Records and TopRecords. Both nested types expose each value as a
 * public field and also through an annotated setter and a plain getter. The setters only assign
 * the field, so the field and its getter always return the same value.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalLeaderboardModel extends GoalBaseModel.Result {
    public ViewModel ViewModels;

    /**
     * Throws NullPointerException when ViewModels is absent. Returns null when ViewModels has no
     * goalleaderboard entry.
     */
    public GoalLeaderboard getGoalLeaderboard() {
        return ViewModels.goalleaderboard;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GoalLeaderboard extends GoalBaseModel.ViewTypeBase {
        public String Description;
        public String UnitsSingular;
        public String UnitsPlural;
        /**
         * Each of Records and TopRecords stays null when its key is missing, so check before
         * iterating.
         */
        public Record[] Records;
        public Record[] TopRecords;

        @JsonProperty("Description")
        public void setDescription(String description) {
            Description = description;
        }

        @JsonProperty("UnitsSingular")
        public void setUnitsSingular(String unitsSingular) {
            UnitsSingular = unitsSingular;
        }

        @JsonProperty("UnitsPlural")
        public void setUnitsPlural(String unitsPlural) {
            UnitsPlural = unitsPlural;
        }

        @JsonProperty("Records")
        public void setRecords(Record[] records) {
            Records = records;
        }

        @JsonProperty("TopRecords")
        public void setTopRecords(Record[] topRecords) {
            TopRecords = topRecords;
        }



        public String getDescription() {
            return Description;
        }

        public String getUnitsSingular() {
            return UnitsSingular;
        }

        public String getUnitsPlural() {
            return UnitsPlural;
        }

        public Record[] getRecords() {
            return Records;
        }

        public Record[] getTopRecords() {
            return TopRecords;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Record {
        public String ObjectId;
        public int Members;
        public int Aggregate;
        public int AggregateAvg;
        public int Rank;
        public int Position;
        public String DisplayName;
        public String Avatar;
        public boolean IsFriend;
        public boolean IsMe;
        public String FormattedAggregateAvg;

        @JsonProperty("ObjectId")
        public void setObjectId(String objectId) {
            ObjectId = objectId;
        }

        @JsonProperty("Members")
        public void setMembers(int members) {
            Members = members;
        }

        @JsonProperty("Aggregate")
        public void setAggregate(int aggregate) {
            Aggregate = aggregate;
        }

        @JsonProperty("AggregateAvg")
        public void setAggregateAvg(int aggregateAvg) {
            AggregateAvg = aggregateAvg;
        }

        @JsonProperty("Rank")
        public void setRank(int rank) {
            Rank = rank;
        }

        @JsonProperty("Position")
        public void setPosition(int position) {
            Position = position;
        }

        @JsonProperty("DisplayName")
        public void setDisplayName(String displayName) {
            DisplayName = displayName;
        }

        @JsonProperty("Avatar")
        public void setAvatar(String avatar) {
            Avatar = avatar;
        }

        @JsonProperty("IsFriend")
        public void setFriend(boolean friend) {
            // Without the annotation, the Java name setFriend would map to the key friend. The
            // annotation binds it to IsFriend, and setMe to IsMe in the same way.
            IsFriend = friend;
        }

        @JsonProperty("IsMe")
        public void setMe(boolean me) {
            IsMe = me;
        }

        public String getObjectId() {
            return ObjectId;
        }

        public int getMembers() {
            return Members;
        }

        public int getAggregate() {
            return Aggregate;
        }

        public int getAggregateAvg() { return AggregateAvg; }

        public int getRank() {
            return Rank;
        }

        public int getPosition() {
            return Position;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public String getAvatar() {
            return Avatar;
        }

        public boolean isFriend() {
            return IsFriend;
        }

        public boolean isMe() {
            return IsMe;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ViewModel {
        public GoalLeaderboard goalleaderboard;
    }
}
