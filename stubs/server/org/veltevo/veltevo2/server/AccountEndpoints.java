/*
 * Part of the stand-in API server (see ApiServer): accounts. Sign-up, sign-in by e-mail and
 * password or by Facebook token, sign-out, password reset, the person and profile reads, e-mails,
 * photos, sessions and device records, prompts (a new person's onboarding ones among them), and
 * following.
 */
package org.veltevo.veltevo2.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.facebook.Session;

/**
 * Each route is bound with s.on to a handler that reads the Call and changes the shared Store: its
 * Person records and the resetCodes, emailConfirmations and flags collections. Failures are thrown
 * as ApiServer.HttpError, and error() adds an API error code to the body. Both sign-up paths call
 * onboarding, which queues three prompts with no page. prompts() builds each page from the current
 * store when it is read and leaves a prompt out while onboardingPage returns null, so a prompt
 * shows only while it has something to offer. person and profile also serve other endpoint
 * classes.
 */
class AccountEndpoints {

    static void register(ApiServer s) {
        Store store = s.store;

        s.on("POST", "oauth2/authenticate", false, c -> {
            Store.Person p;
            String facebookToken = c.param("facebook_access_token");
            if (facebookToken != null) {
                String user = facebookToken.replaceFirst("\\..*", "");
                // Facebook tells whose token it is: a new person is made with that account's name
                // and e-mail address.
                Map<String, Object> account = Session.account(user);
                if (account == null) throw new ApiServer.HttpError(401, "Unauthorized");
                p = store.personByFacebookUser(user);
                if (p == null) {
                    p = store.addPerson((String) account.get("name"), (String) account.get("email"), null);
                    p.facebookUser = user;
                    p.signupType = "Facebook";
                    onboarding(store, p);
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
            onboarding(store, p);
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
            Store.Person p = ApiServer.found(store.personByEmail(c.need("email")), "Not Found");
            store.resetCodes.put(UUID.randomUUID().toString(), p.email);
            return null;
        });
        s.on("PUT", "v1/passwordreset", false, c -> {
            Store.Person p = store.personByEmail(store.resetCodes.get(c.need("code")));
            if (p == null) throw new ApiServer.HttpError(400, "Bad Request");
            p.password = c.need("password");
            // Only a reset that took uses the code up.
            store.resetCodes.remove(c.need("code"));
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
            // An address is pending (3) until the link sent to it is followed, then active (1).
            if (me.email != null) emails.add(Map.of("Address", me.email, "EmailAddressId", me.email, "Status", 1, "IsPrimary", true));
            for (String e : me.secondaryEmails)
                emails.add(Map.of("Address", e, "EmailAddressId", e, "Status", store.emailConfirmations.containsValue(e) ? 3 : 1, "IsPrimary", false));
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
            store.emailConfirmations.put(UUID.randomUUID().toString(), address);
            return null;
        });
        // The confirmation link the e-mail to an added address carries, followed from a browser.
        s.on("GET", "v1/emails/confirm", false, c -> {
            if (store.emailConfirmations.remove(c.need("code")) == null) throw new ApiServer.HttpError(404, "Not Found");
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
            store.emailConfirmations.values().remove(c.need("Address"));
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
        // UseFacebook: the picture of the person's Facebook account, as Facebook gives it.
        s.on("PUT", "v1/photo", true, c -> {
            Store.Person me = c.me();
            Map<String, Object> account = me.facebookUser == null ? null : Session.account(me.facebookUser);
            if (account == null) throw new ApiServer.HttpError(400, "Bad Request");
            me.pictureUri = s.photo((byte[]) account.get("picture"));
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

        s.on("GET", "v1/UserActionPrompts", true, c -> prompts(store, c.me(), null));
        s.on("GET", "v1/UserActionPrompts/onboarding", true, c -> prompts(store, c.me(), "onboarding"));
        s.on("GET", "v1/UserActionPrompts/announcements", true, c -> prompts(store, c.me(), "announcements"));
        s.on("DELETE", "v1/UserActionPrompts/*", true, c -> {
            c.me().prompts.removeIf(p -> String.valueOf(p.get("UserActionPromptId")).equals(c.arg(0)));
            return null;
        });

        s.on("GET", "v2/follow/suggested", true, c -> {
            List<Object> suggested = new ArrayList<>();
            for (Store.Person p : suggested(store, c.me())) suggested.add(PeopleEndpoints.listItem(c.me(), p));
            return suggested;
        });
        s.on("POST", "v2/follow/*", true, c -> {
            Store.Person p = person(store, c.arg(0));
            if (c.me().following.add(p.id)) {
                StreamEndpoints.followed(store, c.me(), p);
                // The person followed is told who follows them now; it opens the follower's profile.
                StreamEndpoints.notification(store, c.me(), p.id, "started following you.", "/persons/" + c.me().id);
            }
            return null;
        });
        s.on("DELETE", "v2/follow/*", true, c -> {
            c.me().following.remove(c.arg(0));
            return null;
        });
    }

    /** The people I might follow: everyone else whom I don't follow and no block stands between. */
    static List<Store.Person> suggested(Store store, Store.Person me) {
        List<Store.Person> out = new ArrayList<>();
        for (Store.Person p : store.persons.values())
            if (p != me && !me.following.contains(p.id) && !PeopleEndpoints.blockedBetween(me, p)) out.add(p);
        return out;
    }

    static Store.Person person(Store store, String id) {
        return ApiServer.found(store.persons.get(id), "Not Found");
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

    /**
     * The person's waiting prompts of one list ("onboarding", "announcements"), or all. A prompt
     * made for a new person gets its page from what is stored now, and waits while it has nothing
     * to show.
     */
    static List<Object> prompts(Store store, Store.Person me, String list) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> prompt : me.prompts) {
            if (list != null && !list.equals(prompt.get("List"))) continue;
            Map<String, Object> copy = new LinkedHashMap<>(prompt);
            copy.remove("List");
            if (!copy.containsKey("Message") && ONBOARDING.contains(prompt.get("Handler"))) {
                copy.put("Message", onboardingPage(store, me, String.valueOf(prompt.get("Handler"))));
                if (copy.get("Message") == null) continue;
            }
            out.add(copy);
        }
        return out;
    }

    /** The onboarding prompts a new person gets, in the order they are shown. */
    static final List<String> ONBOARDING = List.of("OnboardingProfilePicture", "OnboardingFollow", "OnboardingGoals");

    /** Gives a new person the onboarding prompts; their pages are made when they are read. */
    static void onboarding(Store store, Store.Person p) {
        for (String handler : ONBOARDING) {
            Map<String, Object> prompt = new LinkedHashMap<>();
            prompt.put("UserActionPromptId", Long.parseLong(store.newId()));
            prompt.put("Handler", handler);
            prompt.put("List", "onboarding");
            prompt.put("UserActionPromptMessageType", 5);
            prompt.put("UserActionPromptMessageLocation", 5);
            p.prompts.add(prompt);
        }
    }

    /**
     * The page of an onboarding prompt: a photo while the person has none, people to follow while
     * there are any, goals while one is open to join; null otherwise.
     */
    static Map<String, Object> onboardingPage(Store store, Store.Person me, String handler) {
        Map<String, Object> page = new LinkedHashMap<>();
        if (handler.equals("OnboardingProfilePicture")) {
            if (me.pictureUri != null) return null;
            page.put("Title", "Add your photo");
            page.put("Description", "A photo helps your friends find you.");
            page.put("PrimaryActionText", "Add a photo");
            page.put("SecondaryActionText", "Skip");
            page.put("DeepLink", "/profile/picture?modal=true");
        } else if (handler.equals("OnboardingFollow")) {
            List<Object> suggestions = new ArrayList<>();
            for (Store.Person p : suggested(store, me)) {
                Map<String, Object> suggestion = new LinkedHashMap<>();
                suggestion.put("PersonId", p.id);
                suggestion.put("Name", p.name);
                suggestion.put("TagLine", p.tagline);
                suggestion.put("AvatarUrl", p.pictureUri);
                suggestion.put("Location", p.cityName);
                suggestions.add(suggestion);
            }
            if (suggestions.isEmpty()) return null;
            page.put("Title", "People to follow");
            page.put("Description", "See what they do in your stream.");
            page.put("AdditionalProperties", Map.of("Suggestions", suggestions));
        } else {
            boolean open = false;
            for (Store.Goal g : store.goals.values()) open |= g.canSelect;
            if (!open) return null;
            page.put("Title", "Join a goal");
            page.put("Description", "Pick a plan and get moving with others.");
            page.put("PrimaryActionText", "See goals");
            page.put("DeepLink", "/challengeevents");
        }
        return page;
    }
}
