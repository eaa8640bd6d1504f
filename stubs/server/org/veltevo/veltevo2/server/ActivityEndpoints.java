/*
 * Part of the stand-in API server (see ApiServer): activities and what is computed from them.
 * Activity types, adding, reading and editing an activity, its photo, sharing, suggested
 * activities, the day's steps, the celebration after adding, activity counts, the dashboard's
 * person aggregations, levels, badges (with their pictures) and the leaderboard.
 */
package org.veltevo.veltevo2.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

/**
 * Activities sit in store.activities, each tied to a stream item. live() counts an activity only
 * while its item is still in store.streamItems and is not a suggestion (type 5). Points per day,
 * active days, streaks, levels, counts, aggregations, badges and leaderboard values are recomputed
 * from live() on every call rather than stored. update() applies the posted fields, rebuilds the
 * stream item through streamItem() and checks badges through earnBadges(), which records each
 * badge once in store.earnedBadges with a type-7 item. An activity earns one point a minute plus
 * one per hundred steps, so 30 minutes and 2,500 steps give 55.
 */
public class ActivityEndpoints {

    static final String STEPS_TYPE = "3940649673949324";

    /** The catalog: id, display name, past verb, high-level category, data points, aliases. */
    static final String[][] TYPES = {
            {"3940649673949201", "Running", "Ran", "Running", "Duration,Distance,Climb", "Jogging"},
            {"3940649673949202", "Walking", "Walked", "Walking", "Duration,Distance", "Hiking"},
            {"3940649673949203", "Cycling", "Biked", "Cycling", "Duration,Distance,Climb", "Biking"},
            {"3940649673949204", "Yoga", "Did yoga", "Yoga", "Duration", ""},
            {"3940649673949261", "Elliptical", "Used the elliptical", "Elliptical", "Duration", ""},
            {"3940649673949205", "Swimming", "Swam", "Swimming", "Duration,Distance", "Laps"},
            {"3940649673949206", "Push-ups", "Did push-ups", "Strength", "Duration,achievedcount", ""},
            {STEPS_TYPE, "Steps", "Walked", "Steps", "Steps", "Pedometer"},
    };

    /**
     * Badges: id, group, name, description, visibility (1 shown greyed, 2 hidden), rule, amount.
     * Their ids are not numbers, so v2/stream/<id> never takes a stream item's id for a badge's.
     */
    static final String[][] BADGES = {
            {"B5001", "Getting started", "First Step", "Log your first activity.", "1", "count", "1"},
            {"B5002", "Getting started", "Ten Down", "Log ten activities.", "1", "count", "10"},
            {"B5003", "Points", "Century", "Earn 100 points.", "1", "points", "100"},
            {"B5004", "Points", "Thousand Club", "Earn 1,000 points.", "1", "points", "1000"},
            {"B5005", "Steps", "10K Day", "Walk 10,000 steps in a day.", "1", "daySteps", "10000"},
            {"B5006", "Secret", "Early Bird", "Be active before 7am.", "2", "before", "7"},
    };

    /** Levels 1 to 12: the points needed within the last LEVEL_DAYS days. */
    static final int[] LEVEL_POINTS = {0, 0, 50, 150, 300, 500, 800, 1200, 1700, 2300, 3000, 4000, 5000};
    static final int LEVEL_DAYS = 30;

    static void register(ApiServer s) throws java.io.IOException {
        Store store = s.store;

        s.on("GET", "v1/activitytypes", true, c -> types(store, c.me()));

        s.on("POST", "v2/activities", true, c -> {
            Store.Activity a = store.newActivity(c.me());
            try {
                update(store, a, c.json());
            } catch (ApiServer.HttpError e) {
                store.activities.remove(a.id);
                throw e;
            }
            return saved(a);
        });
        s.on("PUT", "v2/activities/*", true, c -> {
            Store.Activity a = mine(store, c);
            update(store, a, c.json());
            return saved(a);
        });
        s.on("GET", "v1/activities/count", true, c -> count(store, c));
        s.on("GET", "v1/activities/*", true, c -> read(store, visible(store, c, c.arg(0))));
        s.on("POST", "v1/activities/*/share", true, c -> {
            mine(store, c).shared = true;
            return null;
        });
        s.on("DELETE", "v1/activities/photo", true, c -> {
            Store.Activity a = activity(store, c.need("id"));
            if (!a.personId.equals(c.me().id)) throw new ApiServer.HttpError(403, "Forbidden");
            a.streamItem.remove("ImageUrl");
            return null;
        });

        s.on("POST", "v1/activities/suggested", true, c -> {
            Store.Activity a = suggested(store, c, c.need("ActivityId"));
            a.streamItem.put("Type", STEPS_TYPE.equals(a.typeId) ? 10 : 1);
            a.dateUpdated = Store.now();
            earnBadges(store, store.persons.get(a.personId));
            return saved(a);
        });
        s.on("DELETE", "v1/activities/suggested/*", true, c -> {
            Store.Activity a = suggested(store, c, c.arg(0));
            synchronized (store) {
                store.activities.remove(a.id);
                store.streamItems.remove(a.streamItem);
            }
            return null;
        });

        s.on("POST", "v1/activities/steps", true, c -> {
            Store.Person me = c.me();
            LocalDate day = LocalDate.parse(c.need("date"));
            Store.Activity a = null;
            for (Store.Activity each : live(store, me.id))
                if (STEPS_TYPE.equals(each.typeId) && each.when.toLocalDate().equals(day)) a = each;
            if (a == null && "0".equals(c.need("steps"))) return null;
            if (a == null) {
                a = store.newActivity(me);
                a.typeId = STEPS_TYPE;
                a.when = day.atStartOfDay();
            }
            a.steps = Integer.parseInt(c.need("steps"));
            a.dateUpdated = Store.now();
            streamItem(store, a);
            earnBadges(store, me);
            return saved(a);
        });

        s.on("GET", "v1/useractionprompts/celebrations", true, c -> celebrations(store, visible(store, c, c.need("ActivityId"))));

        s.on("GET", "v2/personaggregations", true, c -> aggregations(store, c));
        s.on("GET", "v2/levels", true, c -> {
            String id = c.param("personId");
            return levels(store, id == null || id.isEmpty() ? c.me() : AccountEndpoints.person(store, id));
        });
        s.on("GET", "v1/badges", true, c -> {
            String id = c.param("personId");
            Store.Person p = id == null || id.isEmpty() ? c.me() : AccountEndpoints.person(store, id);
            return "true".equals(c.param("earned")) ? earned(store, p) : badges(s);
        });
        s.on("GET", "v1/leaderboard", true, c -> leaderboard(store, c));
        for (int i = 0; i < BADGES.length; i++) {
            s.files.put("badges/" + BADGES[i][0] + ".png", picture(java.awt.Color.HSBtoRGB(i / (float) BADGES.length, 0.7f, 0.9f)));
            s.files.put("badges/" + BADGES[i][0] + "-disabled.png", picture(0xFFC0C0C0));
        }
    }

    /**
     * Records an activity for a person from the fields the app posts to v2/activities, with its
     * stream item and any badge it earns. Tests use it to give other people activities.
     */
    public static Store.Activity add(Store store, Store.Person p, Map<String, Object> json) {
        Store.Activity a = store.newActivity(p);
        update(store, a, json);
        return a;
    }

    /** An activity the server suggests to a person (for example from a synced app) until confirmed. */
    public static Store.Activity suggest(Store store, Store.Person p, Map<String, Object> json) {
        Store.Activity a = store.newActivity(p);
        a.suggested = true;
        update(store, a, json);
        return a;
    }

    /** The id of the activity type with that display name. */
    public static String typeId(String displayName) {
        for (String[] t : TYPES) if (t[1].equals(displayName)) return t[0];
        throw new IllegalArgumentException(displayName);
    }

    // ---- activities ----

    static Store.Activity activity(Store store, String id) {
        Store.Activity a = store.activities.get(id);
        if (a == null || !store.streamItems.contains(a.streamItem)) throw new ApiServer.HttpError(404, "Not Found");
        return a;
    }

    static Store.Activity mine(Store store, Call c) {
        Store.Activity a = activity(store, c.arg(0));
        if (!a.personId.equals(c.me().id)) throw new ApiServer.HttpError(403, "Forbidden");
        return a;
    }

    /** An activity its owner shows to the caller: private ones only to the owner. */
    static Store.Activity visible(Store store, Call c, String id) {
        Store.Activity a = activity(store, id);
        if ("Private".equals(a.privacy) && !a.personId.equals(c.me().id)) throw new ApiServer.HttpError(404, "Not Found");
        return a;
    }

    static Store.Activity suggested(Store store, Call c, String id) {
        Store.Activity a = store.activities.get(id);
        if (a == null || !suggested(a) || !a.personId.equals(c.me().id)) throw new ApiServer.HttpError(404, "Not Found");
        return a;
    }

    /** Waiting for its person to confirm it: a suggested item (type 5) in the stream. */
    static boolean suggested(Store.Activity a) {
        return Integer.valueOf(5).equals(a.streamItem.get("Type"));
    }

    /** A person's activities still in the stream and confirmed, oldest first. */
    static List<Store.Activity> live(Store store, String personId) {
        List<Store.Activity> out = new ArrayList<>();
        for (Store.Activity a : store.activities.values())
            if (a.personId.equals(personId) && store.streamItems.contains(a.streamItem) && !suggested(a)) out.add(a);
        out.sort(Comparator.comparing(a -> a.when));
        return out;
    }

    static String[] type(String id) {
        for (String[] t : TYPES) if (t[0].equals(id)) return t;
        return null;
    }

    /** Applies the fields the app sends (AddActivity's JSON) and refreshes the stream item. */
    static void update(Store store, Store.Activity a, Map<String, Object> json) {
        Map<?, ?> points = json.get("DataPoints") instanceof Map ? (Map<?, ?>) json.get("DataPoints") : Map.of();
        String typeId = string(json.get("ActivityTypeId"));
        if (typeId != null) {
            if (type(typeId) == null) throw ApiServer.refused("Choose an activity type.");
            a.typeId = typeId;
        }
        if (a.typeId == null) throw ApiServer.refused("Choose an activity type.");
        String when = string(json.get("When"));
        if (when != null) {
            LocalDateTime at = LocalDateTime.parse(when.substring(0, 16));
            if (at.isAfter(LocalDateTime.now())) throw ApiServer.refused("An activity can't be in the future.");
            a.when = at;
        }
        if (a.when == null) a.when = LocalDateTime.now();
        String duration = string(json.get("Duration"));
        if (duration != null) a.durationMs = durationMs(duration);
        String distance = string(json.get("Distance"));
        if (distance != null) a.distanceMeters = meters(distance + " " + json.get("DistanceUnits"));
        else if (points.get("Distance") != null) a.distanceMeters = meters(String.valueOf(points.get("Distance")));
        if (points.get("Climb") != null) a.climbMeters = meters(String.valueOf(points.get("Climb")));
        Object steps = json.containsKey("Steps") ? json.get("Steps") : points.get("Steps");
        if (steps != null) a.steps = Integer.parseInt(String.valueOf(steps));
        if (json.get("achievedcount") != null) a.achievedCount = Integer.parseInt(String.valueOf(json.get("achievedcount")));
        if (json.containsKey("Comment")) a.comment = string(json.get("Comment"));
        if (json.get("PrivacyLevel") != null) a.privacy = string(json.get("PrivacyLevel"));
        if (json.containsKey("LocationId")) a.locationId = string(json.get("LocationId"));
        if (json.containsKey("ParentActivityId")) a.parentId = string(json.get("ParentActivityId"));
        if (json.get("Partners") instanceof List) {
            a.partners.clear();
            for (Object o : (List<?>) json.get("Partners")) a.partners.add(String.valueOf(o));
        }
        a.dateUpdated = Store.now();
        streamItem(store, a);
        // The plan step the activity was logged for (GoalEndpoints counts the step done).
        if (json.get("SuggestedPlanStepId") != null) a.streamItem.put("SuggestedPlanStepId", json.get("SuggestedPlanStepId"));
        if (!suggested(a)) earnBadges(store, store.persons.get(a.personId));
    }

    static String string(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    /** "1h 30m" as the app writes it, or milliseconds. */
    static long durationMs(String duration) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)h (\\d+)m").matcher(duration);
        if (m.matches()) return (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60000;
        return (long) Double.parseDouble(duration);
    }

    /** "3.1 mi", "100 ft", "5 km" or "800 m" in meters. */
    static double meters(String value) {
        String[] parts = value.trim().split("\\s+");
        double v = Double.parseDouble(parts[0]);
        String unit = parts.length > 1 ? parts[1] : "m";
        switch (unit) {
            case "mi": return v * 1609.344;
            case "ft": return v * 0.3048;
            case "km": return v * 1000;
            default: return v;
        }
    }

    /** One point a minute and one for each hundred steps. */
    static int points(Store.Activity a) {
        return (int) (a.durationMs / 60000) + a.steps / 100;
    }

    /** What v2/activities answers: AddActivityValues reads ActivityId, Points and DateUpdated. */
    static Map<String, Object> saved(Store.Activity a) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ActivityId", a.id);
        json.put("Points", points(a));
        json.put("DateUpdated", a.dateUpdated);
        if (points(a) == 0) json.put("ZeroPointsExplanation", "Add a duration or steps to earn points.");
        return json;
    }

    /** The activity as models/AddActivity reads it back for editing. */
    static Map<String, Object> read(Store store, Store.Activity a) {
        String[] type = type(a.typeId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ActivityId", a.id);
        json.put("ActivityTypeId", a.typeId);
        json.put("ActivityType", type[1]);
        json.put("When", a.when.format(Store.DATE_TIME));
        if (a.durationMs > 0) json.put("Duration", String.valueOf(a.durationMs));
        if (a.distanceMeters > 0) json.put("Distance", String.format("%.1f", a.distanceMeters));
        if (a.climbMeters > 0) json.put("DataPoints", Map.of("Climb", String.format("%.1f", a.climbMeters)));
        if (a.steps > 0) json.put("Steps", a.steps);
        json.put("Comment", a.comment);
        json.put("PrivacyLevel", a.privacy);
        json.put("PictureUrl", a.streamItem.get("ImageUrl"));
        json.put("LocationId", a.locationId);
        json.put("ParentActivityId", a.parentId);
        json.put("Points", String.valueOf(points(a)));
        json.put("DateUpdated", a.dateUpdated);
        return json;
    }

    /** Adds or refreshes the activity's item in the stream, in the shape streamCache/Activity reads. */
    static void streamItem(Store store, Store.Activity a) {
        Store.Person p = store.persons.get(a.personId);
        String[] type = type(a.typeId);
        Map<String, Object> item = a.streamItem;
        if (item == null) {
            item = a.streamItem = store.addStreamItem(a.id, a.suggested ? 5 : 1, a.personId, a.when);
            item.put("StreamItemId", a.id);
            item.put("LikeCount", 0);
            item.put("CommentCount", 0);
        }
        item.put("Type", suggested(a) ? 5 : STEPS_TYPE.equals(a.typeId) ? 10 : 1);
        item.put("PersonName", p.name);
        item.put("AvatarUrl", p.pictureUri);
        item.put("Date", a.when.format(Store.DATE_TIME));
        item.put("ActivityType", type[1]);
        item.put("Points", points(a));
        item.put("TotalPoints", points(a));
        item.put("Note", a.comment);
        item.put("StepCount", a.steps);
        item.put("ParentId", a.parentId);
        item.put("PrivacyLevel", a.privacy);
        // The place checked in at and the friends tagged, as ActivityView shows them.
        Object placeName = null;
        for (Map<String, Object> place : store.places)
            if (String.valueOf(place.get("LocationId")).equals(a.locationId)) placeName = place.get("Name");
        item.put("LocationName", placeName);
        List<Map<String, Object>> tagged = new ArrayList<>();
        for (String id : a.partners) {
            Store.Person friend = store.persons.get(id);
            if (friend == null) continue;
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("PersonId", friend.id);
            json.put("PersonName", friend.name);
            json.put("AvatarUrl", friend.pictureUri);
            // streamCache/Friend needs a Relationship; nothing reads its status.
            json.put("Relationship", Map.of());
            tagged.add(json);
        }
        item.put("TaggedFriends", tagged);
        List<Map<String, Object>> dataPoints = new ArrayList<>();
        if (a.durationMs > 0) dataPoints.add(Map.of("Type", 2, "Value", a.durationMs));
        if (a.distanceMeters > 0) dataPoints.add(Map.of("Type", 3, "Value", a.distanceMeters));
        if (a.steps > 0) dataPoints.add(Map.of("Type", 5, "Value", a.steps));
        if (a.climbMeters > 0) dataPoints.add(Map.of("Type", 6, "Value", a.climbMeters));
        item.put("DataPoints", dataPoints);
    }

    static List<Object> types(Store store, Store.Person me) {
        Map<String, Integer> mine = new LinkedHashMap<>();
        Map<String, Integer> all = new LinkedHashMap<>();
        for (Store.Activity a : store.activities.values()) {
            if (!store.streamItems.contains(a.streamItem) || suggested(a)) continue;
            all.merge(a.typeId, 1, Integer::sum);
            if (a.personId.equals(me.id)) mine.merge(a.typeId, 1, Integer::sum);
        }
        List<String[]> sorted = new ArrayList<>(Arrays.asList(TYPES));
        sorted.sort(Comparator.comparing((String[] t) -> -mine.getOrDefault(t[0], 0))
                .thenComparing(t -> -all.getOrDefault(t[0], 0)));
        List<Object> out = new ArrayList<>();
        for (String[] t : sorted) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("ActivityTypeId", t[0]);
            json.put("DisplayName", t[1]);
            json.put("VerbPast", t[2]);
            json.put("IsFavorite", mine.containsKey(t[0]));
            json.put("Aliases", t[5].isEmpty() ? new String[0] : t[5].split(","));
            json.put("PopularityRank", out.size() + 1);
            List<Object> points = new ArrayList<>();
            for (String dp : t[4].split(",")) points.add(Map.of("Type", dp));
            json.put("DataPoints", points);
            out.add(json);
        }
        return out;
    }

    /** First the points earned, then the run of active days the activity is part of (GoalType 1). */
    static List<Object> celebrations(Store store, Store.Activity a) {
        List<Object> out = new ArrayList<>();
        out.add(celebration("You earned points", null, a.id, 0, points(a)));
        int streak = 0;
        for (LocalDate d = a.when.toLocalDate(); activeOn(store, a.personId, d); d = d.minusDays(1)) streak++;
        if (streak > 1)
            out.add(celebration(streak + " day streak", "Active " + streak + " days in a row", a.id, 1, 0));
        return out;
    }

    static Map<String, Object> celebration(String title, String description, String activityId, int goalType, int points) {
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("ActivityId", activityId);
        props.put("PointsEarned", points);
        props.put("GoalType", goalType);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("Title", title);
        message.put("Description", description);
        message.put("AdditionalProperties", props);
        return Map.of("Message", message);
    }

    // ---- computed from activities ----

    static int pointsOn(Store store, String personId, LocalDate day) {
        int total = 0;
        for (Store.Activity a : live(store, personId))
            if (a.when.toLocalDate().equals(day)) total += points(a);
        return total;
    }

    /** A day with points is an active day. */
    static boolean activeOn(Store store, String personId, LocalDate day) {
        return pointsOn(store, personId, day) > 0;
    }

    /** The start of a period as the app numbers them: 12 the last 7 days, 17 the last month, 20 this year. */
    static LocalDate periodStart(String period) {
        LocalDate today = LocalDate.now();
        switch (period) {
            case "12": return today.minusDays(7);
            case "17": return today.minusMonths(1);
            case "20": return today.withDayOfYear(1);
            default: throw new ApiServer.HttpError(400, "Bad Request");
        }
    }

    static LocalDate date(String value) {
        return LocalDate.parse(value.substring(0, 10));
    }

    static List<Store.Activity> between(Store store, String personId, LocalDate from, LocalDate to) {
        List<Store.Activity> out = new ArrayList<>();
        for (Store.Activity a : live(store, personId)) {
            LocalDate d = a.when.toLocalDate();
            if (!d.isBefore(from) && !d.isAfter(to)) out.add(a);
        }
        return out;
    }

    static Map<String, Object> count(Store store, Call c) {
        Store.Person me = c.me();
        List<String> ids = new ArrayList<>();
        if (c.param("activityTypeId") != null) ids.add(c.param("activityTypeId"));
        if (c.param("activityTypeIds") != null)
            ids.addAll(Arrays.asList(c.param("activityTypeIds").replaceAll("[\\[\\] ]", "").split(",")));
        String category = c.param("highLevelCategory");
        int n = 0;
        // Steps count by day, a day once it has 10,000 or more (the dashboard's "10K Days").
        Map<LocalDate, Integer> stepsByDay = new LinkedHashMap<>();
        for (Store.Activity a : between(store, me.id, date(c.need("startDate")), date(c.need("endDate")))) {
            if (!ids.contains(a.typeId) && !type(a.typeId)[3].equals(category)) continue;
            if (STEPS_TYPE.equals(a.typeId)) stepsByDay.merge(a.when.toLocalDate(), a.steps, Integer::sum);
            else n++;
        }
        for (int steps : stepsByDay.values()) if (steps >= 10000) n++;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("PersonId", me.id);
        json.put("ActivityTypeId", c.param("activityTypeId"));
        json.put("StartDate", c.param("startDate"));
        json.put("EndDate", c.param("endDate"));
        json.put("Count", String.valueOf(n));
        return json;
    }

    /**
     * With a type, the points of each day from startDate to endDate (the dashboard's sparkline);
     * without, the person's totals for the period, as models/PersonAggregation reads them.
     */
    static Object aggregations(Store store, Call c) {
        Store.Person me = c.me();
        if (c.param("type") != null) {
            List<Object> days = new ArrayList<>();
            for (LocalDate d = date(c.need("startDate")); !d.isAfter(date(c.need("endDate"))); d = d.plusDays(1))
                days.add(Map.of("PeriodDate", d.atStartOfDay().format(Store.DATE_TIME), "Value", String.valueOf(pointsOn(store, me.id, d))));
            return days;
        }
        String period = c.need("period");
        LocalDate from = periodStart(period);
        List<Store.Activity> acts = between(store, me.id, from, LocalDate.now());
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("PersonId", me.id);
        json.put("Period", Integer.parseInt(period));
        json.put("PeriodDate", from.atStartOfDay().format(Store.DATE_TIME));
        json.put("Steps", (int) sum(acts, null, a -> a.steps));
        json.put("DistanceRun", String.valueOf((long) sum(acts, "Running", a -> a.distanceMeters)));
        json.put("DistanceWalked", String.valueOf((long) sum(acts, "Walking", a -> a.distanceMeters)));
        json.put("DistanceBiked", String.valueOf((long) sum(acts, "Cycling", a -> a.distanceMeters)));
        json.put("DurationYoga", String.valueOf((long) sum(acts, "Yoga", a -> a.durationMs)));
        json.put("DurationElliptical", String.valueOf((long) sum(acts, "Elliptical", a -> a.durationMs)));
        json.put("DurationBiked", String.valueOf((long) sum(acts, "Cycling", a -> a.durationMs)));
        json.put("DurationWalked", String.valueOf((long) sum(acts, "Walking", a -> a.durationMs)));
        json.put("DurationRun", String.valueOf((long) sum(acts, "Running", a -> a.durationMs)));
        json.put("DurationTotal", String.valueOf((long) sum(acts, null, a -> a.durationMs)));
        json.put("Points", (int) sum(acts, null, a -> points(a)));
        int active = 0;
        for (LocalDate d = from; !d.isAfter(LocalDate.now()); d = d.plusDays(1))
            if (activeOn(store, me.id, d)) active++;
        json.put("ActiveDays", active);
        return json;
    }

    static double sum(List<Store.Activity> acts, String category, ToDoubleFunction<Store.Activity> value) {
        double total = 0;
        for (Store.Activity a : acts)
            if (category == null || type(a.typeId)[3].equals(category)) total += value.applyAsDouble(a);
        return total;
    }

    /**
     * The level is the highest whose points were earned within the last LEVEL_DAYS days;
     * RunningTotals are the window's points added up day by day, oldest first.
     */
    static Map<String, Object> levels(Store store, Store.Person p) {
        LocalDate start = LocalDate.now().minusDays(LEVEL_DAYS);
        int[] running = new int[LEVEL_DAYS + 1];
        for (int i = 0, total = 0; i <= LEVEL_DAYS; i++)
            running[i] = total += pointsOn(store, p.id, start.plusDays(i));
        int total = running[LEVEL_DAYS];
        int level = 1;
        while (level < 12 && total >= LEVEL_POINTS[level + 1]) level++;
        int reached = 0;
        while (running[reached] < LEVEL_POINTS[level]) reached++;
        int first = 0;
        while (first < reached && running[first] == 0) first++;
        Map<String, Object> current = level(level, total);
        current.put("AchievedDaysAgo", LEVEL_DAYS - reached);
        current.put("AchievedInDays", level == 1 ? 0 : reached - first + 1);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ChartDateStart", start.atStartOfDay().format(Store.DATE_TIME));
        json.put("ChartDateFlag", start.plusDays(reached).atStartOfDay().format(Store.DATE_TIME));
        json.put("ChartDateEnd", LocalDate.now().atStartOfDay().format(Store.DATE_TIME));
        json.put("NumberOfDays", LEVEL_DAYS);
        json.put("RunningTotals", running);
        json.put("CurrentLevel", current);
        if (level < 12) json.put("NextLevel", level(level + 1, total));
        if (level < 11) json.put("FutureLevel", level(level + 2, total));
        return json;
    }

    static Map<String, Object> level(int level, int total) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("Level", level);
        json.put("PointsRequiredForNextLevel", LEVEL_POINTS[level]);
        json.put("PointsEarnedTowardNextLevel", Math.min(total, LEVEL_POINTS[level]));
        json.put("OverridePointsEarnedTowardNextLevel", 0);
        json.put("OverridePointsRequiredForNextLevel", LEVEL_POINTS[level]);
        json.put("OverridePointsPossible", 0);
        return json;
    }

    // ---- badges ----

    /** The catalog in its groups, as models/BadgesModel reads it. */
    static List<Object> badges(ApiServer s) {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (String[] b : BADGES) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("BadgeId", b[0]);
            json.put("Name", b[2]);
            json.put("Description", b[3]);
            json.put("ImageUrl", pictureUrl(s.store, b[0]));
            json.put("ImageUrlDisabled", s.url() + "/badges/" + b[0] + "-disabled.png");
            json.put("Visibility", Integer.parseInt(b[4]));
            groups.computeIfAbsent(b[1], k -> new ArrayList<>()).add(json);
        }
        List<Object> out = new ArrayList<>();
        groups.forEach((name, list) -> out.add(Map.of("Name", name, "Badges", list)));
        return out;
    }

    /** Where a badge's picture is served, as the badge list and the badge's items give it. */
    static String pictureUrl(Store store, String badgeId) {
        return store.url + "/badges/" + badgeId + ".png";
    }

    /** A badge's picture: a plain disc of one colour. */
    static byte[] picture(int argb) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                if ((x - 32) * (x - 32) + (y - 32) * (y - 32) < 32 * 32) image.setRGB(x, y, argb);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * What v2/stream answers for a badge's id: the person's item for the badge if earned, else
     * the badge itself as a badge item (a hidden one stays hidden); null for no badge.
     */
    static Map<String, Object> badgeItem(Store store, Store.Person p, String badgeId) {
        synchronized (store) {
            for (Map<String, Object> item : store.streamItems)
                if (badgeId.equals(item.get("BadgeId")) && p.id.equals(item.get("PersonId"))) return item;
        }
        for (String[] b : BADGES) {
            if (!b[0].equals(badgeId) || b[4].equals("2")) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Id", b[0]);
            item.put("Type", 7);
            item.put("Date", Store.now());
            item.put("Description", b[2]);
            item.put("BadgeTagline", b[2]);
            item.put("BadgeDescription", b[3]);
            item.put("BadgeId", b[0]);
            item.put("ImageUrl", pictureUrl(store, b[0]));
            return item;
        }
        return null;
    }

    static List<Object> earned(Store store, Store.Person p) {
        List<Object> out = new ArrayList<>();
        store.earnedBadges.getOrDefault(p.id, Map.of()).forEach((id, date) ->
                out.add(Map.of("BadgeId", id, "PersonId", p.id, "DateEarned", date)));
        return out;
    }

    /** The person's earned badges, as models/ProfileModel reads them. */
    static void profileBadges(Store store, Store.Person p, Map<String, Object> profile) {
        Map<String, String> earned = store.earnedBadges.getOrDefault(p.id, Map.of());
        profile.put("BadgeCount", earned.size());
        profile.put("EarnedBadgeIds", earned.keySet());
    }

    /** Records each badge the person's activities now earn, with an item in the stream. */
    static void earnBadges(Store store, Store.Person p) {
        List<Store.Activity> acts = live(store, p.id);
        Map<String, String> earned = store.earnedBadges.computeIfAbsent(p.id, k -> new LinkedHashMap<>());
        for (String[] b : BADGES) {
            int amount = Integer.parseInt(b[6]);
            boolean met = false;
            switch (b[5]) {
                case "count": met = acts.size() >= amount; break;
                case "points": met = sum(acts, null, a -> points(a)) >= amount; break;
                case "daySteps":
                    for (Store.Activity a : acts) met |= a.steps >= amount;
                    break;
                case "before":
                    for (Store.Activity a : acts) met |= a.durationMs > 0 && a.when.getHour() < amount;
                    break;
            }
            if (!met || earned.containsKey(b[0])) continue;
            Map<String, Object> item = store.addStreamItem(store.newId(), 7, p.id, LocalDateTime.now());
            earned.put(b[0], String.valueOf(item.get("Date")));
            item.put("StreamItemId", item.get("Id"));
            item.put("PersonName", p.name);
            item.put("AvatarUrl", p.pictureUri);
            item.put("Description", b[2]);
            item.put("BadgeTagline", b[2]);
            item.put("BadgeDescription", b[3]);
            item.put("BadgeId", b[0]);
            item.put("ImageUrl", pictureUrl(store, b[0]));
            item.put("BadgeCount", earned.size());
            item.put("LikeCount", 0);
            item.put("CommentCount", 0);
        }
    }

    // ---- leaderboard ----

    /**
     * Ranks people by the aggregate (1 points, 2 active days, 3 steps, 4 to 6 meters walked, run
     * and biked) over the period (12 the last 7 days, 17 the last month, 0 since the start of my
     * team challenge): the people of my team in that challenge (Grouping 2), of the challenge
     * (Period 0), of my employer (Type 2), else me and the people I follow. An employer's board
     * prompts to verify an employer membership not yet verified.
     */
    static Map<String, Object> leaderboard(Store store, Call c) {
        Store.Person me = c.me();
        String type = c.need("Type");
        String period = c.param("Period") != null ? c.param("Period") : c.need("TrailingDays");
        String grouping = c.need("Grouping");
        int aggregate = Integer.parseInt(c.need("AggregateType"));
        Store.ChallengeEvent challenge = challenge(store, me);
        List<String> ids = new ArrayList<>();
        if ("2".equals(grouping) || "0".equals(period)) {
            if (challenge != null && "2".equals(grouping))
                ids.addAll(challenge.teams.containsKey(me.id) ? GoalEndpoints.teamMembers(challenge, challenge.teams.get(me.id)) : List.of());
            else if (challenge != null) ids.addAll(GoalEndpoints.members(challenge));
        } else if ("2".equals(type)) {
            Store.Membership mine = me.memberships.get(1);
            for (Store.Person p : store.persons.values())
                if (mine != null && mine.partner != null && p.memberships.containsKey(1) && p.memberships.get(1).partner == mine.partner)
                    ids.add(p.id);
        } else {
            ids.add(me.id);
            ids.addAll(me.following);
        }
        List<Map<String, Object>> records = new ArrayList<>();
        for (String id : ids) {
            Store.Person p = store.persons.get(id);
            if (p == null) continue;
            LocalDate from = "0".equals(period) ? challenge.start.toLocalDate() : periodStart(period);
            List<Store.Activity> acts = between(store, p.id, from, LocalDate.now());
            double value;
            switch (aggregate) {
                case 2:
                    value = 0;
                    for (LocalDate d = from; !d.isAfter(LocalDate.now()); d = d.plusDays(1))
                        if (activeOn(store, p.id, d)) value++;
                    break;
                case 3: value = sum(acts, null, a -> a.steps); break;
                case 4: value = sum(acts, "Walking", a -> a.distanceMeters); break;
                case 5: value = sum(acts, "Running", a -> a.distanceMeters); break;
                case 6: value = sum(acts, "Cycling", a -> a.distanceMeters); break;
                default: value = sum(acts, null, a -> points(a));
            }
            Map<String, Object> r = GoalEndpoints.record(me, p, value);
            r.put("AggregateAvg", value);
            records.add(r);
        }
        GoalEndpoints.rank(records, "Aggregate");
        int position = 0;
        for (Map<String, Object> r : records)
            if (r.get("IsMe").equals(true)) position = (Integer) r.get("Position");
        int top = c.param("topRecords") == null ? 3 : Integer.parseInt(c.param("topRecords"));
        int sliding = c.param("slidingRecords") == null ? records.size() : Integer.parseInt(c.param("slidingRecords"));
        int from = Math.max(0, Math.min(position - 1 - sliding / 2, records.size() - sliding));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("PersonId", me.id);
        json.put("TrailingDays", "12".equals(period) ? 7 : 30);
        json.put("Type", Integer.parseInt(type));
        json.put("Grouping", Integer.parseInt(grouping));
        json.put("AggregateType", aggregate);
        json.put("PromptVerifyEmployer", "2".equals(type) && !MembershipEndpoints.verifiedEmployee(me));
        json.put("Count", records.size());
        json.put("Position", position);
        json.put("Rank", position == 0 ? 0 : records.get(position - 1).get("Rank"));
        json.put("Records", records.subList(from, Math.min(records.size(), from + sliding)));
        json.put("TopRecords", records.subList(0, Math.min(top, records.size())));
        return json;
    }

    /** The team challenge (the mechanic GoalEndpoints names) the person is a member of, or null. */
    static Store.ChallengeEvent challenge(Store store, Store.Person p) {
        for (Store.ChallengeEvent e : store.challengeEvents.values())
            if (GoalEndpoints.TEAM_CHALLENGE_MECHANIC.equals(GoalEndpoints.goal(store, e.goalId).mechanicId) && GoalEndpoints.members(e).contains(p.id))
                return e;
        return null;
    }
}
