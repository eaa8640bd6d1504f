/*
 * Runs goal plan jobs end to end on a tall screen. Each test seeds goals, plan steps, challenge
 * events, memberships and invites into the store, often through the GoalEndpoints helpers, then
 * signs in, opens the Goals tab and taps through the screens. The checks read the visible texts as
 * well as the store's roles, teams, step statuses, invites and stream items. Some tests also call
 * the server directly to inspect its JSON or errors. walkGoal builds the shared three-step plan,
 * activity posts scored stream items for the leaderboards, and timerThreads spots the invite
 * search's timer.
 */
package org.veltevo.veltevo2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.server.ApiServer;
import org.veltevo.veltevo2.server.GoalEndpoints;
import org.veltevo.veltevo2.server.Store;

/** A tall screen, so that the lists show all their rows. */
@Config(qualifiers = "w360dp-h1400dp")
public class GoalJobsTest extends AppTestBase {

    @Test
    public void myGoalsListJoinedPlansWithProgressAndInvites() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Ray", "bob@example.com", "pw");
        Store.ChallengeEvent walk = store.addChallengeEvent(walkGoal(), ann);
        // Role 3 is the role a joined member gets in these tests, while the cheer squad test
        // expects 1.
        GoalEndpoints.join(store, walk, ann, 3);
        store.memberSteps.values().iterator().next().status = 21;
        Store.ChallengeEvent run = store.addChallengeEvent(store.addGoal("Couch to 5K", 3), bob);
        GoalEndpoints.join(store, run, bob, 3);
        // Being invited to the other person's plan puts it under the cheering heading with an
        // "Invited by" line.
        GoalEndpoints.invite(store, run, bob, ann, 3);
        // A 4-week plan begun five weeks ago, and one that begins in three days.
        Store.ChallengeEvent spring = store.addChallengeEvent(store.addGoal("Spring walks", 3), ann);
        spring.start = spring.start.minusWeeks(5);
        GoalEndpoints.join(store, spring, ann, 3);
        Store.ChallengeEvent summer = store.addChallengeEvent(store.addGoal("Summer walks", 3), ann);
        summer.start = summer.start.plusDays(3);
        GoalEndpoints.join(store, summer, ann, 3);

        openGoals(ann);
        // Plans made with addGoal alone have no steps, so they show "0 of 0 steps done". The
        // future plan's line uses the local date of its moved start.
        assertShows("Walk to work", "Week 1 of 4 • 1 of 3 steps done", "Plans I'm Cheering", "Couch to 5K",
                "Invited by Bob Ray • Week 1 of 4", "Spring walks", "Ended • 0 of 0 steps done",
                "Starts " + summer.start.toLocalDate() + " • 0 of 0 steps done");
        List<Object> flags = new ArrayList<>();
        for (Store.ChallengeEvent e : List.of(spring, summer, walk)) {
            // Each event's membership JSON is fetched from the server as the person, and the three
            // flags are kept side by side for comparison.
            Map<?, ?> json = (Map<?, ?>) host.server.call(ann, "POST", "v2/challengemembers", null, "challengeEventId", e.id);
            flags.add(List.of(json.get("IsLive"), json.get("IsActive"), json.get("IsInChallengePhase")));
        }
        // The ended plan has all three flags false. The plan that has not begun is active but
        // neither live nor in its challenge phase, and the running walk plan has all three true.
        assertEquals("[[false, false, false], [false, true, false], [true, true, true]]", flags.toString());
    }

    @Test
    public void chooseAnOpenGoalAndJoinIt() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person cy = store.addPerson("Cy Dee", "cy@example.com", "pw");
        Store.Goal spring = store.addGoal("Spring Step Challenge", 1);
        spring.infos.add("Open to all");
        // With no owner passed and open set, the event is offered under Available. One other
        // person joins first, so after joining the plan shows "2 participants".
        Store.ChallengeEvent e = store.addChallengeEvent(spring, null);
        e.open = true;
        GoalEndpoints.join(store, e, cy, 3);

        openGoals(ann);
        tapText("Available");
        tapText("Spring Step Challenge");
        assertShows("Plan Preview", "Spring Step Challenge");
        tapText("Start This Plan");
        assertEquals(Integer.valueOf(3), e.roles.get(ann.id));
        assertShows("Spring Step Challenge", "MY TEAM - 1 TEAMMATE", "2 participants");
    }

    @Test
    public void previewAPlanAndStartIt() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        // The goal is never joined or made into an event. Starting it creates the store's only
        // challenge event, which is why the first value read on the next lines is the new one.
        Store.Goal walk = walkGoal();

        openGoals(ann);
        tapText("Available");
        tapText("Walk to work");
        assertShows("Swap the car for your feet.", "0 participants", "WEEK 1 • GET GOING", "Pack your walking shoes");
        tapText("Start This Plan");
        Store.ChallengeEvent e = store.challengeEvents.values().iterator().next();
        assertEquals(walk.id, e.goalId);
        assertEquals(Integer.valueOf(3), e.roles.get(ann.id));
        assertShows("Walk to work", "UP NEXT", "Pack your walking shoes", "I did it", "Log it");
    }

    @Test
    public void makeYourOwnPlan() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Goal mine = store.addGoal("My walking plan", 3);
        // The activity name is the option tapped in the make-your-own flow, and Duration is the
        // data point then asked for.
        mine.madlibActivityTypeId = "3940649673949202";
        mine.madlibActivityName = "Walking";
        mine.madlibVerbPast = "Walked";
        mine.madlibDataPoints.add("Duration");
        Store.PlanGroup week = mine.group("Week 1", "Find your pace");
        week.step("m1", "Walk", null, 1);
        week.step("m2", "Walk again", null, 1);

        openGoals(ann);
        tapText("Make your own plan");
        tapText("Walking");
        // Zero hours and 45 minutes are stored on the event as "0h 45m" and shown on the step as
        // "45 min".
        pickDuration(screen().findViewById(R.id.lblDuration), 0, 45);
        tapText("Start");
        Store.ChallengeEvent e = store.challengeEvents.values().iterator().next();
        assertEquals(mine.id, e.goalId);
        assertEquals("0h 45m", e.madlib.get("Duration"));
        assertShows("My walking plan", "WEEK 1 • FIND YOUR PACE", "Walk", "45 min", "Walk again");
    }

    @Test
    public void goalPageMarksStepsAndTakesAStatusUpdate() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Ray", "bob@example.com", "pw");
        Store.ChallengeEvent e = store.addChallengeEvent(walkGoal(), ann);
        GoalEndpoints.join(store, e, ann, 3);

        openGoals(ann);
        tapText("Walk to work");
        assertShows("Walk to work", "WEEK 1 • GET GOING", "UP NEXT", "Pack your walking shoes");
        // Marking the first step done and skipping the next gives statuses 21 and 22 and leaves
        // the third at 0. The skipped step then offers Unskip.
        tapText("I did it");
        tapText("Skip it");
        assertShows("Unskip");
        assertEquals("[21, 22, 0]", statuses(e, ann));
        // Marking the step done leaves no CompletedActivity in the event's goal steps module.
        assertFalse(String.valueOf(host.server.call(ann, "GET", "v2/challengeevents/" + e.id, null, "module", "goals/goalplansteps"))
                .contains("CompletedActivity"));

        tapText("Teammates");
        assertShows("MY TEAM - 1 TEAMMATE");
        tapText("Write a comment…");
        type(R.id.status_write_post, "Walked in the rain & wind!");
        tap(R.id.status_post_pre);
        Map<String, Object> update = store.streamItems.get(store.streamItems.size() - 1);
        assertEquals(e.id, update.get("GroupingId"));
        // The store keeps the ampersand escaped as &amp;, while the goal page shows it plain.
        assertEquals("Walked in the rain &amp; wind!", update.get("Description"));
        assertEquals(ModalActivity.class, screen().getClass());
        assertShows("Walk to work", "Walked in the rain & wind!");
        // Not for those outside the goal.
        assertEquals("Not a member", assertThrows(ApiServer.HttpError.class, () -> host.server.call(bob, "POST",
                "v2/statusupdates", "{\"Message\":\"Hi\",\"GroupingId\":\"" + e.id + "\"}")).getMessage());
    }

    @Test
    public void goalSettingsLeaveTheGoal() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Ray", "bob@example.com", "pw");
        Store.ChallengeEvent e = store.addChallengeEvent(walkGoal(), ann);
        GoalEndpoints.join(store, e, ann, 3);
        GoalEndpoints.invite(store, e, ann, bob, 3);

        openGoals(ann);
        tapText("Walk to work");
        tap(R.id.goal_options);
        assertShows("Plan Options", "Leave this goal", "Invite teammates", "Bob Ray (invited)");
        tapText("Leave this goal");
        tapInDialog(R.id.positive);
        // Leaving removes the person's role entirely, so the lookup gives null. The app returns to
        // the main screen with the empty plans text.
        assertEquals(null, e.roles.get(ann.id));
        assertEquals(MainActivity.class, screen().getClass());
        assertShows("You haven't joined any plans yet.");
    }

    @Test
    public void inviteATeammate() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Ray", "bob@example.com", "pw");
        Store.Person carl = store.addPerson("Carl Diaz", "carl@example.com", "pw");
        // Only the followed person is suggested before a search, and the third person can only be
        // found by typing a name.
        ann.following.add(bob.id);
        Store.ChallengeEvent e = store.addChallengeEvent(walkGoal(), ann);
        GoalEndpoints.join(store, e, ann, 3);

        openGoals(ann);
        tapText("Walk to work");
        tapText("Teammates");
        tapText("Invite teammates");
        assertShows("Invite Teammates", "Bob Ray");
        assertFalse(screenTexts().contains("Carl Diaz"));
        // Anyone can be found by name; the search box looks for new text every 2 seconds.
        Set<Thread> before = timerThreads();
        type(R.id.goal_invite_search, "carl");
        // Comparing the sets of timer threads before and after typing isolates the one timer the
        // search box starts.
        Set<Thread> searchTimer = timerThreads();
        searchTimer.removeAll(before);
        assertEquals(1, searchTimer.size());
        // Sleeping 2.5 s covers more than one 2 s tick, so at least one search has run before
        // settling.
        Thread.sleep(2500);
        host.settle();
        assertFalse(screenTexts().contains("Bob Ray"));
        tapText("Carl Diaz");
        assertShows("Invited");
        Store.ChallengeInvite invite = store.challengeInvites.values().iterator().next();
        assertEquals(carl.id, invite.invitedId);
        assertEquals(e.id, invite.eventId);

        // Once the screen is gone (the app's task ends), so is the search box's timer.
        host.close();
        // Each timer thread gets up to 5 s to end after the host closes, and any thread still
        // alive fails the test.
        for (Thread t : searchTimer) t.join(5000);
        assertFalse(searchTimer.stream().anyMatch(Thread::isAlive));
    }

    /**
     * Takes a snapshot of the live threads whose names start with "Timer-", the default name
     * java.util.Timer gives its thread. Threads started later are not in it.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) timers.add(t);
        return timers;
    }

    @Test
    public void invitedPersonAcceptsOneInviteAndDeclinesAnother() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Ray", "bob@example.com", "pw");
        Store.ChallengeEvent walk = store.addChallengeEvent(walkGoal(), ann);
        GoalEndpoints.join(store, walk, ann, 3);
        GoalEndpoints.invite(store, walk, ann, bob, 3);
        Store.ChallengeEvent run = store.addChallengeEvent(store.addGoal("Couch to 5K", 3), ann);
        GoalEndpoints.join(store, run, ann, 3);
        GoalEndpoints.invite(store, run, ann, bob, 3);

        openGoals(bob);
        tapText("Walk to work");
        assertShows("You have been invited to this goal.");
        // The invite stays above the tabs whichever tab is open.
        tapText("Teammates");
        assertShows("You have been invited to this goal.");
        tapText("Accept");
        assertEquals(Integer.valueOf(3), walk.roles.get(bob.id));
        screen().onBackPressed();
        host.settle();
        tapText("Couch to 5K");
        // Declining the second invite leaves no invites at all, because the accepted one is gone
        // too. It also leaves no role, so only the accepted plan shows, at "0 of 3 steps done".
        tapText("Decline");
        assertTrue(store.challengeInvites.isEmpty());
        assertEquals(null, run.roles.get(bob.id));
        assertShows("Walk to work", "Week 1 of 4 • 0 of 3 steps done");
    }

    @Test
    public void goalLeaderboardRanksTeammatesByTheirActivities() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Ray", "bob@example.com", "pw");
        Store.ChallengeEvent e = store.addChallengeEvent(store.addGoal("Spring Step Challenge", 1), null);
        e.open = true;
        ann.following.add(bob.id);
        GoalEndpoints.join(store, e, ann, 3);
        GoalEndpoints.join(store, e, bob, 3);
        activity(ann, 25);
        activity(bob, 40);

        openGoals(ann);
        tapText("Spring Step Challenge");
        tapText("View Leaderboard");
        // Ranking is by points, so 40 above 25 gives 1st and 2nd.
        assertShows("Bob Ray", "40 points", "1st", "Ann Lee", "25 points", "2nd");
    }

    @Test
    public void joinATeamOfTheChallenge() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Ray", "bob@example.com", "pw");
        Store.Goal move = store.addGoal("Move It!", 4);
        move.teams.add("Red Rockets");
        move.teams.add("Blue Jays");
        Store.ChallengeEvent e = store.addChallengeEvent(move, null);
        e.open = true;
        GoalEndpoints.join(store, e, bob, 3);
        // The team is set directly on the event's team map. With one member posting 30 points,
        // Blue Jays show "30 points / person".
        e.teams.put(bob.id, "Blue Jays");
        activity(bob, 30);

        openGoals(ann);
        tapText("Move It!");
        // Opening an open event joins it with role 3 at once, before any team is picked.
        assertEquals(Integer.valueOf(3), e.roles.get(ann.id));
        tapText("Join a Team");
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("Pick your team", "Red Rockets", "Blue Jays")));
        ListView teams = (ListView) frontDialog().findViewById(R.id.list);
        // The first row is the first team added to the goal, which is the team the next assert
        // expects.
        tap(teams.getChildAt(0).findViewById(R.id.join));
        assertEquals("Red Rockets", e.teams.get(ann.id));
        assertShows("Week 1 team standings", "Blue Jays", "30 points / person", "Red Rockets", "0 points");
    }

    @Test
    public void joinTheCheerSquadOfAnInvite() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Ray", "bob@example.com", "pw");
        Store.ChallengeEvent e = store.addChallengeEvent(walkGoal(), bob);
        GoalEndpoints.join(store, e, bob, 3);
        GoalEndpoints.invite(store, e, bob, ann, 3);

        openGoals(ann);
        tapText("Walk to work");
        tapText("Join Cheer Squad");
        assertEquals(Integer.valueOf(1), e.roles.get(ann.id));
        screen().onBackPressed();
        host.settle();
        assertShows("Plans I'm Cheering", "Walk to work", "Week 1 of 4 • 4 weeks");
    }

    /** An activity the person logged today, as it stands in the stream. */
    private void activity(Store.Person p, int points) {
        // Posts a type 1 stream item dated Store.now() that carries the person's name and the
        // points the leaderboards rank by.
        post(p, 1, Store.now(), "PersonName", p.name, "Points", points);
    }

    /**
     * Collects the status of each of this person's member steps in this event, in the store map's
     * iteration order, as a string such as "[21, 22, 0]" for direct comparison.
     */
    private String statuses(Store.ChallengeEvent e, Store.Person p) {
        List<Integer> out = new ArrayList<>();
        for (Store.MemberStep m : store.memberSteps.values())
            if (m.eventId.equals(e.id) && m.personId.equals(p.id)) out.add(m.status);
        return out.toString();
    }

    /**
     * Builds a Week 1 plan of three steps: a packing step with no activity type, then two 30 min
     * walking steps that carry one.
     */
    private Store.Goal walkGoal() {
        Store.Goal g = store.addGoal("Walk to work", 3);
        g.description = "Swap the car for your feet.";
        g.infos.add("4 weeks");
        Store.PlanGroup week = g.group("Week 1", "Get going");
        week.step("w1", "Pack your walking shoes", null, 2);
        week.step("w2", "Walk to work", "30 min", 1).activityTypeId = "3940649673949202";
        week.step("w3", "Walk home", "30 min", 1).activityTypeId = "3940649673949202";
        return g;
    }

    private void assertShows(String... texts) {
        // Re-reads screenTexts for each text, so a failure message lists what the screen showed at
        // that point.
        for (String t : texts) assertTrue(t + " in " + screenTexts(), screenTexts().contains(t));
    }

    @Test
    public void specialChallengeOpensFromTheMoreMenuSignedIn() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.ChallengeEvent e = store.addChallengeEvent(store.addGoal("Move It!", 4), null);
        // The special challenge id on the person adds a More menu entry named after the event's
        // goal. The entry opens the browser at the challenge URL with a one-time token for the
        // person.
        ann.specialChallengeId = e.id;
        launchSignedIn(ann);
        openFromMore("Move It!");
        String url = host.outside.getDataString();
        assertEquals("https://app.example/challenge/" + e.id + "?_at=", url.substring(0, url.indexOf('=') + 1));
        assertEquals(ann.id, store.oneTimeTokens.get(url.substring(url.indexOf('=') + 1)));
    }

    /** Signed in as the person, on the Goals tab. */
    private void openGoals(Store.Person p) {
        launchSignedIn(p);
        tap(R.id.nav_goals);
    }



}
