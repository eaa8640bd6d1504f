/*
 * Part of the stand-in API server (see ApiServer): people and settings. Followers, following,
 * people search, blocking, profile edits and cover photos, cities, privacy, notification
 * settings, feedback and the reason an account was cancelled.
 */
package org.veltevo.veltevo2.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PeopleEndpoints {

    /** The notification settings a person can turn off, by category: id and description. */
    static final String[][][] NOTIFICATIONS = {
            {{"Social"}, {"101", "Someone follows you"}, {"102", "Someone likes or comments on your activity"}},
            {{"Progress"}, {"201", "You earn a badge"}, {"202", "Your weekly summary"}}};

    static void register(ApiServer s) {
        Store store = s.store;

        s.on("GET", "v2/follow/followers", true, c -> {
            Store.Person me = c.me(), of = AccountEndpoints.person(store, c.need("personId"));
            List<Object> out = new ArrayList<>();
            for (Store.Person p : store.persons.values())
                if (p.following.contains(of.id) && !blockedBetween(me, p)) out.add(listItem(me, p));
            return out;
        });
        s.on("GET", "v2/follow/following", true, c -> {
            Store.Person me = c.me(), of = AccountEndpoints.person(store, c.need("personId"));
            List<Object> out = new ArrayList<>();
            for (String id : of.following) {
                Store.Person p = store.persons.get(id);
                if (p != null && !blockedBetween(me, p)) out.add(listItem(me, p));
            }
            return out;
        });
        // With a term: everyone searchable whose name has it; without: the people I follow or who follow me.
        s.on("GET", "v2/follow/search", true, c -> {
            Store.Person me = c.me();
            String term = c.param("searchTerm");
            List<Object> out = new ArrayList<>();
            for (Store.Person p : store.persons.values()) {
                if (p == me || blockedBetween(me, p)) continue;
                boolean match = term == null
                        ? me.following.contains(p.id) || p.following.contains(me.id)
                        : "Public".equals(p.searchPrivacy) && p.name != null && p.name.toLowerCase().contains(term.toLowerCase());
                if (match) out.add(listItem(me, p));
            }
            return out;
        });

        s.on("GET", "v2/block", true, c -> {
            Store.Person me = c.me();
            List<Object> out = new ArrayList<>();
            for (String id : me.blocked) out.add(listItem(me, store.persons.get(id)));
            return out;
        });
        s.on("POST", "v2/block/*", true, c -> {
            Store.Person me = c.me(), p = AccountEndpoints.person(store, c.arg(0));
            me.blocked.add(p.id);
            me.following.remove(p.id);
            p.following.remove(me.id);
            return null;
        });
        s.on("DELETE", "v2/block/*", true, c -> {
            c.me().blocked.remove(c.arg(0));
            return null;
        });

        s.on("PUT", "v1/profile", true, c -> {
            Store.Person me = c.me();
            Map<String, Object> json = c.json();
            if (json.containsKey("fullname")) me.name = String.valueOf(json.get("fullname"));
            if (json.containsKey("tagline")) me.tagline = String.valueOf(json.get("tagline"));
            if (json.containsKey("dateofbirth")) me.dateOfBirth = String.valueOf(json.get("dateofbirth"));
            if (json.containsKey("mobilephone")) me.mobilePhone = String.valueOf(json.get("mobilephone"));
            me.gender = String.valueOf(json.get("gender"));
            if (json.containsKey("cityid")) {
                Map<String, Object> city = city(store, String.valueOf(json.get("cityid")));
                me.cityId = String.valueOf(city.get("CityId"));
                me.cityName = String.valueOf(city.get("Name"));
            }
            return me.toJson();
        });
        s.on("POST", "v1/profile/coverpicture", true, c -> {
            byte[] picture = c.file("CoverPicture");
            if (picture == null) throw new ApiServer.HttpError(400, "Bad Request");
            Store.Person me = c.me();
            me.coverUri = s.photo(picture);
            return me.toJson();
        });
        s.on("GET", "v1/cities", true, c -> {
            String term = c.need("searchTerm").toLowerCase();
            int limit = Integer.parseInt(c.param("limit") == null ? "20" : c.param("limit"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> city : store.cities)
                if (out.size() < limit && String.valueOf(city.get("Name")).toLowerCase().startsWith(term)) out.add(city);
            return out;
        });

        s.on("GET", "v1/profiles/privacy", true, c -> {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("Profile", c.me().profilePrivacy);
            json.put("Search", c.me().searchPrivacy);
            return json;
        });
        s.on("PUT", "v1/profiles/privacy", true, c -> {
            Store.Person me = c.me();
            me.profilePrivacy = privacy(c.need("profile"));
            me.searchPrivacy = privacy(c.need("search"));
            return null;
        });

        s.on("GET", "v1/settings/notifications", true, c -> {
            Store.Person me = c.me();
            List<Object> categories = new ArrayList<>();
            for (String[][] category : NOTIFICATIONS) {
                List<Object> settings = new ArrayList<>();
                for (int i = 1; i < category.length; i++) {
                    Map<String, Object> mode = new LinkedHashMap<>();
                    mode.put("Applicable", true);
                    mode.put("Enabled", !me.notificationsOff.contains(category[i][0]));
                    mode.put("NotificationMode", 1);
                    Map<String, Object> setting = new LinkedHashMap<>();
                    setting.put("Description", category[i][1]);
                    setting.put("NotificationSettingId", category[i][0]);
                    setting.put("Modes", List.of(mode));
                    settings.add(setting);
                }
                categories.add(Map.of("Name", category[0][0], "Settings", settings));
            }
            return Map.of("Categories", categories);
        });
        s.on("PUT", "v1/settings/notifications", true, c -> {
            Store.Person me = c.me();
            for (Map.Entry<String, Object> e : c.json().entrySet()) {
                if (Boolean.TRUE.equals(e.getValue())) me.notificationsOff.remove(e.getKey());
                else me.notificationsOff.add(e.getKey());
            }
            return null;
        });

        s.on("POST", "v1/feedback", true, c -> {
            Map<String, Object> feedback = c.json();
            feedback.put("PersonId", c.me().id);
            store.feedback.add(feedback);
            return null;
        });
        // Sent from the account screen after the account is gone, so no token comes with it.
        s.on("POST", "v1/cancellationfeedback", false, c -> {
            Map<String, Object> feedback = new LinkedHashMap<>();
            feedback.put("PersonId", c.need("PersonId"));
            feedback.put("Reason", c.need("Reason"));
            store.cancellationFeedback.add(feedback);
            return null;
        });
    }

    static boolean blockedBetween(Store.Person a, Store.Person b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    /** A person as models/PersonListItem reads it, seen by me. */
    static Map<String, Object> listItem(Store.Person me, Store.Person p) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("PersonId", p.id);
        json.put("FullName", p.name);
        json.put("AvatarLink", p.pictureUri);
        json.put("City", p.cityName);
        json.put("TagLine", p.tagline);
        json.put("IsPrivate", "OnlyMe".equals(p.profilePrivacy));
        json.put("IsFollower", p.following.contains(me.id));
        json.put("AmIFollowing", me.following.contains(p.id));
        return json;
    }

    static Map<String, Object> city(Store store, String id) {
        for (Map<String, Object> city : store.cities)
            if (id.equals(String.valueOf(city.get("CityId")))) return city;
        throw new ApiServer.HttpError(400, "Bad Request");
    }

    static String privacy(String value) {
        if (!value.equals("Public") && !value.equals("OnlyMe")) throw new ApiServer.HttpError(400, "Bad Request");
        return value;
    }
}
