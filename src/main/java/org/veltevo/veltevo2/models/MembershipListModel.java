/*
 * Holds one membership list entry read from JSON by public field name, skipping unknown keys.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MembershipListModel {
    public String Name;
    public boolean IsRewardPartner;
    public boolean IsRewardPartnerComingSoon;
    public String LocationId;
    public int Members;
}
