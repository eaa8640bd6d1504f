/*
 * Jackson reads one group of the badge catalog into this class through the "Badges" setter, and
 * each entry into a Badge. Both classes skip unknown JSON fields. Every Badge field is bound by
 * the capitalized JSON name on its setter.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One group of the v1/badges catalog; the response is a list of these.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BadgesModel {

    /**
     * Null when the JSON has no "Badges" field; getBadges returns this array itself, not a copy.
     */
    private Badge[] badges;

    public Badge[] getBadges() {
        return badges;
    }

    @JsonProperty("Badges")
    public void setBadges(Badge[] badges) {
        this.badges = badges;
    }

    /**
     * Visibility 1 shows the badge greyed out (ImageUrlDisabled) until it is earned; 2 hides it
     * until then.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Badge {
        private String badgeId;
        private String name;
        private String description;
        private String imageUrl;
        private String imageUrlDisabled;
        /**
         * Stays 0 when the JSON has no Visibility field, since an int field starts at 0.
         */
        private int visibility;

        /**
         * Set by BadgesFragment from the earned badges; not part of the catalog.
         */
        @JsonIgnore
        public boolean earned = false;

        public String getBadgeId() {
            return badgeId;
        }

        @JsonProperty("BadgeId")
        public void setBadgeId(String badgeId) {
            this.badgeId = badgeId;
        }

        public String getName() {
            return name;
        }

        @JsonProperty("Name")
        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        @JsonProperty("Description")
        public void setDescription(String description) {
            this.description = description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        @JsonProperty("ImageUrl")
        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrlDisabled() {
            return imageUrlDisabled;
        }

        @JsonProperty("ImageUrlDisabled")
        public void setImageUrlDisabled(String imageUrlDisabled) {
            this.imageUrlDisabled = imageUrlDisabled;
        }

        public int getVisibility() {
            return visibility;
        }

        @JsonProperty("Visibility")
        public void setVisibility(int visibility) {
            this.visibility = visibility;
        }
    }
}
