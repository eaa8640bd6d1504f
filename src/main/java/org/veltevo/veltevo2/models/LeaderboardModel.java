/*
 * Holds one leaderboard response read by Jackson. Each private field is filled through a setter
 * whose @JsonProperty names the capitalised JSON key, such as "TrailingDays" for trailingDays, and
 * is read back through a plain getter. The rows come in two arrays of the nested Record type,
 * records and topRecords, and each row carries its own rank, position and aggregate values. Keys
 * the class does not map are skipped instead of failing the read. Fields whose keys are absent
 * keep the Java defaults of 0, false or null.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LeaderboardModel {
    private String personId;

    private int trailingDays;

    private int type;

    private int grouping;

    private int aggregateType;

    private String cityId;

    private String city;

    private boolean promptVerifyEmployer;

    private int count;

    /**
     * position and rank are separate ints stored as sent; nothing here derives one from the other.
     */
    private int position;

    private int rank;

    /**
     * Stays null, not empty, when the JSON has no "Records" key, so check for null before
     * iterating.
     */
    private Record[] records;

    /**
     * Kept apart from records; it is likewise null if "TopRecords" is absent.
     */
    private Record[] topRecords;

    public String getPersonId() {
        return this.personId;
    }

    public int getTrailingDays() {
        return this.trailingDays;
    }

    public int getType() {
        return this.type;
    }

    public int getGrouping() {
        return this.grouping;
    }

    public int getAggregateType() {
        return this.aggregateType;
    }

    public String getCityId() {
        return this.cityId;
    }

    public String getCity() {
        return this.city;
    }

    public boolean isPromptVerifyEmployer() {
        return this.promptVerifyEmployer;
    }

    public int getCount() {
        return this.count;
    }

    public int getPosition() {
        return this.position;
    }

    public int getRank() {
        return this.rank;
    }

    /**
     * Returns the array itself, so changes a caller makes to its elements show in this model.
     */
    public Record[] getRecords() {
        return this.records;
    }

    public Record[] getTopRecords() {
        return this.topRecords;
    }

    /**
     * The annotation sits on the setter only, so it is what matches the JSON input key; the getter
     * has no annotation of its own.
     */
    @JsonProperty("PersonId")
    public void setPersonId(String personId) {
        this.personId=personId;
    }

    @JsonProperty("TrailingDays")
    public void setTrailingDays(int trailingDays) {
        this.trailingDays=trailingDays;
    }

    @JsonProperty("Type")
    public void setType(int type) {
        this.type=type;
    }

    @JsonProperty("Grouping")
    public void setGrouping(int grouping) {
        this.grouping=grouping;
    }

    @JsonProperty("AggregateType")
    public void setAggregateType(int aggregateType) {
        this.aggregateType=aggregateType;
    }

    @JsonProperty("CityId")
    public void setCityId(String cityId) {
        this.cityId=cityId;
    }

    @JsonProperty("City")
    public void setCity(String city) {
        this.city=city;
    }

    @JsonProperty("PromptVerifyEmployer")
    public void setPromptVerifyEmployer(boolean promptVerifyEmployer) {
        this.promptVerifyEmployer=promptVerifyEmployer;
    }

    @JsonProperty("Count")
    public void setCount(int count) {
        this.count=count;
    }

    @JsonProperty("Position")
    public void setPosition(int position) {
        this.position=position;
    }

    @JsonProperty("Rank")
    public void setRank(int rank) {
        this.rank=rank;
    }

    @JsonProperty("Records")
    public void setRecords(Record[] records) {
        this.records=records;
    }

    @JsonProperty("TopRecords")
    public void setTopRecords(Record[] topRecords) {
        this.topRecords=topRecords;
    }

    /**
     * One leaderboard row; like the outer class, it maps capitalised keys through annotated
     * setters and skips unknown ones.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Record {
        private String objectId;
        private int members;
        /**
         * These are doubles, unlike the int counts, so fractional totals and averages survive the
         * read.
         */
        private double aggregate;
        private double aggregateAvg;
        private int rank;
        private int position;
        private String displayName;
        private String avatar;
        private boolean isFriend;
        private boolean isMe;

        public String getObjectId() {
            return this.objectId;
        }

        public int getMembers() {
            return this.members;
        }

        public double getAggregate() {
            return this.aggregate;
        }

        public double getAggregateAvg() {
            return this.aggregateAvg;
        }

        public int getRank() {
            return this.rank;
        }

        public int getPosition() {
            return this.position;
        }

        public String getDisplayName() {
            return this.displayName;
        }

        public String getAvatar() {
            return this.avatar;
        }

        /**
         * These getters are named getIsFriend and getIsMe, unlike the outer class, which uses the
         * isPromptVerifyEmployer form for its boolean.
         */
        public boolean getIsFriend() {
            return isFriend;
        }

        public boolean getIsMe() {
            return isMe;
        }

        @JsonProperty("ObjectId")
        public void setObjectId(String objectId) {
            this.objectId=objectId;
        }

        @JsonProperty("Members")
        public void setMembers(int members) {
            this.members=members;
        }

        @JsonProperty("Aggregate")
        public void setAggregate(double aggregate) {
            this.aggregate=aggregate;
        }

        @JsonProperty("AggregateAvg")
        public void setAggregateAvg(double aggregateAvg) {
            this.aggregateAvg=aggregateAvg;
        }

        @JsonProperty("Rank")
        public void setRank(int rank) {
            this.rank=rank;
        }

        @JsonProperty("Position")
        public void setPosition(int position) {
            this.position=position;
        }

        @JsonProperty("DisplayName")
        public void setDisplayName(String displayName) {
            this.displayName=displayName;
        }

        @JsonProperty("Avatar")
        public void setAvatar(String avatar) {
            this.avatar=avatar;
        }

        /**
         * Reads the "IsFriend" key; setIsMe below reads "IsMe" the same way.
         */
        @JsonProperty("IsFriend")
        public void setIsFriend(boolean isFriend) {
            this.isFriend=isFriend;
        }

        @JsonProperty("IsMe")
        public void setIsMe(boolean isMe) {
            this.isMe=isMe;
        }
    }
}
