/*
 * Models one item of an activity stream as JSON-bound public fields, covering activities,
 * pictures, rewards, badges, friends and step summaries in one flat shape. Items nest: streamItems
 * and activities hold further StreamItemModel objects, so a response forms a tree that Jackson
 * builds recursively. Nested Highlight, Friend, Relationship and DataPoint classes hold the
 * smaller repeated parts. Unlisted keys are ignored, and an absent key leaves its field null, 0 or
 * false, except the reshare strings.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamItemModel {
    /**
     * Named codes from 0 to 6; no code in this class compares against them, so DataPoint.type
     * keeps whatever int the JSON holds.
     */
    public static final int DATA_POINT_TYPE_UNKNOWN = 0;
    public static final int DATA_POINT_TYPE_INTENSITY = 1;
    public static final int DATA_POINT_TYPE_DURATION = 2;
    public static final int DATA_POINT_TYPE_DISTANCE = 3;
    public static final int DATA_POINT_TYPE_LAPS = 4;
    public static final int DATA_POINT_TYPE_STEPS = 5;
    public static final int DATA_POINT_TYPE_ELEVATION = 6;

    @JsonProperty("Id")
    public String id;
    @JsonProperty("TotalPoints")
    public int totalPoints;
    @JsonProperty("Type")
    public int type;
    @JsonProperty("ItemsToDisplay")
    public int itemsToDisplay;
    @JsonProperty("Description")
    public String description;
    @JsonProperty("NetworkId")
    public String networkId;
    @JsonProperty("NetworkName")
    public String networkName;
    @JsonProperty("NetworkDescription")
    public String networkDescription;
    @JsonProperty("NetworkIconUrl")
    public String networkIconUrl;
    @JsonProperty("PersonId")
    public String personId;
    @JsonProperty("PersonName")
    public String personName;
    @JsonProperty("AvatarUrl")
    public String avatarUrl;
    @JsonProperty("Date")
    public String date;
    @JsonProperty("LocationName")
    public String locationName;
    @JsonProperty("Points")
    public int points;
    @JsonProperty("ImageUrl")
    public String imageUrl;
    @JsonProperty("ImagePixelWidth")
    public int imagePixelWidth;
    @JsonProperty("ImagePixelHeight")
    public int imagePixelHeight;
    @JsonProperty("Note")
    public String note;
    @JsonProperty("CommentCount")
    public int commentCount;
    @JsonProperty("CommentedByMe")
    public boolean commentedByMe;
    @JsonProperty("LikeCount")
    public int likeCount;
    @JsonProperty("LikedByMe")
    public boolean likedByMe;
    @JsonProperty("UniqueId")
    public String uniqueId;
    /**
     * Children of the same type; each nested item may again carry its own streamItems or
     * activities.
     */
    @JsonProperty("StreamItems")
    public StreamItemModel[] streamItems;
    /**
     * Bound to ImageHeight, a separate key from ImagePixelHeight; the two are not linked here.
     */
    @JsonProperty("ImageHeight")
    public int imageHeight;
    @JsonProperty("RewardName")
    public String rewardName;
    @JsonProperty("RewardPartner")
    public String rewardPartner;
    @JsonProperty("RewardSponsor")
    public String rewardSponsor;
    @JsonProperty("RewardPoints")
    public int rewardPoints;
    @JsonProperty("BadgeTagline")
    public String badgeTagline;
    @JsonProperty("BadgeDescription")
    public String badgeDescription;
    @JsonProperty("BadgeCount")
    public int badgeCount;
    @JsonProperty("BadgeColorHex")
    public String badgeColorHex;
    @JsonProperty("ActiveDayType")
    public int activeDayType;
    @JsonProperty("FriendPersonId")
    public String friendPersonId;
    @JsonProperty("FriendPersonName")
    public String friendPersonName;
    @JsonProperty("FriendAvatarUrl")
    public String friendAvatarUrl;
    /**
     * Tagged friends use the nested Friend class, each of which may carry a Relationship.
     */
    @JsonProperty("TaggedFriends")
    public Friend[] taggedFriends;
    @JsonProperty("Activities")
    public StreamItemModel[] activities;
    @JsonProperty("StepCount")
    public int stepCount;
    @JsonProperty("SummaryItemsType")
    public int summaryItemsType;
    /**
     * Read as a string here, while RewardSlots reads its TrackLinkId key as an int.
     */
    @JsonProperty("TrackLinkId")
    public String trackLinkId;
    @JsonProperty("ActivityType")
    public String activityType;
    @JsonProperty("DataPoints")
    public DataPoint[] dataPoints;

    /**
     * Without an annotation Jackson binds it from a key spelled exactly TotalItems.
     */
    public int TotalItems;
    @JsonProperty("DeepLink")
    public String deepLink;
    @JsonProperty("Highlights")
    public Highlight[] highlights;
    @JsonProperty("ParentId")
    public String parentId;

    /**
     * These start as "" so a missing key leaves them empty, not null.
     */
    public String ResharePersonId = "";
    public String ResharePersonName = "";
    public String ReshareAvatarUrl = "";

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Highlight {
        @JsonProperty("Text")
        public String text;


    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Friend {
        @JsonProperty("Relationship")
        public Relationship relationship;
        @JsonProperty("PersonId")
        public String personId;
        @JsonProperty("FirstName")
        public String firstName;
        @JsonProperty("PersonName")
        public String personName;
        @JsonProperty("AvatarUrl")
        public String avatarUrl;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Relationship {
        @JsonProperty("RelationshipStatus")
        public int relationshipStatus;
        /**
         * The key is InviteId and the value a string, unlike RelationshipStatusModel, which reads
         * InvitedId as a long.
         */
        @JsonProperty("InviteId")
        public String inviteId;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataPoint {
        @JsonProperty("Type")
        public int type;
        /**
         * Stored as a double for every type code.
         */
        @JsonProperty("Value")
        public double value;
    }
}
