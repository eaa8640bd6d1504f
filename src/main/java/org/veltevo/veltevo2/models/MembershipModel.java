/*
 * Holds a membership read from JSON into public fields named exactly as the keys; unknown keys are
 * skipped.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MembershipModel {
    /**
     * String fields start as "", so a missing key leaves an empty string rather than null, but an
     * explicit JSON null still sets null.
     */
    public String MembershipId = "";
    public String PersonId = "";
    public String PartnerId = "";
    public String NameEntered = "";
    public String PartnersNetworkId = "";
    public int MembershipType;
    public int Status;
    public boolean IsVerified;
    public boolean ShouldPromptVerification;
    public boolean IsRewardPartner;
    public boolean IsVelteVoPartner;
    public boolean ShowPartnershipRequestPrompt;
    public boolean HasUnclaimedMembershipRewards;
    public int PartnerMembershipBenefits;
}
