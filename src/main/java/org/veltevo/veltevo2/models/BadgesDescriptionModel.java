/*
 * Holds one badge item read from JSON with Jackson. Each setter carries the capitalized key it
 * accepts, such as "BadgeTagline" for badgeTagline, and the getters return the stored values
 * unchanged. Keys with no matching setter are skipped. A missing key leaves its field at the Java
 * default: null for strings, 0 for numbers, false for flags.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Without this, any extra key in the response would make the mapping throw instead of being
 * skipped.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BadgesDescriptionModel {
	
	private String badgeDescription;
	private String badgeTagline;
	private String id;
	private String personId;
	private String description;
	private String avatarUrl;
	private String imageUrl;
	/**
	 * A plain int, so an absent or null height cannot be told apart from a height of 0.
	 */
	private int imageHeight;
	private int likeCount;
	private int commentCount;
	private boolean likedByMe;
	/**
	 * The JSON key comes from the setter annotation, "CommentedByMe".
	 */
	private boolean commentedByMe;
	
	private int type; 
	/**
	 * Kept as the raw string from the response; no date parsing happens here.
	 */
	private String date;

	
	public String getBadgeDescription() {
		return badgeDescription;
	}
	public String getBadgeTagline() {
		return badgeTagline;
	}
	public String getId() {
		return id;
	}
	public String getPersonId() {
		return personId;
	}
	public String getDescription() {
		return description;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public int getImageHeight() {
		return imageHeight;
	}
	public int getLikeCount() {
		return likeCount;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public boolean isLikedByMe() {
		return likedByMe;
	}
	public boolean isCommentedByMe() {
		return commentedByMe;
	}
	
	
	
	public int getType() {
		return type;
	}
	public String getDate() {
		return date;
	}
	
	
	/**
	 * The annotation on each setter gives the exact JSON key, which Jackson matches
	 * case-sensitively by default.
	 */
	@JsonProperty("BadgeDescription")
	public void setBadgeDescription(String badgeDescription) {
		this.badgeDescription = badgeDescription;
	}
	@JsonProperty("BadgeTagline")
	public void setBadgeTagline(String badgeTagline) {
		this.badgeTagline = badgeTagline;
	}
	@JsonProperty("Id")
	public void setId(String id) {
		this.id = id;
	}
	@JsonProperty("PersonId")
	public void setPersonId(String personId) {
		this.personId = personId;
	}
	@JsonProperty("Description")
	public void setDescription(String description) {
		this.description = description;
	}
	@JsonProperty("AvatarUrl")
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	@JsonProperty("ImageUrl")
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	@JsonProperty("ImageHeight")
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
	@JsonProperty("LikeCount")
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	@JsonProperty("CommentCount")
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	@JsonProperty("LikedByMe")
	public void setLikedByMe(boolean likedByMe) {
		this.likedByMe = likedByMe;
	}
	@JsonProperty("CommentedByMe")
	public void setCommentedByMe(boolean commentedByMe) {
		this.commentedByMe = commentedByMe;
	}
	@JsonProperty("Type")
	public void setType(int type) {
		this.type = type;
	}
	@JsonProperty("Date")
	public void setDate(String date) {
		this.date = date;
	}
	
}
