/*
 * Binds a profile JSON object in two ways. Public fields take keys matching their names or their
 * JsonProperty names directly. The private fields are filled only through annotated setters and
 * read back through plain getters. Unknown keys are skipped, and absent keys leave numbers at 0,
 * booleans false and objects null.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileModel {
    /**
     * Private, so from JSON only setPerson, bound to the Person key, writes it.
     */
    private Person person;
    public CompanyProfile CompanyProfile;
    public String CoverPicture;
    public String[] ActiveDays;
    private String[] earnedBadgeIds;
    public String[] OrangeHearts;
    public SpreadTheLoveDay[] SpreadTheLoveDays;
    private boolean isDetailVisible;
    public boolean IsCompanyProfile;
    /**
     * The annotation maps the capitalized key onto this lowercase field; without it Jackson would
     * look for a key named followerCount.
     */
    @JsonProperty("FollowerCount")
    public int followerCount;
    @JsonProperty("FollowingCount")
    public int followingCount;
    @JsonProperty("AmIFollowing")
    public boolean amIFollowing;
    @JsonProperty("IsFollower")
    public boolean isFollower;
    private int activityCount;
    private int friendCount;
    private int badgeCount;

    @JsonProperty("Person")
    public void setPerson(Person person) {
        this.person = person;
    }

    @JsonProperty("EarnedBadgeIds")
    public void setEarnedBadgeIds(String[] earnedBadgeIds) {
        this.earnedBadgeIds = earnedBadgeIds;
    }

    /**
     * The explicit key is needed because the setter name alone would bind a key named
     * detailVisible, not IsDetailVisible.
     */
    @JsonProperty("IsDetailVisible")
    public void setDetailVisible(boolean detailVisible) {
        this.isDetailVisible = detailVisible;
    }

    @JsonProperty("ActivityCount")
    public void setActivityCount(int activityCount) {
        this.activityCount = activityCount;
    }

    @JsonProperty("FriendCount")
    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    @JsonProperty("BadgeCount")
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public Person getPerson() {
        return person;
    }

    public String[] getEarnedBadgeIds() {
        return earnedBadgeIds;
    }

    public boolean isDetailVisible() {
        return isDetailVisible;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SpreadTheLoveDay {
        public int RemainingGrants;
    }

    /**
     * PartnerId starts as "" so it is non-null even when its key is missing, unlike
     * BusinessAccountId.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CompanyProfile {
        public String BusinessAccountId;
        public String PartnerId = "";
        public boolean AmIAdmin;
    }
}
