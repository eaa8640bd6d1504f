/*
 * Jackson builds this model from a response that lists connections in three groups. The preferred
 * and available groups use the Connection shape. Existing entries use Connected, which wraps a
 * Connection and adds status flags and update text. Capitalized JSON keys are bound either through
 * annotated setters on private fields or through public fields of the same name. ConnectionDetails
 * reuses the same nested types for a single-connection response and adds ExtraAppInfo.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys are skipped rather than failing the parse. A key missing from the JSON leaves its
 * array null, not empty, so callers that iterate the getters must check for null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectionsModel {
    private Connection[] preferred;
    private Connection[] available;
    private Connected[] existing;

    @JsonProperty("PreferredConnections")
    public void setPreferred(Connection[] preferred) {
        this.preferred = preferred;
    }

    @JsonProperty("AvailableConnections")
    public void setAvailable(Connection[] available) {
        this.available = available;
    }

    @JsonProperty("ExistingConnections")
    public void setExisting(Connected[] existing) {
        this.existing = existing;
    }

    /**
     * Returns the stored array itself, so any change a caller makes to its elements is seen by
     * every other holder of this model.
     */
    public Connection[] getPreferred() {
        return preferred;
    }

    public Connection[] getAvailable() {
        return available;
    }

    public Connected[] getExisting() {
        return existing;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Connection {
        private String networkId;
        private String name;
        private String description;
        private String homepageLink;
        private String shortCode;
        private String numberOfUsers;
        private String keywords;
        private String imageUrl;
        private String[] whatWeSync;
        /**
         * Holds alternative entries for the same connection, each with its own NetworkId,
         * DisplayName and ImageUrl. Stays null when the Aliases key is absent.
         */
        private Aliases[] aliases;

        @JsonProperty("NetworkId")
        public void setNetworkId(String networkId) {
            this.networkId = networkId;
        }

        @JsonProperty("Name")
        public void setName(String name) {
            this.name = name;
        }

        @JsonProperty("Description")
        public void setDescription(String description) {
            this.description = description;
        }

        @JsonProperty("HomepageLink")
        public void setHomepageLink(String homepageLink) {
            this.homepageLink = homepageLink;
        }

        @JsonProperty("ShortCode")
        public void setShortCode(String shortCode) {
            this.shortCode = shortCode;
        }

        @JsonProperty("NumberOfUsers")
        public void setNumberOfUsers(String numberOfUsers) {
            this.numberOfUsers = numberOfUsers;
        }

        @JsonProperty("Keywords")
        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        @JsonProperty("ImageUrl")
        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String[] getWhatWeSync() { return whatWeSync; }

        @JsonProperty("WhatWeSync")
        public void setWhatWeSync(String[] whatWeSync) { this.whatWeSync = whatWeSync; }

        @JsonProperty("Aliases")
        public void setAliases(Aliases[] aliases) { this.aliases = aliases; }

        public Aliases[] getAliases() { return aliases; }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getNetworkId() {
            return networkId;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getHomepageLink() {
            return homepageLink;
        }

        public String getShortCode() {
            return shortCode;
        }

        public String getNumberOfUsers() {
            return numberOfUsers;
        }

        public String getKeywords() {
            return keywords;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Aliases {
        private String networkId;
        private String displayName;
        private String imageUrl;

        @JsonProperty("NetworkId")
        public void setNetworkId(String networkId) {
            this.networkId = networkId;
        }

        @JsonProperty("DisplayName")
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @JsonProperty("ImageUrl")
        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getNetworkId() {
            return networkId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Connected {
        @JsonProperty("ShowSync")
        public boolean ShowSync;
        @JsonProperty("ShowSyncing")
        public boolean ShowSyncing;
        @JsonProperty("ShowFixitLink")
        public boolean ShowFixitLink;
        public int NetworkAppStatus;
        public int PrivacyLevel;
        private String connectedAsName;
        private String lastUpdate;
        private String friendlyLastUpdate;
        /**
         * Holds the network details found under the Connection key. Null if that key is absent.
         */
        private Connection connection;

        @JsonProperty("ConnectedAsName")
        public void setConnectedAsName(String connectedAsName) {
            this.connectedAsName = connectedAsName;
        }

        public String getConnectedAsName() {
            return connectedAsName;
        }

        @JsonProperty("LastUpdate")
        public void setLastUpdate(String lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

        public String getLastUpdate() { return lastUpdate; }

        @JsonProperty("Connection")
        public void setConnection(Connection connection) {
            this.connection = connection;
        }

        public Connection getConnection() {
            return connection;
        }

        @JsonProperty("FriendlyLastUpdate")
        public void setFriendlyLastUpdate(String friendlyLastUpdate) {
            this.friendlyLastUpdate = friendlyLastUpdate;
        }

        public String getFriendlyLastUpdate() {
            return friendlyLastUpdate;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ConnectionDetails {
        @JsonProperty("PreferredConnection")
        private Connection preferred;
        @JsonProperty("AvailableConnection")
        private Connection available;
        @JsonProperty("ExistingConnection")
        private Connected connected;
        @JsonProperty("ExtraAppInfo")
        private ExtraAppInfo extraAppInfo;

        public Connection getPreferred() { return preferred; }

        public Connection getAvailable() { return available; }

        public Connected getConnected() { return connected; }

        public ExtraAppInfo getExtraAppInfo() { return extraAppInfo; }
    }

    /**
     * Holds app-store and launch text bound by public field name. It has no ignoreUnknown
     * annotation, unlike the other nested types, so an unexpected key falls back to the mapper's
     * own unknown-property setting.
     */
    public static class ExtraAppInfo {
        public String AndroidStoreUrl;
        public String AppLaunchUrl;
        public String AppleStoreUrl;
        public String ButtonText;
        public String Description;

    }
}
