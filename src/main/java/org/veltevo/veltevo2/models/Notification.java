/*
 * Models one notification record parsed by Jackson. Every field is private and is filled through a
 * setter whose @JsonProperty name gives the capitalised JSON key. A record carries message and
 * push text, a deep link, and two action slots, each with text, a numeric type and a link. It also
 * holds two nested Obj values for its subject and object. Unknown keys are dropped. Obj setters
 * are private, so outside Jackson its values can only be read.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification {

    private String notificationItemId;
    private String notificationTypeId;
    private String message;
    private String pushMessage;
    private String deepLink;

    private String primaryActionText;
    /**
     * Action types are plain ints. A missing key leaves 0, the same as an explicit 0, so 0 cannot
     * signal that a key was absent.
     */
    private int primaryActionType;
    private String primaryActionHref;

    private String secondaryActionText;
    private int secondaryActionType;
    private String secondaryActionHref;

    /**
     * Subject and object stay null when their keys are missing or null in the JSON.
     */
    private Obj subject;
    private Obj object;
    /**
     * Jackson converts both dates with its configured date handling. A value it cannot parse makes
     * the whole notification fail to deserialize.
     */
    private Date dateCreated;
    private Date dateReadOnAppLocal;

    /**
     * Jackson uses this no-argument constructor to create the instance before it calls the
     * setters.
     */
    public Notification() {
    }

    public String getNotificationItemId() {
        return this.notificationItemId;
    }

    @JsonProperty("NotificationItemId")
    public void setNotificationItemId(String notificationItemId) {
        this.notificationItemId = notificationItemId;
    }

    public String getNotificationTypeId() {
        return this.notificationTypeId;
    }

    @JsonProperty("NotificationTypeId")
    public void setNotificationTypeId(String notificationTypeId) {
        this.notificationTypeId = notificationTypeId;
    }

    public String getMessage() {
        return this.message;
    }

    @JsonProperty("Message")
    public void setMessage(String message) {
        this.message = message;
    }

    public String getPushMessage() {
        return this.pushMessage;
    }

    @JsonProperty("PushMessage")
    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    public String getDeepLink() {
        return this.deepLink;
    }

    @JsonProperty("DeepLink")
    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public Obj getSubject() {
        return this.subject;
    }

    @JsonProperty("Subject")
    public void setSubject(Obj subject) {
        this.subject = subject;
    }

    public Obj getObject() {
        return this.object;
    }

    @JsonProperty("Object")
    public void setObject(Obj object) {
        this.object = object;
    }

    public Date getDateCreated() {
        return this.dateCreated;
    }

    @JsonProperty("DateCreated")
    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateReadOnAppLocal() {
        return this.dateReadOnAppLocal;
    }

    @JsonProperty("DateReadOnAppLocal")
    public void setDateReadOnAppLocal(Date dateReadOnAppLocal) {
        this.dateReadOnAppLocal = dateReadOnAppLocal;
    }

    public String getPrimaryActionText() {
        return primaryActionText;
    }

    @JsonProperty("PrimaryActionText")
    public void setPrimaryActionText(String primaryActionText) {
        this.primaryActionText = primaryActionText;
    }

    public int getPrimaryActionType() {
        return primaryActionType;
    }

    @JsonProperty("PrimaryActionType")
    public void setPrimaryActionType(int primaryActionType) {
        this.primaryActionType = primaryActionType;
    }

    public String getPrimaryActionHref() {
        return primaryActionHref;
    }

    /**
     * The href is read from the WebPrimaryActionHref key, not PrimaryActionHref. A payload that
     * sends only PrimaryActionHref leaves this null, because unknown keys are ignored.
     */
    @JsonProperty("WebPrimaryActionHref")
    public void setPrimaryActionHref(String primaryActionHref) {
        this.primaryActionHref = primaryActionHref;
    }

    public String getSecondaryActionText() {
        return secondaryActionText;
    }

    @JsonProperty("SecondaryActionText")
    public void setSecondaryActionText(String secondaryActionText) {
        this.secondaryActionText = secondaryActionText;
    }

    public int getSecondaryActionType() {
        return secondaryActionType;
    }

    @JsonProperty("SecondaryActionType")
    public void setSecondaryActionType(int secondaryActionType) {
        this.secondaryActionType = secondaryActionType;
    }

    public String getSecondaryActionHref() {
        return secondaryActionHref;
    }

    /**
     * Same key mapping as the primary href: the value is read from WebSecondaryActionHref.
     */
    @JsonProperty("WebSecondaryActionHref")
    public void setSecondaryActionHref(String secondaryActionHref) {
        this.secondaryActionHref = secondaryActionHref;
    }

    /**
     * Obj is the shared shape for both subject and object: an id, a display name, a link and an
     * avatar link.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Obj {

        private String id;
        private String name;
        private String link;
        private String avatarLink;

        /**
         * Jackson needs this constructor to build an Obj before its private setters run.
         */
        public Obj() {
        }

        public String getId() {
            return this.id;
        }

        @JsonProperty("Id")
        private void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return this.name;
        }

        @JsonProperty("Name")
        private void setName(String name) {
            this.name = name;
        }

        public String getLink() {
            return this.link;
        }

        @JsonProperty("Link")
        private void setLink(String link) {
            this.link = link;
        }

        public String getAvatarLink() {
            return this.avatarLink;
        }

        @JsonProperty("AvatarLink")
        private void setAvatarLink(String avatarLink) {
            this.avatarLink = avatarLink;
        }
    }
}
