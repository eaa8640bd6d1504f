/*
 * Part of the stand-in API server (see ApiServer): accounts. Sign-up, sign-in by e-mail and
 * password or by Facebook token, sign-out, password reset, the person and profile reads, e-mails,
 * photos, sessions and device records, prompts, and following.
 */
package org.veltevo.veltevo2.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class AccountEndpoints {

    static void register(ApiServer s) {
        Store store = s.store;

        s.on("POST", "oauth2/authenticate", false, c -> {
            Store.Person p;
            String facebookToken = c.param("facebook_access_token");
            if (facebookToken != null) {
                String user = facebookToken.replaceFirst("\\..*", "");
                p = store.personByFacebookUser(user);
                if (p == null) {
                    p = store.addPerson("Facebook User", null, null);
                    p.facebookUser = user;
                    p.signupType = "Facebook";
                }
            } else {
                p = store.personByEmail(c.param("client_id"));
                if (p == null || p.password == null || !p.password.equals(c.param("client_secret")))
                    throw new ApiServer.HttpError(401, "Unauthorized");
            }
            return Map.of("access_token", store.issueToken(p));
        });
        s.on("DELETE", "oauth2/authenticate", false, c -> {
            store.dropToken(c.param("oauth_token"));
            return null;
        });

        s.on("POST", "v1/persons", false, c -> {
            String email = c.need("emailaddress");
            String password = c.need("password");
            String name = c.need("fullname");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw new ApiServer.HttpError(400, "Bad Request");
            if (store.personByEmail(email) != null)
                throw error(400, "6719", "A person with this e-mail exists");
            Store.Person p = store.addPerson(name, email, password);
            p.signupType = "Email";
            return p.toJson();
        });
        s.on("GET", "v1/persons", true, c -> person(store, c.need("id")).toJson());
        s.on("DELETE", "v1/persons", true, c -> {
            store.deletePerson(c.me());
            return null;
        });
        s.on("GET", "v1/me", true, c -> c.me().toJson());
        s.on("GET", "v1/profile", true, c -> profile(store, c.me(), person(store, c.need("id"))));

        s.on("POST", "v1/passwordreset", false, c -> {
            Store.Person p = store.personByEmail(c.need("email"));
            if (p == null) throw new ApiServer.HttpError(404, "Not Found");
            store.resetCodes.put(UUID.randomUUID().toString(), p.email);
            return null;
        });
        s.on("PUT", "v1/passwordreset", false, c -> {
            String email = store.resetCodes.remove(c.need("code"));
            Store.Person p = store.personByEmail(email);
            if (p == null) throw new ApiServer.HttpError(400, "Bad Request");
            p.password = c.need("password");
            return null;
        });
        s.on("PUT", "v1/persons/password", true, c -> {
            Store.Person me = c.me();
            if (me.password != null && !me.password.equals(c.param("OldPassword")))
                throw new ApiServer.HttpError(400, "Bad Request");
            me.password = c.need("NewPassword");
            return null;
        });

        s.on("GET", "v1/emails", true, c -> {
            List<Object> emails = new ArrayList<>();
            Store.Person me = c.me();
            if (me.email != null) emails.add(Map.of("Address", me.email, "EmailAddressId", me.email, "Status", 1, "IsPrimary", true));
            for (String e : me.secondaryEmails) emails.add(Map.of("Address", e, "EmailAddressId", e, "Status", 1, "IsPrimary", false));
            return emails;
        });
        s.on("POST", "v1/emails", true, c -> {
            String address = String.valueOf(c.json().get("Address"));
            if (store.personByEmail(address) != null) {
                ApiServer.HttpError e = new ApiServer.HttpError(409, "Conflict");
                e.body.put("message", "This e-mail address is already in use.");
                throw e;
            }
            c.me().secondaryEmails.add(address);
            return null;
        });
        s.on("PUT", "v1/emails", true, c -> {
            Map<String, Object> json = c.json();
            Store.Person me = c.me();
            String address = String.valueOf(json.get("Address"));
            if (!me.secondaryEmails.contains(address)) throw new ApiServer.HttpError(404, "Not Found");
            if ("true".equals(json.get("SetPrimary"))) {
                me.secondaryEmails.set(me.secondaryEmails.indexOf(address), me.email);
                me.email = address;
            }
            return null;
        });
        s.on("DELETE", "v1/emails", true, c -> {
            c.me().secondaryEmails.remove(c.need("Address"));
            return null;
        });

        s.on("POST", "v1/photo", true, c -> {
            Store.Person me = c.me();
            if (c.param("objectId") != null) return objectPhoto(s, me, c.param("objectId"), c.file("Photo"));
            byte[] photo = c.file("ProfilePhoto");
            if (photo == null && !"true".equals(c.param("UseFacebook")))
                throw new ApiServer.HttpError(400, "Bad Request");
            me.pictureUri = s.photo(photo);
            return me.toJson();
        });
        s.on("PUT", "v1/photo", true, c -> {
            Store.Person me = c.me();
            me.pictureUri = s.photo(new byte[0]);
            return me.toJson();
        });

        s.on("POST", "v2/sessions", true, c -> {
            c.me().sessions++;
            return null;
        });
        s.on("POST", "v1/timezonerecord", true, c -> {
            c.me().timezone = String.valueOf(c.json().get("timezoneId"));
            return null;
        });
        s.on("POST", "v1/device/tokens", true, c -> {
            c.me().deviceTokens.add(String.valueOf(c.json().get("devicetoken")));
            return null;
        });
        s.on("POST", "v1/flags", true, c -> {
            Map<String, Object> flag = c.json();
            flag.put("By", c.me().id);
            store.flags.add(flag);
            return null;
        });

        s.on("GET", "v1/UserActionPrompts", true, c -> prompts(c.me(), null));
        s.on("GET", "v1/UserActionPrompts/onboarding", true, c -> prompts(c.me(), "onboarding"));
        s.on("GET", "v1/UserActionPrompts/announcements", true, c -> prompts(c.me(), "announcements"));
        s.on("DELETE", "v1/UserActionPrompts/*", true, c -> {
            c.me().prompts.removeIf(p -> String.valueOf(p.get("UserActionPromptId")).equals(c.arg(0)));
            return null;
        });

        s.on("GET", "v2/follow/suggested", true, c -> {
            List<Object> suggested = new ArrayList<>();
            Store.Person me = c.me();
            for (Store.Person p : store.persons.values())
                if (p != me && !me.following.contains(p.id) && !PeopleEndpoints.blockedBetween(me, p))
                    suggested.add(PeopleEndpoints.listItem(me, p));
            return suggested;
        });
        s.on("POST", "v2/follow/*", true, c -> {
            Store.Person p = person(store, c.arg(0));
            if (c.me().following.add(p.id)) StreamEndpoints.followed(store, c.me(), p);
            return null;
        });
        s.on("DELETE", "v2/follow/*", true, c -> {
            c.me().following.remove(c.arg(0));
            return null;
        });
    }

    static Store.Person person(Store store, String id) {
        Store.Person p = store.persons.get(id);
        if (p == null) throw new ApiServer.HttpError(404, "Not Found");
        return p;
    }

    /** A photo for one of my stream items (an activity, a status update): its ImageUrl. */
    static Map<String, Object> objectPhoto(ApiServer s, Store.Person me, String objectId, byte[] photo) {
        if (photo == null) throw new ApiServer.HttpError(400, "Bad Request");
        synchronized (s.store) {
            for (Map<String, Object> item : s.store.streamItems)
                if (objectId.equals(String.valueOf(item.get("Id"))) && me.id.equals(item.get("PersonId"))) {
                    item.put("ImageUrl", s.photo(photo));
                    return item;
                }
        }
        throw new ApiServer.HttpError(404, "Not Found");
    }

    /** An error whose body carries the API's error code, as {"error": code}. */
    static ApiServer.HttpError error(int status, String code, String message) {
        ApiServer.HttpError e = new ApiServer.HttpError(status, message);
        e.body.put("error", code);
        return e;
    }

    /** The profile as models/ProfileModel reads it, seen by me. */
    static Map<String, Object> profile(Store store, Store.Person me, Store.Person p) {
        int followers = 0;
        for (Store.Person other : store.persons.values())
            if (other.following.contains(p.id)) followers++;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("Person", p.toJson());
        json.put("FollowerCount", followers);
        json.put("FollowingCount", p.following.size());
        json.put("AmIFollowing", me.following.contains(p.id));
        json.put("IsFollower", p.following.contains(me.id));
        json.put("IsDetailVisible", me == p || "Public".equals(p.profilePrivacy) || me.following.contains(p.id));
        json.put("CoverPicture", p.coverUri);
        // The last week's active days, as the person's activities make them, and how many there are.
        List<String> activeDays = new ArrayList<>();
        for (java.time.LocalDate d = java.time.LocalDate.now().minusDays(6); !d.isAfter(java.time.LocalDate.now()); d = d.plusDays(1))
            if (ActivityEndpoints.activeOn(store, p.id, d)) activeDays.add(d + "T00:00:00");
        json.put("ActiveDays", activeDays);
        json.put("ActivityCount", ActivityEndpoints.live(store, p.id).size());
        MembershipEndpoints.companyProfile(store, me, p, json);
        ActivityEndpoints.profileBadges(store, p, json);
        return json;
    }

    /** The person's waiting prompts of one list ("onboarding", "announcements"), or all. */
    static List<Object> prompts(Store.Person me, String list) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> prompt : me.prompts) {
            if (list != null && !list.equals(prompt.get("List"))) continue;
            Map<String, Object> copy = new LinkedHashMap<>(prompt);
            copy.remove("List");
            out.add(copy);
        }
        return out;
    }
}
