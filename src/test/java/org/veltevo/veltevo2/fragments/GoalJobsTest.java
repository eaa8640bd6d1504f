package org.veltevo.veltevo2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.server.GoalEndpoints;
import org.veltevo.veltevo2.server.Store;

/** A tall screen, so that the lists show all their rows. */
@Config(qualifiers = "w360dp-h1400dp")
public class GoalJobsTest extends AppTestBase {

    @Test
    public void myGoalsListJoinedPlansWithProgressAndInvites() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Ray", "bob@example.com", "pw");
        Store.ChallengeEvent walk = store.addChallengeEvent(walkGoal(), ann);
        GoalEndpoints.join(store, walk, ann, 3);
        store.memberSteps.values().iterator().next().status = 21;
        Store.ChallengeEvent run = store.addChallengeEvent(store.addGoal("Couch to 5K", 3), bob);
        GoalEndpoints.join(store, run, bob, 3);
        GoalEndpoints.invite(store, run, bob, ann, 3);

        start(ann);
        tap(R.id.nav_goals);
        assertShows("Walk to work", "Week 1 of 4 • 1 of 3 steps done", "Plans I'm Cheering", "Couch to 5K",
                "Invited by Bob Ray • Week 1 of 4");
    }

    @Test
    public void chooseAnOpenGoalAndJoinIt() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person cy = store.addPerson("Cy Dee", "cy@example.com", "pw");
        Store.Goal spring = store.addGoal("Spring Step Challenge", 1);
        spring.infos.add("Open to all");
        Store.ChallengeEvent e = store.addChallengeEvent(spring, null);
        e.open = true;
        GoalEndpoints.join(store, e, cy, 3);

        start(ann);
        tap(R.id.nav_goals);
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
        Store.Goal walk = walkGoal();

        start(ann);
        tap(R.id.nav_goals);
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
    public void goalPageMarksStepsAndTakesAStatusUpdate() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.ChallengeEvent e = store.addChallengeEvent(walkGoal(), ann);
        GoalEndpoints.join(store, e, ann, 3);

        start(ann);
        tap(R.id.nav_goals);
        tapText("Walk to work");
        assertShows("Walk to work", "WEEK 1 • GET GOING", "UP NEXT", "Pack your walking shoes");
        tapText("I did it");
        tapText("Skip it");
        assertShows("Unskip");
        assertEquals("[21, 22, 0]", statuses(e, ann));

        tapText("Teammates");
        assertShows("MY TEAM - 1 TEAMMATE");
        tapText("Write a comment…");
        type(R.id.status_write_post, "Walked in the rain!");
        tap(R.id.status_post_pre);
        Object update = store.streamItems.get(store.streamItems.size() - 1);
        assertTrue(update.toString(), update.toString().contains("GroupingId=" + e.id));
        assertEquals(ModalActivity.class, screen().getClass());
        assertShows("Walk to work", "Walked in the rain!");
    }

    private String statuses(Store.ChallengeEvent e, Store.Person p) {
        java.util.List<Integer> out = new java.util.ArrayList<>();
        for (Store.MemberStep m : store.memberSteps.values())
            if (m.eventId.equals(e.id) && m.personId.equals(p.id)) out.add(m.status);
        return out.toString();
    }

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
        for (String t : texts) assertTrue(t + " in " + screenTexts(), screenTexts().contains(t));
    }

    private void start(Store.Person p) {
        host.signIn(p);
        host.launch(null);
    }



}
