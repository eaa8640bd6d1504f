package org.veltevo.veltevo2;

/**
 * Values shared by several screens: the leaderboard filter options, how they are shown and how
 * they are sent to v1/leaderboard, and activity categories.
 */
public class Constants {

    /**
     * Leaderboard filter options, as stored in the "lBoardPrefs" file. LeaderboardFilter adds
     * "Movetastic" to the when list for employers running that challenge.
     */
    public static final String[] filteredWho = {"Followers", "Employer"};
    public static final String[] filteredWhat = {"Points", "OrangeHeartsEarned", "Steps", "DistanceWalked", "DistanceRun", "DistanceBiked"};
    public static final String[] filteredWhen = {"7", "30"};

    /**
     * High-level activity categories, as sent to v1/activities/count.
     */
    public static class ActivityTypes {
        public static final String Yoga = "Yoga";
    }

    /**
     * Turns the stored filter values into v1/leaderboard parameters. Type, Grouping and
     * AggregateType are the numbers LeaderboardModel reads back; Period uses the period numbers
     * of v2/personaggregations (12 the last 7 days, 17 the last month), and 0 asks for the
     * current Movetastic challenge.
     */
    public static class LeaderboardType {

        /**
         * Any type but "Employer" asks for followers, as LeaderboardFilter shows a stored
         * "CollegeClass" as "Followers".
         */
        public static String convertType(String type) {
            if ("Employer".equals(type))
                return "2";
            return "1";
        }

        public static String convertDuration(String duration) {
            if ("7".equals(duration))
                return "12";
            if ("Movetastic".equals(duration))
                return "0";
            return "17";
        }

        /**
         * "Team" groups by team; "Person", "Individual" and an unset group by person.
         */
        public static String convertGroup(String group) {
            if ("Team".equals(group))
                return "2";
            return "1";
        }

        public static String convertAgg(String agg) {
            switch (agg) {
                case "OrangeHeartsEarned":
                    return "2";
                case "Steps":
                    return "3";
                case "DistanceWalked":
                    return "4";
                case "DistanceRun":
                    return "5";
                case "DistanceBiked":
                    return "6";
                default:
                    return "1";
            }
        }

        /**
         * Camel-case label of a who or when option; other values come back unchanged.
         */
        public static String getVariant(String value) {
            switch (value) {
                case "Employer":
                    return "Coworkers";
                case "7":
                    return "7Days";
                case "30":
                    return "30Days";
                default:
                    return value;
            }
        }
    }

    public static class LeaderboardAggregate {
        /**
         * Camel-case label of a what option; other values come back unchanged.
         */
        public static String getVariant(String value) {
            if ("OrangeHeartsEarned".equals(value))
                return "ActiveDays";
            return value;
        }
    }
}
