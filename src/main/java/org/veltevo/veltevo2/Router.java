/*
 * Maps in-app paths such as "/persons/abc" to Android Intents that open a given activity, usually
 * with a fragment class name and title strings as extras. A static initializer fills an
 * insertion-ordered table from path patterns to Route entries once, when the class loads, and
 * matchRoute scans that table in order, so the first pattern that fits wins. Paths containing ':'
 * are looked up as exact templates. Other paths are compared segment by segment, and each ':name'
 * segment captures the value at that position into the route's variables. The public methods
 * resolve a path to a Route, then turn it into an Intent carrying the captured values under
 * "extra_parameters" and each fixed parameter as a string extra.
 */
package org.veltevo.veltevo2;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.veltevo.veltevo2.activities.ActivityDetailsActivity;
import org.veltevo.veltevo2.activities.AddActivityV2;
import org.veltevo.veltevo2.activities.AppsDevicesActivity;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.activities.ResetPasswordActivity;
import org.veltevo.veltevo2.activities.StatusUpdateActivity;
import org.veltevo.veltevo2.activities.onboarding.AddProfilePhotoActivity;
import org.veltevo.veltevo2.fragments.AddActivityAnimation;
import org.veltevo.veltevo2.fragments.AppsDevicesFragment;
import org.veltevo.veltevo2.fragments.BadgesFragment;
import org.veltevo.veltevo2.fragments.BlockedPeopleFragment;
import org.veltevo.veltevo2.fragments.DashboardFragment;
import org.veltevo.veltevo2.fragments.EditProfileFragment;
import org.veltevo.veltevo2.fragments.FeedbackFragment;
import org.veltevo.veltevo2.fragments.FindPeopleFragment;
import org.veltevo.veltevo2.fragments.FollowersFragment;
import org.veltevo.veltevo2.fragments.FollowingFragment;
import org.veltevo.veltevo2.fragments.GoalFragment;
import org.veltevo.veltevo2.fragments.GoalInviteFragment;
import org.veltevo.veltevo2.fragments.GoalLeaderboardFragment;
import org.veltevo.veltevo2.fragments.GoalPlanPreviewFragment;
import org.veltevo.veltevo2.fragments.GoalSelectionFragment;
import org.veltevo.veltevo2.fragments.GoalSettingsFragment;
import org.veltevo.veltevo2.fragments.GoalsFragment;
import org.veltevo.veltevo2.fragments.LeaderboardFilter;
import org.veltevo.veltevo2.fragments.LeaderboardFragment;
import org.veltevo.veltevo2.fragments.LevelsFragment;
import org.veltevo.veltevo2.fragments.LikedListFragment;
import org.veltevo.veltevo2.fragments.MembershipVerifyFragment;
import org.veltevo.veltevo2.fragments.MembershipsFragment;
import org.veltevo.veltevo2.fragments.MoreNavFragment;
import org.veltevo.veltevo2.fragments.ProfileFragmentV2;
import org.veltevo.veltevo2.fragments.SearchPeopleFragment;
import org.veltevo.veltevo2.fragments.SettingsFragment;
import org.veltevo.veltevo2.fragments.ShareLoveFragment;
import org.veltevo.veltevo2.fragments.StatusUpdatePersonListFragment;
import org.veltevo.veltevo2.fragments.StreamFragment;
import org.veltevo.veltevo2.fragments.StreamItemFragment;
import org.veltevo.veltevo2.fragments.SyncedActivitiesFragment;
import org.veltevo.veltevo2.fragments.WhatShareFragment;

/**
 * Holds only static state and static methods, so the table is shared by every caller in the
 * process.
 */
public class Router {
    /**
     * The private constructor stops anyone from creating instances.
     */
    private Router(){}


    /**
     * A LinkedHashMap keeps the order in which the static block inserts keys, and matchRoute
     * relies on that order: where two keys could match the same path, the one put earlier wins.
     * Keys are compared case-insensitively during matching, not as regular expressions.
     */
    private final static Map<String, Route> routingTable = new LinkedHashMap<String, Route>();

    /**
     * One table entry: the target activity class, a screen type number, the fixed extras, and the
     * values captured from the path. Table entries are templates; segment matching hands back a
     * copy with its variables filled in.
     */
    public static class Route {
        public final Class<?> cls;
        /**
         * The table uses 0, 1 and 2 here. Every entry with 2 carries an "extra_path" parameter and
         * no "fragment_id".
         */
        public final int screenType;
        /**
         * Values taken from ':'-prefixed key segments, in segment order. The field is public and
         * non-final because matchRoute replaces the list on the copy it returns; table entries
         * keep an empty list.
         */
        public ArrayList<String> variables = new ArrayList<String>();
        /**
         * Fixed extras that getIntentForRoute puts on every Intent built from this route, for
         * example "fragment_id", "extra_title" and "previous_screen".
         */
        public final Map<String, String> parameters;

        /**
         * Keeps the given map by reference, without copying it, and starts with an empty variables
         * list; the static block passes a fresh map for each entry.
         */
        public Route(Class<?> c, int type, Map<String, String> parameters) {
            cls = c;
            screenType = type;
            this.parameters = parameters;
        }

        /**
         * Builds new list and map objects, so changing the copy's variables or parameters never
         * alters the table entry it came from. A null list or map on the source becomes an empty
         * one, which lets getIntentForRoute iterate without null checks.
         */
        public Route(Route other) {
            cls = other.cls;

            screenType = other.screenType;

            if(other.variables == null) {
                variables = new ArrayList<String>();
            } else {
                variables = new ArrayList<String>(other.variables);
            }

            if(other.parameters == null) {
                this.parameters = new HashMap<String, String>();
            } else {
                this.parameters = new HashMap<String, String>(other.parameters);
            }
        }
    }


    /**
     * Resolves the path, builds an Intent from a copy of the route, then adds each entry of args
     * as a string extra. With a template such as "/persons/:personId", the colon branch of
     * matchRoute finds the key exactly and captures nothing, so "extra_parameters" is an empty
     * list and the caller's data travels only in args. Unlike getIntentForRoute(String), this does
     * not add "extra_route".
     */
    public static Intent getIntentFromTemplateWithParams(String path, Map<String, String> args) {
        Route r = getRouteForPath(path);
        Intent i = getIntentForRoute(new Route(r));
        // The args go in after the route's own parameters, and putExtra replaces a value already
        // stored under the same key, so passing "extra_title" here overrides the title fixed in
        // the table.
        for(Map.Entry<String, String> e:args.entrySet()) {
            i.putExtra(e.getKey(), e.getValue());
        }
        return i;
    }

    /**
     * Targets r.cls using the application context, not an activity, then attaches the captured
     * variables and every fixed parameter. Building the Intent only reads r and never changes it.
     */
    public static Intent getIntentForRoute(Route r) {
        Intent i = new Intent(Application.getContext(), r.cls);
        // The captured values are stored as one list in path order. For
        // "/stream/:objectId/:personId" matched by "/stream/7/9", the list is ["7", "9"].
        i.putStringArrayListExtra("extra_parameters", r.variables);

        // Each fixed parameter becomes its own string extra under the same key, so the target
        // reads "fragment_id" and the titles directly from the Intent.
        for(String key:r.parameters.keySet()) {
            String value = r.parameters.get(key);

            i.putExtra(key, value);
        }

        return i;
    }




    static {

        // Each map here is an anonymous HashMap subclass whose instance initializer block fills
        // it. The order of these put calls sets the match order, so a literal key has to be placed
        // before a placeholder key of the same length if it is to take that path.
        routingTable.put("/activities", new Route(MainActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", StreamFragment.class.getCanonicalName());
            }
        }));
        // Placed before "/activities/:objectId", so "/activities/add" opens AddActivityV2 instead
        // of being captured as an objectId of "add".
        routingTable.put("/activities/add", new Route(AddActivityV2.class, 0, new HashMap<String, String>() {}));
        // "/activities/123" matches here with variables ["123"]. "/activities/123/edit" skips it
        // because the segment counts differ.
        routingTable.put("/activities/:objectId", new Route(ActivityDetailsActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", StreamItemFragment.class.getCanonicalName());
                put("previous_screen", "Back");
            }
        }));
        // For "/activities/42/edit", this key is tried first: "activities" matches, ":objectId"
        // captures "42", then "addChild" differs from "edit" and the candidate is dropped. The
        // "/edit" key below then matches with variables ["42"].
        routingTable.put("/activities/:objectId/addChild", new Route(ActivityDetailsActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", StreamItemFragment.class.getCanonicalName());
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/activities/:objectId/edit", new Route(ActivityDetailsActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", StreamItemFragment.class.getCanonicalName());
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/activities/:objectId/merge", new Route(ActivityDetailsActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", StreamItemFragment.class.getCanonicalName());
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/badges", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", BadgesFragment.class.getCanonicalName());
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/badges/:badgeId", new Route(ActivityDetailsActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", StreamItemFragment.class.getCanonicalName());
                put("previous_screen", "Back");
            }
        }));
        // "extra_title" and "previous_screen" are plain strings handed to the target unchanged;
        // this file does not read them.
        routingTable.put("/blockedPeople", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", BlockedPeopleFragment.class.getCanonicalName());
                put("extra_title", "Blocked People");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/badge_detail", new Route(ActivityDetailsActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", StreamItemFragment.class.getCanonicalName());
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/challenges", new Route(MainActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", StreamFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/dashboard", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", DashboardFragment.class.getCanonicalName());
                put("extra_title", "Dashboard");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/earnedBadges", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", BadgesFragment.class.getCanonicalName());
                put("extra_title", "Badges");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/earnedBadges/:earnedBadgeId", new Route(ActivityDetailsActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", StreamItemFragment.class.getCanonicalName());
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/friends", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", FindPeopleFragment.class.getCanonicalName());
                put("extra_title", "Find Friends");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/followers", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", FollowersFragment.class.getCanonicalName());
                put("extra_title", "Followers");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/following", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", FollowingFragment.class.getCanonicalName());
                put("extra_title", "Following");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/statusupdate/personlist", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", StatusUpdatePersonListFragment.class.getCanonicalName());
                put("extra_title", "Followed");
                put("previous_screen", "Back");
            }
        }));
        // Inserted before "/friends/add", so the path "/friends/add" matches this placeholder with
        // variables ["add"]. Both keys carry the same activity and extras, so the only difference
        // is the captured list.
        routingTable.put("/friends/:personId", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", FindPeopleFragment.class.getCanonicalName());
                put("extra_title", "Find Friends");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/friends/add", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", FindPeopleFragment.class.getCanonicalName());
                put("extra_title", "Find Friends");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/friendRequests", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", FindPeopleFragment.class.getCanonicalName());
                put("extra_title", "Friends");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/friendRequests/:friendRequestId", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", FindPeopleFragment.class.getCanonicalName());
                put("extra_title", "Friends");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/challengeevents/:eventId", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", GoalFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/challengeevents", new Route(MainActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", GoalsFragment.class.getCanonicalName());
                put("extra_title", "Plans");
            }
        }));
        routingTable.put("/goal_events", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", GoalSelectionFragment.class.getCanonicalName());
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/goals_leaderboard", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", GoalLeaderboardFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/challengeplan", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", GoalFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/challengegoals", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", GoalPlanPreviewFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/goalinvites", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", GoalInviteFragment.class.getCanonicalName());
                put("extra_title", "Invite Teammates");
                put("previous_screen", "Back");
                put("right_title", "Done");
            }
        }));
        routingTable.put("/goal_settings", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", GoalSettingsFragment.class.getCanonicalName());
                put("extra_title", "Plan Options");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/leaderboard", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", LeaderboardFragment.class.getCanonicalName());
                put("extra_title", "Leaderboard");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/leaderboard_filter", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", LeaderboardFilter.class.getCanonicalName());
                put("extra_title", "Leaderboard Filter");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/liked_list", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", LikedListFragment.class.getCanonicalName());
                put("extra_title", "Likes");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/levels", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", LevelsFragment.class.getCanonicalName());
                put("extra_title", "Levels");
            }
        }));
        routingTable.put("/me", new Route(MainActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", ProfileFragmentV2.class.getCanonicalName());
                put("extra_title", "Profile");
            }
        }));
        routingTable.put("/memberships", new Route(ModalActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", MembershipsFragment.class.getCanonicalName());
                put("extra_title", "Memberships");
                put("previous_screen", "Back");
            }
        }));
        // The second segment is the literal "very", so only "/memberships/very" matches, in any
        // letter case.
        routingTable.put("/memberships/very", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", MembershipVerifyFragment.class.getCanonicalName());
                put("extra_title", "Verify Membership");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/memberships/employer", new Route(ModalActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", MembershipsFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/memberships/employer/add", new Route(ModalActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", MembershipsFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/memberships/employer/verify", new Route(ModalActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", MembershipVerifyFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/memberships/gym", new Route(ModalActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", MembershipsFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/memberships/gym/add", new Route(ModalActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", MembershipsFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/memberships/gym/verify", new Route(ModalActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", MembershipVerifyFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/memberships/insurer", new Route(ModalActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", MembershipsFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/memberships/insurer/add", new Route(ModalActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", MembershipsFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/memberships/insurer/verify", new Route(ModalActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", MembershipVerifyFragment.class.getCanonicalName());
                put("extra_title", "Verify Membership");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/more", new Route(MainActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", MoreNavFragment.class.getCanonicalName());
                put("extra_title", "More");
            }
        }));
        // The bare path opens AppsDevicesActivity, while "/networks/:networkId" below opens
        // ModalActivity with the same fragment and titles.
        routingTable.put("/networks", new Route(AppsDevicesActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", AppsDevicesFragment.class.getCanonicalName());
                put("extra_title", "Apps & Devices");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/networks/:networkId", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", AppsDevicesFragment.class.getCanonicalName());
                put("extra_title", "Apps & Devices");
                put("previous_screen", "Back");
            }
        }));
        // An empty anonymous map, so the Intent carries only "extra_parameters" and, when built
        // from a path string, "extra_route".
        routingTable.put("/profile/picture", new Route(AddProfilePhotoActivity.class, 1, new HashMap<String, String>() {}));
        routingTable.put("/persons/:personId", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", ProfileFragmentV2.class.getCanonicalName());
                put("previous_screen", "Back");
            }
        }));
        // There are no fixed extras; for "/reset/abc" the token value arrives as the single
        // element of "extra_parameters".
        routingTable.put("/reset/:token", new Route(ResetPasswordActivity.class, 0, new HashMap<String, String>()));
        // All six reward keys point MainActivity at the same fixed URL through "extra_path" and
        // set no fragment.
        routingTable.put("/rewardInventoryItems/:rewardInventoryItemId", new Route(MainActivity.class, 2, new HashMap<String, String>() {
            {
                put("extra_path", "https://app.example/rewards/earning");
            }
        }));
        routingTable.put("/rewardOffers", new Route(MainActivity.class, 2, new HashMap<String, String>() {
            {
                put("extra_path", "https://app.example/rewards/earning");
            }
        }));
        routingTable.put("/rewardOffers/:rewardOfferId", new Route(MainActivity.class, 2, new HashMap<String, String>() {
            {
                put("extra_path", "https://app.example/rewards/earning");
            }
        }));
        routingTable.put("/rewards", new Route(MainActivity.class, 2, new HashMap<String, String>() {
            {
                put("extra_path", "https://app.example/rewards/earning");
            }
        }));
        routingTable.put("/rewards/earned", new Route(MainActivity.class, 2, new HashMap<String, String>() {
            {
                put("extra_path", "https://app.example/rewards/earning");
            }
        }));
        routingTable.put("/rewards/earning", new Route(MainActivity.class, 2, new HashMap<String, String>() {
            {
                put("extra_path", "https://app.example/rewards/earning");
            }
        }));
        routingTable.put("/searchPeople", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", SearchPeopleFragment.class.getCanonicalName());
                put("extra_title", "Search VelteVo");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/settings", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", SettingsFragment.class.getCanonicalName());
                put("extra_title", "Settings");
                put("previous_screen", "Back");
            }
        }));
        // The key has no leading slash. Segment matching strips one leading slash from both the
        // key and the input, so "/editprofile" and "editprofile" both reach this entry.
        routingTable.put("editprofile", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", EditProfileFragment.class.getCanonicalName());
                put("extra_title", "Edit Profile");
                put("previous_screen", "Back");
                put("right_title", "Save");
            }
        }));
        routingTable.put("/settings/rate", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", FeedbackFragment.class.getCanonicalName());
                put("extra_title", "Feedback");
                put("previous_screen", "Back");
                put("right_title", "Send");
            }
        }));
        routingTable.put("/settings/email", new Route(MainActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", SettingsFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/social", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", FindPeopleFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/social/add", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", FindPeopleFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/spreadTheLove", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", ShareLoveFragment.class.getCanonicalName());
                put("extra_title", "Share the Love");
                put("previous_screen", "Back");
                put("right_title", "Share");
            }
        }));
        // The '?' is compared as a literal character, not as a regex marker, so only an input
        // segment spelled "sharethelove?" in any case matches; "/sharethelove" does not.
        routingTable.put("/sharethelove?", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", WhatShareFragment.class.getCanonicalName());
                put("extra_title", "Share the Love");
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/statusUpdates", new Route(MainActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", StreamFragment.class.getCanonicalName());
            }
        }));
        // Put before "/statusUpdates/:objectId" so that "/statusUpdates/add" opens
        // StatusUpdateActivity rather than the details screen.
        routingTable.put("/statusUpdates/add", new Route(StatusUpdateActivity.class, 0, new HashMap<String, String>()));
        routingTable.put("/statusUpdates/:objectId", new Route(ActivityDetailsActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", StreamItemFragment.class.getCanonicalName());
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/stream", new Route(MainActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", StreamFragment.class.getCanonicalName());
                put("extra_title", "News");
            }
        }));
        // Two placeholders, so "/stream/7/9" captures ["7", "9"]. The two-segment "/stream/7"
        // matches neither this key nor "/stream".
        routingTable.put("/stream/:objectId/:personId", new Route(ActivityDetailsActivity.class, 0, new HashMap<String, String>() {
            {
                put("fragment_id", StreamItemFragment.class.getCanonicalName());
                put("previous_screen", "Back");
            }
        }));
        routingTable.put("/stream_for_person", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", StreamFragment.class.getCanonicalName());
            }
        }));
        routingTable.put("/activity_celebration", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", AddActivityAnimation.class.getCanonicalName());
            }
        }));
        routingTable.put("/synced_activities", new Route(ModalActivity.class, 1, new HashMap<String, String>() {
            {
                put("fragment_id", SyncedActivitiesFragment.class.getCanonicalName());
                put("extra_title", "Synced Activities");
                put("previous_screen", "Back");
            }
        }));
        // Besides "extra_path", a fixed "eventId" string extra is set here rather than being taken
        // from the path.
        routingTable.put("/challengespecial", new Route(MainActivity.class, 2, new HashMap<String, String>() {
            {
                put("extra_path", "https://app.example/challenge/");
                put("eventId", "<special>");
            }
        }));
    }

    /**
     * Like getIntentForRoute(Route), but it also stores the path exactly as passed, for example
     * "/persons/abc" rather than the template, under "extra_route".
     */
    public static Intent getIntentForRoute(String path) {
        Route r = getRouteForPath(path);
        Intent i = getIntentForRoute(r);
        i.putExtra("extra_route", path);
        return i;
    }

    /**
     * Logs an error and returns null when no key matches. For template paths the result is the
     * table's own instance, so callers must treat it as read-only.
     */
    public static Route getRouteForPath(String path) {

        Route r = matchRoute(path);
        if (r == null) {
            Log.e("VelteVo", String.format("Route %s not found in routing table", path));
        }
        return r;
    }

    //TODO: support named variables in routing rule
    private static Route matchRoute(String path) {
        // Holds the values captured for the current candidate key. It is cleared before each key
        // of equal length so that a partial match from an earlier key leaves nothing behind.
        ArrayList<String> segments = new ArrayList<String>();
        Route rt;
        // Any colon anywhere in the path, including inside a value, sends it to exact matching, so
        // such a path resolves only if it equals a key ignoring case.
        if (path.contains(":")) {
            // a path holding ':' is a route template and has to match a table key exactly
            String matchPath = path;
            for (String str : routingTable.keySet()) {
                if (!matchPath.equalsIgnoreCase(str)){
                    continue;
                } else {
                    // Returns the shared table entry itself, not a copy, with its empty variables
                    // list.
                    rt = routingTable.get(str);
                    return rt;
                }
            }
        } else {
            // The anchored patterns remove at most one trailing and one leading slash.
            // "/persons/abc/" becomes ["persons", "abc"]; an empty path becomes [""], which
            // matches no key.
            String[] inSegments = path.replaceAll("/$", "").replaceAll("^/", "").split("/");

            for (String str : routingTable.keySet()) {

                String regex = str;

                // strip leading and trailing slashes
                String[] segments2 = regex.replaceAll("/$", "").replaceAll("^/", "").split("/");
                // Only keys with the same number of segments are candidates; the slash-stripping
                // above keeps "/x" and "x/" the same length.
                if (segments2.length == inSegments.length) {
                    segments.clear();
                    boolean match = true;
                    for (int i = 0; i < segments2.length; i++) {
                        String s2 = segments2[i];
                        String s1 = inSegments[i];
                        // A key segment starting with ':' accepts any input segment and records it
                        // with its case kept. Other segments must equal the input ignoring case,
                        // so "/Settings" matches "/settings".
                        if (s2.substring(0,1).equalsIgnoreCase(":")) {
                            segments.add(s1);
                        } else if (!s2.equalsIgnoreCase(s1)) {
                            match = false;
                            break;
                        }
                    }

                    // Copies the entry so the captured variables never land on the shared table
                    // object, then gives it its own copy of the list, since segments is reused.
                    if (match) {
                        rt = new Route(routingTable.get(str));
                        rt.variables = new ArrayList<String>(segments);
                        return rt;
                    }
                }
            }
        }
        // Reached when the exact branch finds no equal key or no key matches segment by segment;
        // getRouteForPath logs this case.
        return null;
    }


}
