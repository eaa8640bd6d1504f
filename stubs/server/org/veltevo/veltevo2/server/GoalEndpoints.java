/*
 * Part of the stand-in API server (see ApiServer): goals and challenges. Goals (with their plans,
 * set up by an admin through the Store), the events people run them in, members, cheer squads,
 * teams and invites, each member's plan steps, and the goal pages' modules (header, participants,
 * plan, stream, leaderboards, team picker, podium), with progress and standings computed from the
 * members' activities in Store.streamItems and their plan steps.
 */
package org.veltevo.veltevo2.server;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoalEndpoints {

    /** The mechanic of the weekly team challenge, as the app asks for it. */
    public static final String TEAM_CHALLENGE_MECHANIC = "2814749767106565";
    static final int MEMBER = 3, CHEER = 1, DONE = 21, SKIPPED = 22;
    static final int PAGE = 10;

    static void register(ApiServer s) {
        Store store = s.store;

        s.on("GET", "v2/challengeevents/joined", true, c -> {
            List<Object> out = new ArrayList<>();
            Store.Person me = c.me();
            for (Store.ChallengeEvent e : store.challengeEvents.values())
                if (e.roles.containsKey(me.id) || invite(store, e, me) != null) out.add(descriptor(store, e, me));
            return out;
        });
        s.on("GET", "v2/challengeevents/available", true, c -> {
            List<Object> out = new ArrayList<>();
            Store.Person me = c.me();
            String sponsor = c.param("sponsorId");
            for (Store.Goal g : store.goals.values()) {
                if (!g.canSelect || g.madlibActivityTypeId != null || (sponsor != null && !sponsor.equals(g.sponsorId))) continue;
                boolean mine = false;
                for (Store.ChallengeEvent e : store.challengeEvents.values())
                    mine |= e.goalId.equals(g.id) && e.roles.containsKey(me.id);
                if (mine) continue;
                boolean open = false;
                for (Store.ChallengeEvent e : store.challengeEvents.values())
                    if (e.goalId.equals(g.id) && e.open) {
                        open = true;
                        out.add(descriptor(store, e, me));
                    }
                if (!open) out.add(goalDescriptor(store, g));
            }
            return out;
        });
        s.on("GET", "v2/challengeevents", true, c -> {
            String mechanic = c.need("challengeMechanicId");
            boolean exists = false;
            for (Store.ChallengeEvent e : store.challengeEvents.values())
                exists |= mechanic.equals(goal(store, e.goalId).mechanicId) && (e.open || e.roles.containsKey(c.me().id));
            return Map.of("Exists", exists);
        });
        s.on("POST", "v2/challengeevents", true, c -> {
            Map<String, Object> json = c.json();
            Store.Person me = c.me();
            Store.Goal g = goal(store, String.valueOf(json.get("GoalId")));
            if (json.containsKey("ActivityTypeId")) {
                // A madlib: the values picked for the goal, used by the event created next.
                store.madlibChoices.put(me.id, json);
                return null;
            }
            if (!g.canSelect) throw new ApiServer.HttpError(400, "This goal can't be started");
            Store.ChallengeEvent e = store.addChallengeEvent(g, me);
            if (g.madlibActivityTypeId != null) e.madlib = store.madlibChoices.remove(me.id);
            join(store, e, me, MEMBER);
            return event(store, e);
        });
        s.on("GET", "v2/challengeevents/*", true, c -> module(store, c, event(store, c.arg(0))));

        s.on("GET", "v2/challengegoals", true, c -> {
            List<Object> out = new ArrayList<>();
            for (Store.Goal g : store.goals.values()) {
                if (!c.need("challengeMechanicId").equals(g.mechanicId)) continue;
                Map<String, Object> json = goalJson(store, g);
                json.put("Instructions", String.join(" | ", g.infos));
                out.add(json);
            }
            return out;
        });
        s.on("GET", "v2/challengegoals/plans", true, c -> {
            List<Object> out = new ArrayList<>();
            for (Store.Goal g : store.goals.values())
                if (g.madlibActivityTypeId == null) out.add(goalJson(store, g));
            return out;
        });
        s.on("GET", "v2/challengegoals/madlibs", true, c -> {
            List<Object> out = new ArrayList<>();
            for (Store.Goal g : store.goals.values()) {
                if (g.madlibActivityTypeId == null || !g.canSelect) continue;
                Map<String, Object> type = new LinkedHashMap<>();
                type.put("ActivityTypeId", g.madlibActivityTypeId);
                type.put("DisplayName", g.madlibActivityName);
                type.put("VerbPast", g.madlibVerbPast);
                type.put("GoalId", g.id);
                List<Object> points = new ArrayList<>();
                for (String p : g.madlibDataPoints) points.add(Map.of("Type", p));
                type.put("DataPoints", points);
                out.add(type);
            }
            return out;
        });
        s.on("GET", "v2/challengegoals/*/plansteps", true, c -> {
            Store.Goal g = goal(store, c.arg(0));
            return plan(store, g, null, null);
        });
        s.on("PUT", "v2/challengegoals/plansteps/*", true, c -> {
            Store.MemberStep step = memberStep(store, c);
            step.status = c.param("status") == null ? 0 : Integer.parseInt(c.param("status"));
            return null;
        });
        s.on("DELETE", "v2/challengegoals/plansteps/*", true, c -> {
            memberStep(store, c).status = SKIPPED;
            return null;
        });

        s.on("POST", "v2/challengemembers", true, c -> {
            Store.Person me = c.me();
            if (c.param("challengeEventId") != null) {
                Store.ChallengeEvent e = event(store, c.param("challengeEventId"));
                if (!e.open && invite(store, e, me) == null && !e.roles.containsKey(me.id))
                    throw new ApiServer.HttpError(403, "This plan is by invitation");
                join(store, e, me, MEMBER);
                return event(store, e);
            }
            Map<String, Object> json = c.json();
            Store.ChallengeEvent e = event(store, String.valueOf(json.get("ChallengeEventId")));
            Store.Person invited = AccountEndpoints.person(store, String.valueOf(json.get("InvitedPersonId")));
            if (!Integer.valueOf(MEMBER).equals(e.roles.get(me.id))) throw new ApiServer.HttpError(403, "Only members invite");
            if (e.roles.containsKey(invited.id) || invite(store, e, invited) != null) return null;
            invite(store, e, me, invited, Integer.parseInt(String.valueOf(json.getOrDefault("Role", MEMBER))));
            return null;
        });
        s.on("PUT", "v2/challengemembers", true, c -> {
            Store.Person me = c.me();
            if (c.param("challengeEventId") != null) {
                // A team of the challenge, by name.
                Store.ChallengeEvent e = event(store, c.param("challengeEventId"));
                Store.Goal g = goal(store, e.goalId);
                String team = c.need("GroupName");
                if (!g.teams.contains(team)) throw new ApiServer.HttpError(404, "No such team");
                if (teamMembers(e, team).size() >= g.teamSize) throw new ApiServer.HttpError(409, "This team is full");
                if (!e.roles.containsKey(me.id) && !e.open) throw new ApiServer.HttpError(403, "This plan is by invitation");
                join(store, e, me, MEMBER);
                e.teams.put(me.id, team);
                return null;
            }
            Map<String, Object> json = c.json();
            Store.ChallengeInvite i = store.challengeInvites.get(String.valueOf(json.get("ChallengeEventInviteId")));
            if (i == null || !i.invitedId.equals(me.id)) throw new ApiServer.HttpError(404, "No such invite");
            Object role = json.get("Role");
            join(store, event(store, i.eventId), me, role == null ? i.role : Integer.parseInt(String.valueOf(role)));
            return null;
        });
        s.on("DELETE", "v2/challengemembers", true, c -> {
            Store.Person me = c.me();
            if (c.param("challengeEventInviteId") != null) {
                Store.ChallengeInvite i = store.challengeInvites.get(c.param("challengeEventInviteId"));
                if (i == null || !i.invitedId.equals(me.id)) throw new ApiServer.HttpError(404, "No such invite");
                store.challengeInvites.remove(i.id);
                return null;
            }
            Store.ChallengeEvent e = event(store, c.need("challengeEventId"));
            if (e.roles.remove(me.id) == null) throw new ApiServer.HttpError(404, "Not a member");
            e.teams.remove(me.id);
            store.memberSteps.values().removeIf(m -> m.eventId.equals(e.id) && m.personId.equals(me.id));
            return null;
        });

        // Invite teammates: everyone else whose name holds the typed text, as the invite list shows them.
        s.on("GET", "v1/friends/search", true, c -> {
            Store.ChallengeEvent e = event(store, c.need("challengeEventId"));
            String term = c.need("searchTerm").toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Store.Person p : store.persons.values())
                if (p != c.me() && p.name.toLowerCase().contains(term)) found.add(inviteRow(store, e, p));
            return found;
        });

        s.on("GET", "v2/challengeeventinvites", true, c -> {
            List<Object> out = new ArrayList<>();
            Store.Person me = c.me();
            String eventId = c.param("challengeEventId");
            for (Store.ChallengeInvite i : store.challengeInvites.values()) {
                boolean wanted = eventId == null ? i.invitedId.equals(me.id) : i.eventId.equals(eventId);
                if (wanted) out.add(inviteJson(store, i));
            }
            return out;
        });
    }

    /** A person as the invite list shows them: 1 not invited, 2 invited, 3 member, 4 cheerer. */
    static Map<String, Object> inviteRow(Store store, Store.ChallengeEvent e, Store.Person p) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("PersonId", p.id);
        f.put("Name", p.name);
        f.put("AvatarLink", p.pictureUri);
        Integer role = e.roles.get(p.id);
        f.put("Status", role != null ? (role == MEMBER ? 3 : 4) : invite(store, e, p) != null ? 2 : 1);
        return f;
    }

    static Store.Goal goal(Store store, String id) {
        return ApiServer.found(store.goals.get(id), "No such goal");
    }

    static Store.ChallengeEvent event(Store store, String id) {
        return ApiServer.found(store.challengeEvents.get(id), "No such event");
    }

    static Store.MemberStep memberStep(Store store, Call c) {
        Store.MemberStep step = store.memberSteps.get(c.arg(0));
        if (step == null || !step.personId.equals(c.me().id)) throw new ApiServer.HttpError(404, "No such step");
        return step;
    }

    static Store.ChallengeInvite invite(Store store, Store.ChallengeEvent e, Store.Person p) {
        for (Store.ChallengeInvite i : store.challengeInvites.values())
            if (i.eventId.equals(e.id) && i.invitedId.equals(p.id)) return i;
        return null;
    }

    /** Keeps an invite from one member of the event to another person, to the role given. */
    public static Store.ChallengeInvite invite(Store store, Store.ChallengeEvent e, Store.Person by, Store.Person invited, int role) {
        Store.ChallengeInvite i = new Store.ChallengeInvite(store.newId());
        i.eventId = e.id;
        i.inviterId = by.id;
        i.invitedId = invited.id;
        i.role = role;
        store.challengeInvites.put(i.id, i);
        return i;
    }

    /** Makes the person a member (with their own plan steps) or cheerer; their invites are used up. */
    public static void join(Store store, Store.ChallengeEvent e, Store.Person p, int role) {
        synchronized (store) {
            Integer had = e.roles.put(p.id, role);
            store.challengeInvites.values().removeIf(i -> i.eventId.equals(e.id) && i.invitedId.equals(p.id));
            if (role != MEMBER || Integer.valueOf(MEMBER).equals(had)) return;
            List<Store.PlanGroup> plan = goal(store, e.goalId).plan;
            for (int g = 0; g < plan.size(); g++)
                for (Store.PlanStep step : plan.get(g).steps) {
                    Store.MemberStep m = new Store.MemberStep(store.newId());
                    m.eventId = e.id;
                    m.personId = p.id;
                    m.step = step;
                    m.group = g;
                    store.memberSteps.put(m.id, m);
                }
        }
    }

    static List<String> members(Store.ChallengeEvent e) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Integer> r : e.roles.entrySet())
            if (r.getValue() == MEMBER) out.add(r.getKey());
        return out;
    }

    static List<String> teamMembers(Store.ChallengeEvent e, String team) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> t : e.teams.entrySet())
            if (t.getValue().equals(team) && Integer.valueOf(MEMBER).equals(e.roles.get(t.getKey()))) out.add(t.getKey());
        return out;
    }

    /**
     * The members one sees with "all" false: one's team in a team challenge, in an open event
     * oneself and the members one follows, otherwise everyone in it.
     */
    static List<String> team(Store store, Store.ChallengeEvent e, Store.Person me) {
        if (e.teams.containsKey(me.id)) return teamMembers(e, e.teams.get(me.id));
        if (!e.open) return members(e);
        List<String> out = new ArrayList<>();
        for (String id : members(e))
            if (id.equals(me.id) || me.following.contains(id)) out.add(id);
        return out;
    }

    /** The week with standings so far: the week today, within the goal's weeks. */
    static int week(Store store, Store.ChallengeEvent e) {
        return Math.max(1, Math.min(goal(store, e.goalId).weeks, weekToday(e)));
    }

    /** The event's week counted from its start: below 1 before it starts, past the goal's weeks once it is over. */
    static int weekToday(Store.ChallengeEvent e) {
        long days = ChronoUnit.DAYS.between(e.start.toLocalDate(), LocalDateTime.now().toLocalDate());
        return (int) Math.floorDiv(days, 7) + 1;
    }

    static boolean over(Store store, Store.ChallengeEvent e) {
        return weekToday(e) > goal(store, e.goalId).weeks;
    }

    /** Where the event stands, as a plan's infos show it: "Starts 2024-06-03", "Week 2 of 4" or "Ended". */
    static String stage(Store store, Store.ChallengeEvent e) {
        if (weekToday(e) < 1) return "Starts " + e.start.toLocalDate();
        return over(store, e) ? "Ended" : "Week " + weekToday(e) + " of " + goal(store, e.goalId).weeks;
    }

    /**
     * How far a member got between two times: plan steps done for a goal with a plan, otherwise
     * the points of the activities they logged.
     */
    static int progress(Store store, Store.ChallengeEvent e, String personId, LocalDateTime from, LocalDateTime to) {
        int total = 0;
        if (goal(store, e.goalId).goalType == 3) {
            for (Store.MemberStep m : store.memberSteps.values())
                if (m.eventId.equals(e.id) && m.personId.equals(personId) && status(store, m) == DONE) total++;
            return total;
        }
        synchronized (store) {
            for (Map<String, Object> item : store.streamItems) {
                Object type = item.get("Type");
                if (!personId.equals(item.get("PersonId")) || !(Integer.valueOf(1).equals(type) || Integer.valueOf(10).equals(type)))
                    continue;
                LocalDateTime when = LocalDateTime.parse(String.valueOf(item.get("Date")), Store.DATE_TIME);
                if (!when.isBefore(from) && when.isBefore(to) && item.get("Points") instanceof Number)
                    total += ((Number) item.get("Points")).intValue();
            }
        }
        return total;
    }

    /** A step's status as marked, or done when the member logged an activity for it. */
    static int status(Store store, Store.MemberStep m) {
        if (m.status != 0) return m.status;
        synchronized (store) {
            for (Map<String, Object> item : store.streamItems)
                if (m.id.equals(item.get("SuggestedPlanStepId")) && m.personId.equals(item.get("PersonId"))) return DONE;
        }
        return 0;
    }

    static int progress(Store store, Store.ChallengeEvent e, String personId) {
        return progress(store, e, personId, e.start, LocalDateTime.now().plusYears(1));
    }

    static String units(Store.Goal g, int n) {
        return g.goalType == 3 ? (n == 1 ? "step" : "steps") : (n == 1 ? "point" : "points");
    }

    /** The event as models/ChallengeEventModel reads it. */
    static Map<String, Object> event(Store store, Store.ChallengeEvent e) {
        Store.Goal g = goal(store, e.goalId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ChallengeEventId", e.id);
        json.put("Id", e.id);
        json.put("Name", g.title);
        json.put("GoalId", g.id);
        json.put("ChallengeMechanicId", g.mechanicId);
        json.put("DateChallengeStartOffset", e.start.format(Store.DATE_TIME));
        json.put("CurrentChallengeWeek", week(store, e));
        json.put("CreatedByPersonId", e.createdBy);
        boolean live = weekToday(e) >= 1 && !over(store, e);
        json.put("IsLive", live);
        json.put("IsActive", !over(store, e));
        json.put("IsInChallengePhase", live);
        return json;
    }

    static List<Object> people(Store store, List<String> ids, Store.Person me) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) {
            Store.Person p = store.persons.get(id);
            if (p == null) continue;
            Map<String, Object> json = PeopleEndpoints.listItem(me, p);
            json.put("Name", p.name);
            json.put("IsFriend", me.following.contains(p.id));
            out.add(json);
        }
        return out;
    }

    /** A joined or open event as models/PlanModels.Descriptor reads it, seen by me. */
    static Map<String, Object> descriptor(Store store, Store.ChallengeEvent e, Store.Person me) {
        Store.Goal g = goal(store, e.goalId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ChallengeEventId", e.id);
        json.put("GoalId", g.id);
        json.put("Title", g.title);
        json.put("PictureLink", g.pictureUrl);
        Store.Person author = e.createdBy == null ? null : store.persons.get(e.createdBy);
        if (author != null) json.put("AvatarLink", author.pictureUri);
        List<String> members = members(e);
        json.put("Participants", people(store, members, me));
        json.put("TotalNumParticipants", members.size());
        json.put("IsParticipating", Integer.valueOf(MEMBER).equals(e.roles.get(me.id)));
        json.put("IsMovetastic", g.goalType == 4);
        json.put("GoalType", g.goalType);
        List<String> infos = new ArrayList<>();
        Store.ChallengeInvite invite = invite(store, e, me);
        if (invite != null) infos.add("Invited by " + store.persons.get(invite.inviterId).name);
        infos.add(stage(store, e));
        if (e.roles.containsKey(me.id) && e.roles.get(me.id) == MEMBER) {
            int done = progress(store, e, me.id);
            if (g.goalType == 3) {
                int steps = 0;
                for (Store.MemberStep m : store.memberSteps.values())
                    if (m.eventId.equals(e.id) && m.personId.equals(me.id)) steps++;
                infos.add(done + " of " + steps + " steps done");
            } else {
                infos.add(done + " " + units(g, done));
            }
        } else if (invite == null) {
            infos.addAll(g.infos);
        }
        json.put("Infos", infos);
        return json;
    }

    /** A goal nobody runs for me yet, to start from its plan (no event: id "0"). */
    static Map<String, Object> goalDescriptor(Store store, Store.Goal g) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ChallengeEventId", "0");
        json.put("GoalId", g.id);
        json.put("Title", g.title);
        json.put("PictureLink", g.pictureUrl);
        json.put("Infos", g.infos);
        json.put("TotalNumParticipants", participants(store, g));
        json.put("IsMovetastic", g.goalType == 4);
        json.put("GoalType", g.goalType);
        return json;
    }

    static int participants(Store store, Store.Goal g) {
        int n = 0;
        for (Store.ChallengeEvent e : store.challengeEvents.values())
            if (e.goalId.equals(g.id)) n += members(e).size();
        return n;
    }

    /** The goal as models/GoalsPlanSelection and GoalSelectionModel.Goals read it. */
    static Map<String, Object> goalJson(Store store, Store.Goal g) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("GoalId", g.id);
        json.put("Title", g.title);
        json.put("Description", g.description);
        json.put("Infos", g.infos);
        json.put("PictureUrl", g.pictureUrl);
        json.put("NumParticipants", participants(store, g));
        json.put("CanSelect", g.canSelect);
        return json;
    }

    static Map<String, Object> inviteJson(Store store, Store.ChallengeInvite i) {
        Store.ChallengeEvent e = event(store, i.eventId);
        Store.Goal g = goal(store, e.goalId);
        Store.Person inviter = store.persons.get(i.inviterId), invited = store.persons.get(i.invitedId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ChallengeEventInviteId", i.id);
        json.put("ChallengeEventId", e.id);
        json.put("GoalId", g.id);
        json.put("GoalTitle", g.title);
        json.put("GoalType", g.goalType);
        json.put("InviterPersonId", inviter.id);
        json.put("InviterPersonName", inviter.name);
        json.put("InviterAvatarLink", inviter.pictureUri);
        json.put("InvitedPersonId", invited.id);
        json.put("InvitedPersonName", invited.name);
        json.put("InvitedAvatarLink", invited.pictureUri);
        return json;
    }

    /**
     * A plan as models/GoalPlan reads it: the goal's own steps (a preview), or with a member the
     * member's steps and their status. A madlib event's steps carry the values picked.
     */
    static Map<String, Object> plan(Store store, Store.Goal g, Store.ChallengeEvent e, Store.Person member) {
        List<Object> groups = new ArrayList<>();
        int current = e == null ? 1 : week(store, e);
        boolean nextGiven = false;
        for (int gi = 0; gi < g.plan.size(); gi++) {
            Store.PlanGroup group = g.plan.get(gi);
            List<Object> steps = new ArrayList<>();
            boolean complete = true;
            for (Store.PlanStep step : group.steps) {
                Store.MemberStep mine = null;
                if (member != null)
                    for (Store.MemberStep m : store.memberSteps.values())
                        if (m.eventId.equals(e.id) && m.personId.equals(member.id) && m.step == step) mine = m;
                int status = mine == null ? 0 : status(store, mine);
                complete &= status == DONE || status == SKIPPED;
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("GoalPlanStepId", mine == null ? step.id : mine.id);
                json.put("Name", step.name);
                json.put("Metric", step.metric != null || e == null || e.madlib == null ? step.metric : madlibMetric(e.madlib));
                json.put("Description", step.description);
                json.put("Type", step.type);
                json.put("Period", gi + 1);
                json.put("Status", status);
                boolean next = mine != null && status == 0 && !nextGiven;
                nextGiven |= next;
                json.put("IsNext", next);
                Map<String, Object> activity = new LinkedHashMap<>();
                activity.put("ActivityTypeId", step.activityTypeId != null ? step.activityTypeId : g.madlibActivityTypeId);
                activity.put("ActivityTypeName", step.activityName != null ? step.activityName : g.madlibActivityName);
                activity.put("ActivityTypeVerbPast", step.activityName != null ? step.activityName : g.madlibVerbPast);
                activity.put("SuggestedPlanStepId", mine == null ? step.id : mine.id);
                activity.put("TotalDuration", step.duration != null || e == null || e.madlib == null ? step.duration : madlibDuration(e.madlib));
                activity.put("TotalDistance", step.distance);
                activity.put("TotalSteps", step.stepCount);
                json.put("DefaultActivity", activity);
                steps.add(json);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("GroupId", gi + 1);
            json.put("Title", group.title);
            json.put("Subtitle", group.subtitle);
            json.put("Description", group.description);
            json.put("IsCurrent", gi + 1 == current);
            json.put("IsComplete", member != null && complete);
            json.put("Steps", steps);
            groups.add(json);
        }
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("ChallengeEventId", e == null ? null : e.id);
        plan.put("StepGroups", groups);
        return plan;
    }

    /** What the person picked, as a step shows it: "30 min", "2.0 mi", "5000 steps". */
    static String madlibMetric(Map<String, Object> madlib) {
        Object duration = madlib.get("Duration"), distance = madlib.get("Distance"), steps = madlib.get("Steps");
        if (steps != null) return steps + " steps";
        if (distance != null) return distance + " " + madlib.getOrDefault("DistanceUnits", "");
        if (duration == null) return null;
        String[] hm = String.valueOf(duration).replaceAll("[hm]", "").split(" ");
        return hm[0].equals("0") ? hm[1] + " min" : duration.toString();
    }

    /** The picked duration ("1h 30m") in milliseconds, as the add-activity screen takes it. */
    static String madlibDuration(Map<String, Object> madlib) {
        Object duration = madlib.get("Duration");
        if (duration == null) return null;
        String[] hm = String.valueOf(duration).replaceAll("[hm]", "").split(" ");
        return String.valueOf((Long.parseLong(hm[0]) * 60 + Long.parseLong(hm[1])) * 60000);
    }

    static Map<String, Object> viewModel(Store store, Store.ChallengeEvent e, Store.Person me, String name, Map<String, Object> model) {
        Store.Goal g = goal(store, e.goalId);
        model.put("ChallengeEventId", Long.parseLong(e.id));
        model.put("Title", model.getOrDefault("Title", g.title));
        model.put("IsVisible", model.getOrDefault("IsVisible", true));
        boolean verified = MembershipEndpoints.verifiedEmployee(me);
        model.put("IsVerified", verified);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("GoalType", g.goalType);
        json.put("CanJoin", !e.roles.containsKey(me.id));
        json.put("CanLeave", e.roles.containsKey(me.id));
        json.put("IsVerified", verified);
        json.put("ViewModels", Map.of(name, model));
        return json;
    }

    /** One module of an event's page (the "module" parameter), seen by me. */
    static Object module(Store store, Call c, Store.ChallengeEvent e) {
        Store.Person me = c.me();
        Store.Goal g = goal(store, e.goalId);
        boolean all = "true".equals(c.param("all"));
        List<String> people = all ? members(e) : team(store, e, me);
        Map<String, Object> m = new LinkedHashMap<>();
        switch (c.need("module").toLowerCase()) {
            case "goals/goalheader": {
                m.put("GoalId", g.id);
                m.put("GroupingId", e.id);
                m.put("PictureUrl", g.pictureUrl);
                m.put("Subtitle", g.description);
                m.put("Infos", g.infos);
                Store.Person author = e.createdBy == null ? null : store.persons.get(e.createdBy);
                if (author != null) {
                    Map<String, Object> a = new LinkedHashMap<>();
                    a.put("PersonId", author.id);
                    a.put("Name", author.name);
                    a.put("AvatarLink", author.pictureUri);
                    a.put("AmIFollowing", me.following.contains(author.id));
                    a.put("IsFollower", author.following.contains(me.id));
                    m.put("Author", a);
                }
                Store.ChallengeInvite invite = invite(store, e, me);
                m.put("ChallengeEventInviteId", invite == null ? null : invite.id);
                m.put("ChallengeStartDate", e.start.format(Store.DATE_TIME));
                m.put("ChallengeMechanicName", g.mechanicName);
                m.put("NumChallengeWeeks", g.weeks);
                m.put("IsActiveParticipant", Integer.valueOf(MEMBER).equals(e.roles.get(me.id)));
                m.put("JoinStatus", e.teams.containsKey(me.id) ? 2 : 1);
                return viewModel(store, e, me, "goalheader", m);
            }
            case "goals/goalparticipants": {
                List<Object> updates = new ArrayList<>();
                for (String id : people) {
                    Store.Person p = store.persons.get(id);
                    Map<String, Object> u = new LinkedHashMap<>();
                    u.put("PersonId", p.id);
                    u.put("PersonName", p.name);
                    u.put("AvatarLink", p.pictureUri);
                    u.put("Value", progress(store, e, p.id));
                    updates.add(u);
                }
                String name = all ? "Everyone" : e.teams.containsKey(me.id) ? e.teams.get(me.id) : "My Team";
                m.put("Title", name + " - " + people.size() + (people.size() == 1 ? " teammate" : " teammates"));
                m.put("TotalParticipants", people.size());
                m.put("LatestUpdates", updates);
                return viewModel(store, e, me, "goalparticipants", m);
            }
            case "goals/goalplansteps":
                m.putAll(plan(store, g, e, e.roles.containsKey(me.id) ? me : null));
                return viewModel(store, e, me, "goalplansteps", m);
            case "goals/activitystream": {
                List<Map<String, Object>> items = new ArrayList<>();
                synchronized (store) {
                    for (Map<String, Object> item : store.streamItems) {
                        Object type = item.get("Type");
                        boolean activity = Integer.valueOf(1).equals(type) || Integer.valueOf(10).equals(type);
                        if (e.id.equals(item.get("GroupingId")) || (activity && people.contains(item.get("PersonId"))
                                && !LocalDateTime.parse(String.valueOf(item.get("Date")), Store.DATE_TIME).isBefore(e.start)))
                            items.add(0, item);
                    }
                }
                String token = c.param("SkipToken");
                int from = token == null || token.equals("init") ? 0 : Math.min(Integer.parseInt(token), items.size());
                int to = Math.min(from + PAGE, items.size());
                Map<String, Object> stream = new LinkedHashMap<>();
                stream.put("StreamItems", new ArrayList<>(items.subList(from, to)));
                stream.put("SkipToken", String.valueOf(to));
                m.put("GroupingId", e.id);
                m.put("ActivityStream", stream);
                return viewModel(store, e, me, "activitystream", m);
            }
            case "goals/goalleaderboard": {
                List<Map<String, Object>> records = new ArrayList<>();
                for (String id : people) records.add(record(me, store.persons.get(id), progress(store, e, id)));
                rank(records, "Aggregate");
                m.put("Title", g.title);
                m.put("Description", (all ? "Everyone" : "My team") + " since " + e.start.toLocalDate());
                m.put("UnitsSingular", units(g, 1));
                m.put("UnitsPlural", units(g, 2));
                m.put("Records", records);
                m.put("TopRecords", records.subList(0, Math.min(3, records.size())));
                return viewModel(store, e, me, "goalleaderboard", m);
            }
            case "goals/invitegoalfriends": {
                List<Object> friends = new ArrayList<>();
                for (Store.Person p : store.persons.values()) {
                    if (p == me || !(me.following.contains(p.id) || p.following.contains(me.id))) continue;
                    friends.add(inviteRow(store, e, p));
                }
                m.put("Friends", friends);
                return viewModel(store, e, me, "INVITEGOALFRIENDS", m);
            }
            case "presetteampicker": {
                List<Object> teams = new ArrayList<>();
                for (String team : g.teams) {
                    List<String> ids = teamMembers(e, team);
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("Name", team);
                    t.put("NumOpenSpots", g.teamSize - ids.size());
                    t.put("Members", people(store, ids, me));
                    teams.add(t);
                }
                m.put("Title", "Pick your team");
                m.put("IsVisible", !g.teams.isEmpty() && !e.teams.containsKey(me.id) && Integer.valueOf(MEMBER).equals(e.roles.get(me.id)));
                m.put("Teams", teams);
                return viewModel(store, e, me, "presetteampicker", m);
            }
            case "podium": {
                List<Object> periods = new ArrayList<>();
                for (int w = week(store, e); w >= 1; w--) {
                    List<Map<String, Object>> standings = standings(store, e, w);
                    List<Object> entries = new ArrayList<>();
                    for (Map<String, Object> r : standings.subList(0, Math.min(5, standings.size())))
                        entries.add(Map.of("Label", r.get("DisplayName"), "Name", r.get("DisplayName"), "Rank", r.get("Rank")));
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("PeriodId", w);
                    p.put("PeriodLabel", "Week " + w);
                    p.put("Title", "Week " + w);
                    p.put("Subtitle", e.start.plusWeeks(w - 1).toLocalDate() + " to " + e.start.plusWeeks(w).toLocalDate().minusDays(1));
                    p.put("PodiumEntries", entries);
                    periods.add(p);
                }
                m.put("JoinStatus", e.teams.containsKey(me.id) ? 2 : 1);
                m.put("Subtitle", "Week " + week(store, e) + " of " + g.weeks);
                m.put("Periods", periods);
                return viewModel(store, e, me, "podium", m);
            }
            case "leaderboard": {
                String period = c.param("leaderboardperiod");
                int w = period == null ? week(store, e) : Integer.parseInt(period);
                List<Map<String, Object>> standings = standings(store, e, w);
                m.put("H1Text", "Week " + w + " team standings");
                m.put("LeaderboardSnapshot", standings.isEmpty() ? null : Map.of("Records", standings));
                return viewModel(store, e, me, "leaderboard", m);
            }
            default:
                throw new ApiServer.HttpError(404, "No such module");
        }
    }

    /** The teams of a challenge ranked by the average points per member in one week. */
    static List<Map<String, Object>> standings(Store store, Store.ChallengeEvent e, int week) {
        List<Map<String, Object>> records = new ArrayList<>();
        LocalDateTime from = e.start.plusWeeks(week - 1), to = e.start.plusWeeks(week);
        for (String team : goal(store, e.goalId).teams) {
            List<String> ids = teamMembers(e, team);
            if (ids.isEmpty()) continue;
            int total = 0;
            for (String id : ids) total += progress(store, e, id, from, to);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("ObjectId", team);
            r.put("ObjectName", team);
            r.put("DisplayName", team);
            r.put("Members", ids.size());
            r.put("Aggregate", total);
            r.put("AggregateAvg", total / ids.size());
            r.put("FormattedAggregateAvg", total / ids.size() + " points");
            records.add(r);
        }
        rank(records, "AggregateAvg");
        return records;
    }

    /** A person's row on a leaderboard, seen by me. */
    static Map<String, Object> record(Store.Person me, Store.Person p, Number aggregate) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ObjectId", p.id);
        r.put("DisplayName", p.name);
        r.put("Avatar", p.pictureUri);
        r.put("Members", 1);
        r.put("Aggregate", aggregate);
        r.put("IsMe", p.id.equals(me.id));
        r.put("IsFriend", me.following.contains(p.id));
        return r;
    }

    /** Sorts by a number, highest first, and numbers the places (equal numbers share a rank). */
    static void rank(List<Map<String, Object>> records, String key) {
        records.sort(Comparator.comparingDouble(r -> -((Number) r.get(key)).doubleValue()));
        for (int i = 0; i < records.size(); i++) {
            boolean tie = i > 0 && records.get(i).get(key).equals(records.get(i - 1).get(key));
            records.get(i).put("Rank", tie ? records.get(i - 1).get("Rank") : i + 1);
            records.get(i).put("Position", i + 1);
        }
    }
}
