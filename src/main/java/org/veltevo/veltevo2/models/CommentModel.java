/*
 * Jackson reads one comment's JSON into this class and can write it back out. Each getter and
 * setter pair carries the same capitalized JSON name, so reading and writing use identical keys.
 * Unknown keys are skipped when reading. Every field is a plain string, the date included.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One comment of v2/comments. LinkifiedText is the comment as HTML with its links marked up;
 * Date is in the server format yyyy-MM-dd'T'HH:mm:ss.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentModel {

    private String commentId;
    private String personId;
    private String personName;
    private String avatarUrl;
    /**
     * Holds HTML markup, so shown as plain text its tags would appear in the comment.
     */
    private String linkifiedText;
    /**
     * Kept as unparsed text, and null when the JSON has no Date field; a caller must parse it with
     * the server format.
     */
    private String date;

    /**
     * The getter names the key too, so a written comment uses CommentId rather than commentId.
     */
    @JsonProperty("CommentId")
    public String getCommentId() {
        return commentId;
    }

    @JsonProperty("CommentId")
    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    @JsonProperty("PersonId")
    public String getPersonId() {
        return personId;
    }

    @JsonProperty("PersonId")
    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @JsonProperty("PersonName")
    public String getPersonName() {
        return personName;
    }

    @JsonProperty("PersonName")
    public void setPersonName(String personName) {
        this.personName = personName;
    }

    @JsonProperty("AvatarUrl")
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @JsonProperty("AvatarUrl")
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @JsonProperty("LinkifiedText")
    public String getLinkifiedText() {
        return linkifiedText;
    }

    @JsonProperty("LinkifiedText")
    public void setLinkifiedText(String linkifiedText) {
        this.linkifiedText = linkifiedText;
    }

    @JsonProperty("Date")
    public String getDate() {
        return date;
    }

    @JsonProperty("Date")
    public void setDate(String date) {
        this.date = date;
    }
}
