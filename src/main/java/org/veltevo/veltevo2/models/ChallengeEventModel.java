/*
 * Receives a challenge event from JSON, with Jackson binding each public field to the key of
 * exactly the same name, such as "CurrentChallengeWeek". Unknown keys are skipped, and dates stay
 * as strings.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ChallengeEventModel {
   
	public String ChallengeEventId;
    public String Id;	
	public String Name;
	public String DateJoinStartOffset;
	public String DateLeaveStartOffset;
	public String DateChallengeStartOffset;

	public int    CurrentChallengeWeek;
	public int    NumChallengeWeeksCompleted;
	public String ChallengeMechanicId;
	public int    Status;
	public String Link;
	public String SponserId;
	public String Timezone;
	public String CreatedByPersonId;
	public String FullName;
	public String AvatarLink;
	public int    NumEnrollmentWeeks;
	public String CreateTeamLink;
	public String TeamUpLink;
	public int    Origin;
	public String GoalId;
	public boolean IsLive;
	public boolean IsInChallengePhase;	 
	public boolean IsActive;
	public String DateCreated;
	public String DateUpdated;
	
	public ChallengeVisibility ChallengeVisibility;
	public ChallengeEligibility ChallengeEligibility;
	public String PathWithSecret;
	
	/**
	 * Has no fields, so the nested object is accepted and all of its contents are dropped.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class ChallengeVisibility {
	}
	
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class ChallengeEligibility {
	}	
}
