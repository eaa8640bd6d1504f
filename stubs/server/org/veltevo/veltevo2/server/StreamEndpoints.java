/*
 * Part of the stand-in API server (see ApiServer): the stream. The feed and one person's stream
 * (paged by day), one item, likes, comments, deleting an item, status updates and the lists of
 * people behind a stream summary, active days, spread the love, friends to tag,
 * places to check in at, and the notifications that likes, comments and love leave.
 * A business account's stream is its profile person's; a badge's id opens the badge's item.
 */
package org.veltevo.veltevo2.server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves the stream routes that register hands to ApiServer, reading and changing the shared
 * Store's stream items, likes, comments, spreads and notifications. A page merges the authors'
 * stored items (follows left out, private ones only for their author) with day summaries built on
 * the fly, sorts them newest first by their Date text, and stops at the first new day once count
 * items (1 if none) are in, naming that day NextDate. Each item goes out through json, which adds
 * author, like and comment data, nested lists too. Likes and comments on another person's item
 * leave its owner a notification; day scores come from ActivityEndpoints.pointsOn, 1 point an
 * active day, VERY_ACTIVE a very active one.
 */
class StreamEndpoints {

    /** Stream item types that are activities (activity, check-in, suggested, steps): "your activity". */
    static final Set<Integer> ACTIVITY_TYPES = Set.of(1, 3, 4, 5, 10);
    static final Integer FOLLOW = 16;
    /** The points of a very active day: an hour of activity. */
    static final int VERY_ACTIVE = 60;

    static void register(ApiServer s) {
        Store store = s.store;

        s.on("GET", "v2/stream", true, c -> {
            Store.Person me = c.me();
            String personId = c.param("streamPersonId");
            String businessAccountId = c.param("businessAccountId");
            Store.Person p = businessAccountId != null ? businessProfile(store, businessAccountId)
                    : personId == null ? me : AccountEndpoints.person(store, personId);
            Set<String> authors = new LinkedHashSet<>();
            authors.add(p.id);
            boolean feed = "true".equals(c.param("includeFriends"));
            if (feed) authors.addAll(p.following);
            return page(store, me, authors, feed, c.param("startDate"), c.param("count"));
        });
        s.on("GET", "v2/stream/*", true, c -> {
            try {
                return json(store, c.me(), item(store, c.arg(0)));
            } catch (ApiServer.HttpError notAnItem) {
                // BadgesFragment opens a badge by the badge's own id: the person's earned one, else the badge.
                String subjectId = c.param("subjectId");
                Store.Person p = subjectId == null || subjectId.isEmpty() ? c.me() : AccountEndpoints.person(store, subjectId);
                Map<String, Object> badge = ActivityEndpoints.badgeItem(store, p, c.arg(0));
                if (badge == null) throw notAnItem;
                return json(store, c.me(), badge);
            }
        });
        s.on("DELETE", "v1/activitystream/*", true, c -> {
            Map<String, Object> item = own(c, item(store, c.arg(0)));
            synchronized (store) {
                store.streamItems.remove(item);
                store.likes.remove(c.arg(0));
                store.comments.removeIf(m -> c.arg(0).equals(m.get("ObjectId")));
            }
            return null;
        });

        s.on("GET", "v2/likes", true, c -> {
            List<Object> people = new ArrayList<>();
            for (String id : store.likes.getOrDefault(c.need("objectId"), Set.of()))
                if (store.persons.containsKey(id)) people.add(PeopleEndpoints.listItem(c.me(), store.persons.get(id)));
            return people;
        });
        s.on("POST", "v2/likes", true, c -> {
            Map<String, Object> item = item(store, c.need("objectId"));
            if (store.likes.computeIfAbsent(id(item), k -> new LinkedHashSet<>()).add(c.me().id))
                notify(store, c.me(), item, "liked");
            return null;
        });
        s.on("DELETE", "v2/likes/*", true, c -> {
            store.likes.getOrDefault(c.arg(0), new LinkedHashSet<>()).remove(c.me().id);
            return null;
        });

        s.on("GET", "v2/comments", true, c -> {
            String objectId = c.param("ObjectId") != null ? c.param("ObjectId") : c.need("objectId");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> comment : store.comments)
                if (objectId.equals(comment.get("ObjectId"))) out.add(comment(store, comment));
            return out;
        });
        s.on("POST", "v2/comments", true, c -> {
            Map<String, Object> item = item(store, c.need("ObjectId"));
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("CommentId", store.newId());
            comment.put("ObjectId", id(item));
            comment.put("PersonId", c.me().id);
            comment.put("LinkifiedText", html(c.need("Text")));
            comment.put("Date", Store.now());
            store.comments.add(comment);
            notify(store, c.me(), item, "commented on");
            return comment(store, comment);
        });
        s.on("DELETE", "v2/comments/*", true, c -> {
            for (Map<String, Object> comment : store.comments) {
                if (!c.arg(0).equals(comment.get("CommentId"))) continue;
                Map<String, Object> item = item(store, String.valueOf(comment.get("ObjectId")));
                if (!c.me().id.equals(comment.get("PersonId")) && !c.me().id.equals(item.get("PersonId")))
                    throw new ApiServer.HttpError(403, "Forbidden");
                store.comments.remove(comment);
                return null;
            }
            throw new ApiServer.HttpError(404, "Not Found");
        });

        s.on("POST", "v2/statusupdates", true, c -> {
            Map<String, Object> body = c.json();
            // One posted to a goal's stream (GroupingId its event) is for the event's people only.
            Store.ChallengeEvent event = store.challengeEvents.get(String.valueOf(body.get("GroupingId")));
            if (event != null && !event.roles.containsKey(c.me().id)) throw new ApiServer.HttpError(403, "Not a member");
            Map<String, Object> item = store.addStreamItem(store.newId(), 2, c.me().id, LocalDateTime.now());
            item.put("Description", html(String.valueOf(body.get("Message"))));
            item.put("Privacy", body.get("Privacy"));
            if (body.get("GroupingId") != null) item.put("GroupingId", body.get("GroupingId"));
            return statusUpdate(item);
        });
        s.on("PUT", "v2/statusupdates/*", true, c -> {
            Map<String, Object> item = own(c, item(store, c.arg(0)));
            Map<String, Object> body = c.json();
            item.put("Description", html(String.valueOf(body.get("Message"))));
            item.put("Privacy", body.get("Privacy"));
            return statusUpdate(item);
        });

        s.on("GET", "v2/activedays", true, c -> {
            String day = c.need("dayLocal").substring(0, 10);
            int score = score(store, c.me(), day);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("IsActiveDay", score >= 1);
            json.put("IsVeryActiveDay", score >= VERY_ACTIVE);
            json.put("Score", score);
            json.put("DayLocal", day);
            return json;
        });
        s.on("GET", "v2/statusupdates/activeday", true, c -> activePeople(store, c.me(), c.need("day").substring(0, 10), 1));
        s.on("GET", "v2/statusupdates/veryactiveday", true, c -> activePeople(store, c.me(), c.need("day").substring(0, 10), VERY_ACTIVE));
        s.on("GET", "v2/statusupdates/followed", true, c -> {
            String day = c.need("day").substring(0, 10);
            List<Object> out = new ArrayList<>();
            synchronized (store) {
                for (Map<String, Object> item : store.streamItems) {
                    Store.Person friend = store.persons.get(String.valueOf(item.get("FriendPersonId")));
                    if (FOLLOW.equals(item.get("Type")) && c.need("personId").equals(item.get("PersonId")) && day(item).equals(day) && friend != null)
                        out.add(PeopleEndpoints.listItem(c.me(), friend));
                }
            }
            return out;
        });

        // The people one follows are one's friends: to tag, to spread the love to.
        s.on("GET", "v1/friends", true, c -> {
            List<Object> out = new ArrayList<>();
            for (Store.Person p : friends(store, c.me())) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("Name", p.name);
                json.put("PersonId", Long.parseLong(p.id));
                json.put("PidString", p.id);
                json.put("PictureUri", p.pictureUri);
                json.put("Gender", p.gender);
                out.add(json);
            }
            return out;
        });
        s.on("GET", "v1/allfriends", true, c -> {
            List<Object> out = new ArrayList<>();
            for (Store.Person p : friends(store, c.me())) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("ObjectId", p.id);
                json.put("PersonId", p.id);
                json.put("Name", p.name);
                json.put("PictureUri", p.pictureUri);
                json.put("IsVelteVo", true);
                out.add(json);
            }
            return out;
        });

        // Spread the love: on each active day of the last week, up to three friends get some.
        s.on("GET", "v1/spreadthelove", true, c -> {
            List<Object> week = new ArrayList<>();
            java.time.LocalDate today = java.time.LocalDate.now();
            for (int i = 6; i >= 0; i--) {
                String day = today.minusDays(i).toString();
                List<String> recipients = recipients(store, c.me(), day);
                boolean active = score(store, c.me(), day) >= 1;
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("Date", day + "T00:00:00");
                json.put("IsActiveDay", active);
                json.put("Recipients", recipients);
                json.put("RemainingGrants", active ? 3 - recipients.size() : 0);
                week.add(json);
            }
            return week;
        });
        s.on("POST", "v1/spreadthelove", true, c -> {
            Map<String, Object> body = c.json();
            String day = String.valueOf(body.get("date")).substring(0, 10);
            List<?> to = (List<?>) body.get("recipients");
            if (score(store, c.me(), day) < 1 || recipients(store, c.me(), day).size() + to.size() > 3)
                throw new ApiServer.HttpError(400, "Bad Request");
            for (Object id : to) {
                Store.Person p = AccountEndpoints.person(store, String.valueOf(id));
                store.spreads.add(new LinkedHashMap<>(Map.of("From", c.me().id, "To", p.id, "Day", day)));
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("To", p.id);
                n.put("NotificationItemId", store.newId());
                n.put("Message", "<b>" + html(c.me().name) + "</b> spread the love to you.");
                n.put("Subject", new LinkedHashMap<>(Map.of("Id", c.me().id, "Name", c.me().name)));
                n.put("DateCreated", System.currentTimeMillis());
                store.notifications.add(n);
            }
            return null;
        });

        // Places near a position whose name holds the term, nearest first.
        s.on("GET", "v2/locations", true, c -> {
            String term = c.param("searchterm") == null ? "" : c.param("searchterm").toLowerCase();
            boolean near = c.param("latitude") != null && !c.param("latitude").isEmpty();
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> place : store.places)
                if (String.valueOf(place.get("Name")).toLowerCase().contains(term)
                        && (!near || km(place, c.param("latitude"), c.param("longitude")) <= 25)) found.add(place);
            if (near) found.sort(java.util.Comparator.comparingDouble(p -> km(p, c.param("latitude"), c.param("longitude"))));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> place : found) out.add(Map.of("LocationId", place.get("LocationId"), "Name", place.get("Name")));
            return out;
        });

        s.on("GET", "v1/notifications", true, c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> n : store.notifications) {
                if (!c.me().id.equals(n.get("To"))) continue;
                Map<String, Object> copy = new LinkedHashMap<>(n);
                copy.remove("To");
                out.add(0, copy);
            }
            return out;
        });
        s.on("DELETE", "v1/notifications", true, c -> {
            for (Map<String, Object> n : store.notifications)
                if (c.me().id.equals(n.get("To")) && (c.param("id") == null || c.param("id").equals(n.get("NotificationItemId"))))
                    n.putIfAbsent("DateReadOnAppLocal", System.currentTimeMillis());
            return null;
        });
    }

    static Map<String, Object> own(Call c, Map<String, Object> item) {
        if (!c.me().id.equals(item.get("PersonId"))) throw new ApiServer.HttpError(403, "Forbidden");
        return item;
    }

    /** An item's id, under the name StreamItemModel reads ("Id"). */
    static String id(Map<String, Object> item) {
        Object id = item.containsKey("Id") ? item.get("Id") : item.get("StreamItemId");
        return String.valueOf(id);
    }

    static String day(Map<String, Object> item) {
        return String.valueOf(item.get("Date")).substring(0, 10);
    }

    static Map<String, Object> item(Store store, String id) {
        synchronized (store) {
            for (Map<String, Object> item : store.streamItems)
                if (id(item).equals(id)) return item;
        }
        throw new ApiServer.HttpError(404, "Not Found");
    }

    /** Plain text as the HTML the app's views read. */
    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    /**
     * One page of the authors' items, newest first: the items of the newest day on or before
     * startDate (or of as many days as count needs), and NextDate, the next older day with items.
     * Follows come as summaries, and in a feed active days too. Private items show only to their
     * author, as ActivityEndpoints shows private activities.
     */
    static Map<String, Object> page(Store store, Store.Person me, Set<String> authors, boolean feed, String startDate, String count) {
        List<Map<String, Object>> items = new ArrayList<>();
        synchronized (store) {
            for (Map<String, Object> item : store.streamItems)
                if (authors.contains(String.valueOf(item.get("PersonId"))) && !FOLLOW.equals(item.get("Type")) && shows(me, item))
                    items.add(0, item);
            items.addAll(summaries(store, me, authors, feed));
        }
        items.sort((a, b) -> String.valueOf(b.get("Date")).compareTo(String.valueOf(a.get("Date"))));
        int wanted = count == null ? 1 : Integer.parseInt(count);
        List<Object> out = new ArrayList<>();
        String nextDate = null;
        String lastDay = null;
        for (Map<String, Object> item : items) {
            String day = day(item);
            if (startDate != null && day.compareTo(startDate.substring(0, 10)) > 0) continue;
            if (!day.equals(lastDay) && out.size() >= wanted) {
                nextDate = day;
                break;
            }
            lastDay = day;
            out.add(json(store, me, item));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("StreamItems", out);
        page.put("NextDate", nextDate);
        return page;
    }

    /**
     * The summaries of the authors' days: each one's follows of a day, and (activeDays) the
     * people who were active (points that day) and very active (VERY_ACTIVE points or more), by
     * the activities that the reader may see.
     */
    static List<Map<String, Object>> summaries(Store store, Store.Person me, Set<String> authors, boolean activeDays) {
        Map<String, List<Map<String, Object>>> follows = new LinkedHashMap<>();
        for (Map<String, Object> item : store.streamItems)
            if (FOLLOW.equals(item.get("Type")) && authors.contains(String.valueOf(item.get("PersonId"))))
                follows.computeIfAbsent(item.get("PersonId") + "/" + day(item), k -> new ArrayList<>()).add(item);
        Map<String, Set<String>> days = new java.util.TreeMap<>();
        for (String who : activeDays ? authors : Set.<String>of())
            for (Store.Activity a : ActivityEndpoints.live(store, who))
                if (shows(me, a.streamItem)) days.computeIfAbsent(a.when.toLocalDate().toString(), k -> new LinkedHashSet<>()).add(who);
        List<Map<String, Object>> out = new ArrayList<>();
        for (List<Map<String, Object>> group : follows.values())
            out.add(summary("follows-" + id(group.get(0)), 16, group.get(group.size() - 1).get("Date"), group.get(0).get("PersonId"), group));
        for (Map.Entry<String, Set<String>> day : days.entrySet()) {
            List<Map<String, Object>> active = new ArrayList<>(), veryActive = new ArrayList<>();
            for (String person : day.getValue()) {
                int score = score(store, store.persons.get(person), day.getKey());
                if (score <= 0) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("Id", "activeday-" + person + "-" + day.getKey());
                item.put("Type", 11);
                item.put("PersonId", person);
                item.put("Date", day.getKey() + "T23:59:58");
                item.put("ActiveDayType", score >= VERY_ACTIVE ? 15 : 14);
                item.put("Description", score >= VERY_ACTIVE ? "had a very active day" : "had an active day");
                active.add(item);
                if (score >= VERY_ACTIVE) veryActive.add(item);
            }
            if (!active.isEmpty()) out.add(summary("active-" + day.getKey(), 14, day.getKey() + "T23:59:58", null, active));
            if (!veryActive.isEmpty()) out.add(summary("veryactive-" + day.getKey(), 15, day.getKey() + "T23:59:59", null, veryActive));
        }
        return out;
    }

    /** Whether the reader may see the item: a private one only its author. */
    static boolean shows(Store.Person me, Map<String, Object> item) {
        return !"Private".equals(item.get("PrivacyLevel")) || me.id.equals(item.get("PersonId"));
    }

    /** A summary of items: condensed for up to three, in full (its list a tap away) for more. */
    static Map<String, Object> summary(String id, int itemsType, Object date, Object personId, List<Map<String, Object>> items) {
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("Id", id);
        summary.put("Type", itemsType != 16 && items.size() > 3 ? 25 : 26);
        summary.put("SummaryItemsType", itemsType);
        summary.put("Date", date);
        if (personId != null) summary.put("PersonId", personId);
        summary.put("TotalItems", items.size());
        summary.put("ItemsToDisplay", Math.min(3, items.size()));
        summary.put("StreamItems", items);
        return summary;
    }

    /** The people among me and those I follow with at least that many points that day. */
    static List<Object> activePeople(Store store, Store.Person me, String day, int least) {
        List<Object> out = new ArrayList<>();
        Set<String> people = new LinkedHashSet<>(me.following);
        people.add(me.id);
        for (String id : people) {
            Store.Person p = store.persons.get(id);
            if (p != null && score(store, p, day) >= least) out.add(PeopleEndpoints.listItem(me, p));
        }
        return out;
    }

    /** A business account's stream is its profile person's. */
    static Store.Person businessProfile(Store store, String businessAccountId) {
        for (Store.BusinessAccount a : store.businessAccounts)
            if (a.id.equals(businessAccountId)) return a.profile;
        throw new ApiServer.HttpError(404, "Not Found");
    }

    /** The person's points that day (ActivityEndpoints): above 0 an active day. */
    static int score(Store store, Store.Person p, String day) {
        return ActivityEndpoints.pointsOn(store, p.id, java.time.LocalDate.parse(day));
    }

    static List<Store.Person> friends(Store store, Store.Person me) {
        List<Store.Person> out = new ArrayList<>();
        for (String id : me.following)
            if (store.persons.containsKey(id)) out.add(store.persons.get(id));
        return out;
    }

    static List<String> recipients(Store store, Store.Person me, String day) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> spread : store.spreads)
            if (me.id.equals(spread.get("From")) && day.equals(spread.get("Day"))) out.add(String.valueOf(spread.get("To")));
        return out;
    }

    /** Kilometres from a place to a position given as text. */
    static double km(Map<String, Object> place, String latitude, String longitude) {
        double lat1 = Math.toRadians(((Number) place.get("Latitude")).doubleValue()), lat2 = Math.toRadians(Double.parseDouble(latitude));
        double dLon = Math.toRadians(((Number) place.get("Longitude")).doubleValue() - Double.parseDouble(longitude));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Records that one person followed another, as an item of the follower's. */
    static void followed(Store store, Store.Person who, Store.Person whom) {
        store.addStreamItem(store.newId(), FOLLOW, who.id, LocalDateTime.now()).put("FriendPersonId", whom.id);
    }

    /** An item as the viewer sees it: its author, likes and comments added. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> json(Store store, Store.Person me, Map<String, Object> item) {
        Map<String, Object> json = new LinkedHashMap<>(item);
        String id = id(item);
        json.put("Id", id);
        Store.Person p = store.persons.get(String.valueOf(item.get("PersonId")));
        if (p != null) {
            json.put("PersonName", p.name);
            json.put("AvatarUrl", p.pictureUri);
        }
        Store.Person friend = store.persons.get(String.valueOf(item.get("FriendPersonId")));
        if (friend != null) {
            json.put("FriendPersonName", friend.name);
            json.put("FriendAvatarUrl", friend.pictureUri);
        }
        Set<String> likes = store.likes.getOrDefault(id, Set.of());

        json.put("LikeCount", likes.size());
        json.put("LikedByMe", likes.contains(me.id));
        int comments = 0;
        boolean mine = false;
        for (Map<String, Object> comment : store.comments) {
            if (!id.equals(comment.get("ObjectId"))) continue;
            comments++;
            mine |= me.id.equals(comment.get("PersonId"));
        }
        json.put("CommentCount", comments);
        json.put("CommentedByMe", mine);
        for (String nested : new String[]{"StreamItems", "Activities"}) {
            if (!(item.get(nested) instanceof List)) continue;
            List<Object> children = new ArrayList<>();
            for (Object child : (List<Object>) item.get(nested)) children.add(json(store, me, (Map<String, Object>) child));
            json.put(nested, children);
        }
        return json;
    }

    static Map<String, Object> comment(Store store, Map<String, Object> comment) {
        Map<String, Object> json = new LinkedHashMap<>(comment);
        Store.Person p = store.persons.get(String.valueOf(comment.get("PersonId")));
        if (p != null) {
            json.put("PersonName", p.name);
            json.put("AvatarUrl", p.pictureUri);
        }
        return json;
    }

    /** A status update item as models/StatusUpdateModel reads it. */
    static Map<String, Object> statusUpdate(Map<String, Object> item) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("StatusUpdateId", Long.parseLong(id(item)));
        json.put("PostedById", Long.parseLong(String.valueOf(item.get("PersonId"))));
        json.put("DateTime", item.get("Date"));
        json.put("StatusUpdateType", item.get("Type"));
        json.put("NoHtmlText", item.get("Description"));
        return json;
    }

    /** Leaves the item's owner a notification that someone did something to it. */
    static void notify(Store store, Store.Person who, Map<String, Object> item, String verb) {
        String owner = String.valueOf(item.get("PersonId"));
        if (owner.equals(who.id)) return;
        int type = item.get("Type") instanceof Number ? ((Number) item.get("Type")).intValue() : 0;
        // A like opens the item on its own screen, a comment opens it in the stream.
        notification(store, who, owner, verb + " your " + (ACTIVITY_TYPES.contains(type) ? "activity" : "post") + ".",
                verb.equals("liked") ? "/activities/" + id(item) : "/stream/" + id(item) + "/" + owner);
    }

    /** Leaves a person a notification of what someone did ("<b>who</b> what"), opening the deep link. */
    static void notification(Store store, Store.Person who, String to, String what, String deepLink) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("To", to);
        n.put("NotificationItemId", store.newId());
        n.put("Message", "<b>" + html(who.name) + "</b> " + what);
        n.put("DeepLink", deepLink);
        Map<String, Object> subject = new LinkedHashMap<>();
        subject.put("Id", who.id);
        subject.put("Name", who.name);
        subject.put("AvatarLink", who.pictureUri);
        n.put("Subject", subject);
        n.put("DateCreated", System.currentTimeMillis());
        store.notifications.add(n);
    }
}
