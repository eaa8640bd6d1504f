/*
 * Part of the stand-in API server (see ApiServer): memberships. The membership lists (employers,
 * health plans) searched by name and city, each person's memberships added and removed, their
 * verification form and the values sent for it, the business accounts behind partners, and the
 * rewards a reward partner's members are granted.
 */
package org.veltevo.veltevo2.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MembershipEndpoints {

    /** The field type each verification type asks for (Store.Partner.verificationType). */
    static final String[] ASKED = {null, "Email", "BadgeNumber"};

    static void register(ApiServer s) {
        Store store = s.store;

        s.on("GET", "v1/memberships", true, c -> memberships(c.me()));
        s.on("GET", "v1/memberships/lists", true, c -> {
            int type = Integer.parseInt(c.need("id"));
            // The app sends "null", "" or "0" while it knows no city.
            String city = c.param("cityId");
            boolean anyCity = city == null || city.isEmpty() || city.equals("null") || city.equals("0");
            String name = c.param("name") == null ? "" : c.param("name").toLowerCase();
            List<Object> list = new ArrayList<>();
            for (Store.Partner p : store.partners.values()) {
                if (p.type != type || !p.name.toLowerCase().contains(name)) continue;
                if (p.cityId != null && !anyCity && !p.cityId.equals(city)) continue;
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("Name", p.name);
                json.put("LocationId", p.id);
                json.put("Members", members(store, p));
                json.put("IsRewardPartner", p.rewardPartner);
                list.add(json);
            }
            return list;
        });
        s.on("POST", "v1/memberships", true, c -> {
            int type = Integer.parseInt(c.need("membershiptype"));
            String partnerId = c.param("partnerid");
            Store.Partner partner = null;
            if (partnerId != null && !partnerId.isEmpty() && !partnerId.equals("null")) {
                partner = store.partners.get(partnerId);
                if (partner == null || partner.type != type) throw new ApiServer.HttpError(404, "Not Found");
            }
            String name = c.param("nameentered");
            if (name == null || name.isEmpty()) name = partner == null ? null : partner.name;
            if (name == null) throw new ApiServer.HttpError(400, "A name is required");
            Store.Membership m = store.join(c.me(), partner, type, name);
            m.rewardChannel = c.param("rewardchannel");
            return membership(c.me(), m);
        });
        s.on("DELETE", "v1/memberships", true, c -> {
            c.me().memberships.remove(Integer.parseInt(c.need("type")));
            return null;
        });

        s.on("GET", "v1/memberships/verification", true, c -> {
            Store.Membership m = mine(c);
            Map<String, Object> form = new LinkedHashMap<>();
            form.put("Fields", m.partner == null ? List.of() : m.partner.verificationFields);
            Map<String, Object> model = new LinkedHashMap<>();
            model.put("Domains", m.partner == null || m.partner.domains.isEmpty() ? null : m.partner.domains);
            Map<String, Object> json = verification(m);
            json.put("VerificationModel", model);
            json.put("VerificationForm", form);
            return json;
        });
        // The values for the form: with what the partner's verification type asks for the
        // membership is verified (status 2), otherwise they wait to be checked (status 1).
        s.on("POST", "v1/memberships/verification", true, c -> {
            Store.Membership m = mine(c);
            Object given = c.json().get("Values");
            Map<?, ?> values = given instanceof Map ? (Map<?, ?>) given : Map.of();
            for (Map<String, Object> field : m.partner == null ? List.<Map<String, Object>>of() : m.partner.verificationFields) {
                Object value = values.get(field.get("FieldName"));
                if (value == null && !Boolean.TRUE.equals(field.get("Optional")))
                    throw ApiServer.refused(field.get("FieldLabel") + " is required");
                if (value != null && String.valueOf(field.get("FieldType")).contains("Email") && !m.partner.domains.isEmpty()
                        && m.partner.domains.stream().noneMatch(String.valueOf(value)::endsWith))
                    throw ApiServer.refused("Use your " + m.partner.name + " e-mail address");
            }
            m.verificationValues = new LinkedHashMap<>();
            values.forEach((k, v) -> m.verificationValues.put(String.valueOf(k), v));
            m.verificationStatus = 1;
            for (Map<String, Object> field : m.partner == null ? List.<Map<String, Object>>of() : m.partner.verificationFields)
                if (String.valueOf(field.get("FieldType")).contains(ASKED[m.partner.verificationType]) && values.get(field.get("FieldName")) != null)
                    m.verificationStatus = 2;
            return null;
        });

        s.on("GET", "v2/businessaccounts", true, c -> {
            for (Store.BusinessAccount a : store.businessAccounts)
                if (a.partner.id.equals(c.param("partnerId"))) return businessAccount(a);
            throw new ApiServer.HttpError(404, "Not Found");
        });
        s.on("GET", "v2/businesspersons/admins", true, c -> {
            for (Store.BusinessAccount a : store.businessAccounts) {
                if (!a.profile.id.equals(c.param("profilePersonId"))) continue;
                List<Object> admins = new ArrayList<>();
                for (Store.Person p : a.admins) admins.add(Map.of("PersonId", p.id, "Name", p.name,
                        "AvatarLink", p.pictureUri == null ? "" : p.pictureUri));
                return admins;
            }
            throw new ApiServer.HttpError(404, "Not Found");
        });
    }

    static Store.Membership mine(Call c) {
        return ApiServer.found(c.me().memberships.get(Integer.parseInt(c.need("type"))), "Not Found");
    }

    static int members(Store store, Store.Partner partner) {
        int n = 0;
        for (Store.Person p : store.persons.values())
            for (Store.Membership m : p.memberships.values())
                if (m.partner == partner) n++;
        return n;
    }

    /** The person's memberships as models/MembershipsCurrentModel and MembershipModel read them. */
    static List<Object> memberships(Store.Person p) {
        List<Object> list = new ArrayList<>();
        for (Store.Membership m : p.memberships.values()) list.add(membership(p, m));
        return list;
    }

    /** Where the membership's verification stands and what it asks for (the partner's type). */
    static Map<String, Object> verification(Store.Membership m) {
        Map<String, Object> verification = new LinkedHashMap<>();
        verification.put("Status", m.verificationStatus);
        verification.put("VerificationType", m.partner == null ? 0 : m.partner.verificationType);
        return verification;
    }

    static Map<String, Object> membership(Store.Person p, Store.Membership m) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("MembershipId", m.id);
        json.put("PersonId", p.id);
        json.put("PartnerId", m.partner == null ? null : Long.parseLong(m.partner.id));
        json.put("NameEntered", m.nameEntered);
        json.put("MembershipType", m.type);
        json.put("Status", m.verificationStatus);
        json.put("IsVerified", m.verificationStatus == 2);
        json.put("IsRewardPartner", m.partner != null && m.partner.rewardPartner);
        json.put("Verification", verification(m));
        return json;
    }

    /** Whether the person's employer membership (type 1) is verified. */
    static boolean verifiedEmployee(Store.Person p) {
        Store.Membership m = p.memberships.get(1);
        return m != null && m.verificationStatus == 2;
    }

    /**
     * A reward the rewards programme grants a member of a reward partner: kept as a reward item
     * (Type 6, as streamCache/Reward reads it) in the person's stream. Tests use it for the programme.
     */
    public static void grantReward(Store store, Store.Person p, Store.Partner partner, String name, String sponsor, int points) {
        Map<String, Object> item = store.addStreamItem(store.newId(), 6, p.id, java.time.LocalDateTime.now());
        item.put("Description", "earned " + points + " points from " + partner.name + ", sponsored by " + sponsor);
        item.put("RewardName", name);
        item.put("RewardPartner", partner.name);
        item.put("RewardSponsor", sponsor);
        item.put("RewardPoints", points);
    }

    /** Marks the profile of a business account's profile person as a company's (models/ProfileModel). */
    static void companyProfile(Store store, Store.Person me, Store.Person p, Map<String, Object> profile) {
        for (Store.BusinessAccount a : store.businessAccounts) {
            if (a.profile != p) continue;
            Map<String, Object> company = new LinkedHashMap<>();
            company.put("BusinessAccountId", a.id);
            company.put("PartnerId", a.partner.id);
            company.put("AmIAdmin", a.admins.contains(me));
            profile.put("IsCompanyProfile", true);
            profile.put("CompanyProfile", company);
        }
    }

    /** The account as ProfileFragmentV2 reads it. */
    static Map<String, Object> businessAccount(Store.BusinessAccount a) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("BusinessAccountId", a.id);
        json.put("ProfilePersonId", a.profile.id);
        json.put("PartnerId", a.partner.id);
        json.put("Name", a.partner.name);
        return json;
    }
}
