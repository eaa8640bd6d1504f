/*
 * Holds a person's current membership read from JSON, plus a comparator for ordering a list of
 * them. Each private field is filled through a setter whose @JsonProperty gives the capitalised
 * key, then read through a getter. The nested Verification object is mapped the same way from the
 * "Verification" key. MembershipsComparator orders the models by membership type compared as text.
 * Unknown JSON keys are skipped at both levels.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MembershipsCurrentModel {
    private String membershipId;
    private String personId;
    private String nameEntered;
    private int membershipType;
    private int status;
    /**
     * Held as a long, unlike the String PartnerId of MembershipModel.
     */
    private long partnerId;
    private boolean isVerified;
    private int collegeYear;
    private int partnerMembershipBenefits;
    private boolean isRewardPartner;
    private boolean isVelteVoPartner;
    private boolean showPartnershipRequestPrompt;
    private boolean hasUnclaimedMembershipRewards;
    /**
     * Null when the JSON has no "Verification" key; check it before reading its fields.
     */
    private Verification verification;

    /**
     * Each setter stores its argument unchanged, with no checks or trimming.
     */
    @JsonProperty("MembershipId")
    public void setMembershipId(String membershipId) {
        this.membershipId=membershipId;
    }

    @JsonProperty("PersonId")
    public void setPersonId(String personId) {
        this.personId=personId;
    }

    @JsonProperty("NameEntered")
    public void setNameEntered(String nameEntered) {
        this.nameEntered=nameEntered;
    }

    @JsonProperty("MembershipType")
    public void setMembershipType(int membershipType) {
        this.membershipType=membershipType;
    }

    @JsonProperty("Status")
    public void setStatus(int status) {
        this.status=status;
    }

    @JsonProperty("PartnerId")
    public void setPartnerId(long partnerId) {
        this.partnerId=partnerId;
    }

    /**
     * Some setter names drop the is prefix (setVerified, setRewardPartner, setVelteVoPartner), so
     * only the explicit "Is..." names tie them to the JSON keys.
     */
    @JsonProperty("IsVerified")
    public void setVerified(boolean verified) {
        isVerified = verified;
    }
    @JsonProperty("CollegeYear")
    public void setCollegeYear(int collegeYear) {
        this.collegeYear = collegeYear;
    }
    @JsonProperty("PartnerMembershipBenefits")
    public void setPartnerMembershipBenefits(int partnerMembershipBenefits) {
        this.partnerMembershipBenefits = partnerMembershipBenefits;
    }
    @JsonProperty("IsRewardPartner")
    public void setRewardPartner(boolean rewardPartner) {
        isRewardPartner = rewardPartner;
    }

    @JsonProperty("IsVelteVoPartner")
    public void setVelteVoPartner(boolean velteVoPartner) {
        isVelteVoPartner = velteVoPartner;
    }

    @JsonProperty("ShowPartnershipRequestPrompt")
    public void setShowPartnershipRequestPrompt(boolean showPartnershipRequestPrompt) {
        this.showPartnershipRequestPrompt = showPartnershipRequestPrompt;
    }
    @JsonProperty("HasUnclaimedMembershipRewards")
    public void setHasUnclaimedMembershipRewards(boolean hasUnclaimedMembershipRewards) {
        this.hasUnclaimedMembershipRewards = hasUnclaimedMembershipRewards;
    }

    @JsonProperty("Verification")
    public void setVerification(Verification verification) {
        this.verification = verification;
    }

    /**
     * Returns the nested object itself, so edits made through it change this model's verification.
     */
    public Verification getVerification() {
        return verification;
    }

    public int getCollegeYear() {
        return collegeYear;
    }

    public int getPartnerMembershipBenefits(){
        return partnerMembershipBenefits;
    }

    public boolean isRewardPartner() {
        return isRewardPartner;
    }

    public boolean isVelteVoPartner() {
        return isVelteVoPartner;
    }

    public boolean isShowPartnershipRequestPrompt() {
        return showPartnershipRequestPrompt;
    }

    public boolean isHasUnclaimedMembershipRewards() {
        return hasUnclaimedMembershipRewards;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public String getMembershipId() {
        return membershipId;
    }

    public String getPersonId() {
        return personId;
    }

    public String getNameEntered() {
        return nameEntered;
    }

    public int getMembershipType() {
        return membershipType;
    }

    public int getStatus() {
        return status;
    }

    public long getPartnerId() {
        return partnerId;
    }

    /**
     * Orders memberships by membershipType, but the comparison runs on text rather than on the int
     * values.
     */
    public static class MembershipsComparator implements Comparator<MembershipsCurrentModel> {
        @Override
        public int compare(MembershipsCurrentModel m1, MembershipsCurrentModel m2) {
            // Joining each int with "" turns it into its decimal string. With types 2 and 10, "10"
            // sorts before "2" because '1' comes before '2', and equal types give 0.
            return (m1.getMembershipType()+"").compareTo(m2.getMembershipType()+"");
        }
    }

    /**
     * Verification details of a membership; fields default to 0 or false when their keys are
     * absent, and unknown keys are skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Verification {
        private int status;
        private int verificationType;
        private boolean forceVerification;
        private boolean skipLeaderboardVerification;

        @JsonProperty("Status")
        public void setStatus(int status) {
            this.status = status;
        }

        @JsonProperty("VerificationType")
        public void setVerificationType(int verificationType) {
            this.verificationType = verificationType;
        }

        @JsonProperty("ForceVerification")
        public void setForceVerification(boolean forceVerification) {
            this.forceVerification = forceVerification;
        }

        @JsonProperty("SkipLeaderboardVerification")
        public void setSkipLeaderboardVerification(boolean skipLeaderboardVerification) {
            this.skipLeaderboardVerification = skipLeaderboardVerification;
        }

        public int getStatus() {
            return status;
        }

        public int getVerificationType() {
            return verificationType;
        }

        public boolean isForceVerification() {
            return forceVerification;
        }

        public boolean isSkipLeaderboardVerification() {
            return skipLeaderboardVerification;
        }
    }

}
