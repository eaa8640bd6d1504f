/*
 * Models a user profile parsed by Jackson from capitalised JSON keys. Private fields go through
 * annotated setters. TagLine, SpecialChallengeId, Visibility, Relationship and Memberships bind
 * directly as public fields of the same name. Unknown keys are ignored, including in the nested
 * Relationship. getMembershipOfType searches the parsed Memberships array for the entry of a
 * requested type.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Person{
	/**
	 * Null when the JSON has no Memberships key; getMembershipOfType handles that case.
	 */
	public MembershipModel[] Memberships;
	
	/**
	 * Each private field below keeps its Java default (false, 0 or null) when its key is missing
	 * from the JSON.
	 */
	private boolean showRewards;
	private int level;
	private String personId;
	private String name;
	private String firstName;
	private String pictureUri;
	private int betaLevel;
	private String dateOfBirth;
	/**
	 * Filled from the Gender key, which Jackson maps to a Gender constant. With default settings,
	 * a value that matches no constant fails parsing.
	 */
	private Gender gender;
	private String cityName;
	private String cityId;
	private int points;
	private int pointsMonthToDate;
	private String onboardingStep;
	private boolean hasFacebookFriends;
	private boolean hasFriendInvitesLeft;
	private int friendInvitesLeft;
	private boolean hasFacebookConnection;
	private boolean hasTwitterConnection;
	private boolean shareTwitterDefault;
	private boolean shareFacebookDefault;
	private boolean hasUnreadNotifications;
	private boolean hasPassword;
	private String primaryEmail;

    public String TagLine;
    public String SpecialChallengeId;
    /**
     * Visibility and RelationshipStatus are raw ints with no mapping in this class. A missing key
     * leaves 0.
     */
    public int Visibility;

    /**
     * Null when the key is absent, so read InviteId or RelationshipStatus only after a null check.
     */
    public Relationship Relationship;

    @JsonIgnoreProperties(ignoreUnknown = true)
	public static class Relationship {
		public String InviteId;
		public int RelationshipStatus;
	}
	
	public static enum Gender {
		/**
		 * The constants are declared so that each ordinal equals its value: Male 0, Female 1,
		 * Unknown 2. Reordering or inserting a constant would break that match for any code
		 * relying on it.
		 */
		Male(0), Female(1), Unknown(2);
		
		private final int value;
		
		private Gender(int value) {
			this.value = value;
		}
		
		public int getValue() { 
			return value; 
		}
	}
	
	/*------ Getters for all of the member fields ------*/
	
	public String getPersonId() { return personId; }
	public String getName() { return name; }
	public String getFirstName() { return firstName; }
	public String getPictureUri() { return pictureUri; }
	/**
	 * The date of birth is kept as the raw JSON string; no parsing happens here.
	 */
	public String getDateOfBirth() { return dateOfBirth; }
	public Gender getGender() { return gender; }
	public int getPoints() { return points; }
	public int getBetaLevel() { return betaLevel; }
	public int getPointsMonthToDate() { return pointsMonthToDate; }
	public String getCityName() { return cityName; }
	public String getCityId() { return cityId; }
	public String getOnboardingStep() { return onboardingStep; }
	public boolean hasFacebookFriends() { return hasFacebookFriends; }
	public boolean hasFriendInvitesLeft() { return hasFriendInvitesLeft; }
	public int getFriendInvitesLeft() { return friendInvitesLeft; }
	public boolean hasFacebookConnection() { return hasFacebookConnection; }
	public boolean hasTwitterConnection() { return hasTwitterConnection; }
	public boolean getShareTwitterDefault() { return shareTwitterDefault; }
	public boolean getShareFacebookDefault() { return shareFacebookDefault; }
	public boolean hasPassword() { return hasPassword; }
	public boolean hasUnreadNotifications() { return hasUnreadNotifications;}
	public String getPrimaryEmail() { return primaryEmail; }
	public boolean getShowRewards() { return showRewards; }
	public int getLevel() { return level; }

	/*------ Setters for all of the member fields ------*/

	@JsonProperty("Level")
	public void setLevel(int level) { this.level = level; }

	@JsonProperty("ShowRewards")
	public void setShowRewards(boolean showRewards) { this.showRewards = showRewards; }
	
	@JsonProperty("PersonId")
	public void setPersonId(String personId) { this.personId = personId; }
	
	@JsonProperty("Name")
	public void setName(String name) { this.name = name; }
	
	@JsonProperty("BetaLevel")
	public void setBetaLevel(int level) { this.betaLevel = level; }
	
	@JsonProperty("FirstName")
	public void setFirstName(String firstName) { this.firstName = firstName; }
	
	@JsonProperty("PictureUri")
	public void setPictureUri(String pictureUri) { this.pictureUri = pictureUri; }
	
	@JsonProperty("DateOfBirth")
	public void setDateOfBirth(String dateOfBirth) { this.dateOfBirth = dateOfBirth; }
	
	@JsonProperty("Gender")
	public void setGender(Gender gender) { this.gender = gender; }
	
	@JsonProperty("Points")
	public void setPoints(int points) { this.points = points; }
	
	/**
	 * PointsMonthToDate arrives as its own key; this class does not derive it from Points.
	 */
	@JsonProperty("PointsMonthToDate")
	public void setPointsMonthToDate(int points) { this.pointsMonthToDate = points; }
	
	@JsonProperty("CityName")
	public void setCityName(String cityName) { this.cityName = cityName; }
	
	@JsonProperty("CityId")
	public void setCityId(String cityId) { this.cityId = cityId; }
	
	@JsonProperty("OnboardingStep")
	public void setOnboardingStep(String stepName) { this.onboardingStep = stepName; }

	@JsonProperty("HasFacebookFriends")
	public void setHasFacebookFriends(boolean value) {this.hasFacebookFriends = value; }

	@JsonProperty("HasFriendInvitesLeft")
	public void setHasFriendInvitesLeft(boolean value) { this.hasFriendInvitesLeft = value; }

	@JsonProperty("FriendInvitesLeft")
	public void setFriendInvitesLeft(int value) { this.friendInvitesLeft = value; }
	
	@JsonProperty("HasFacebookConnection")
	public void setHasFacebookConnection(boolean value) { this.hasFacebookConnection = value; }
	
	@JsonProperty("HasTwitterConnection")
	public void setHasTwitterConnection(boolean value) { this.hasTwitterConnection = value; }
	
	@JsonProperty("ShareTwitterDefault")
	public void setShareTwitterDefault(boolean value) { this.shareTwitterDefault = value; }
	
	@JsonProperty("ShareFacebookDefault")
	public void setShareFacebookDefault(boolean value) { this.shareFacebookDefault = value; }
	
	@JsonProperty("HasPassword")
	public void setHasPassword(boolean value) { this.hasPassword = value; }

	@JsonProperty("HasUnreadNotifications")
	public void setHasUnreadNotifications(boolean value) { this.hasUnreadNotifications = value; }

	@JsonProperty("PrimaryEmail")
	public void setPrimaryEmail(String value) { this.primaryEmail = value ;}
	
	
	/**
	 * Walks Memberships in order and returns the first entry whose MembershipType equals type, so
	 * with duplicates the earliest wins. For example, types [2, 5, 5] with type 5 return the
	 * second element. Returns null when the array is null, empty or has no match.
	 */
	public MembershipModel getMembershipOfType(int type) {
		if (Memberships != null) {
			for(MembershipModel thisModel : Memberships) {
				if (thisModel.MembershipType == type) {
					return thisModel;
				}
			}
			return null;
		} else {
			return null;
		}
	}
}
