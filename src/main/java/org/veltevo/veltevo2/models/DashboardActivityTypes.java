/*
 * Pairs a numeric value parsed from a string with an aggro code. Each instance also carries either
 * a category name or a list of type ids. The three constructors differ only in which of
 * highLevelCategory and types they fill, and the other is left null. getResources maps the aggro
 * code to string resource ids, and DashTypeComparator orders instances by value.
 */
package org.veltevo.veltevo2.models;

import java.util.ArrayList;
import java.util.Comparator;

import org.veltevo.veltevo2.R;

public class DashboardActivityTypes {
    public Long value;
    public ArrayList<Long> types;
    public int aggro;
    public String highLevelCategory;


    /**
     * Sorts ascending by value. value is never null here, because every constructor sets it from
     * parseLong.
     */
    public static class DashTypeComparator implements Comparator<DashboardActivityTypes>
    {
        @Override
        public int compare(DashboardActivityTypes left, DashboardActivityTypes right) {
            return left.value.compareTo(right.value);
        }
    }

    public DashboardActivityTypes(String val, int aggro, String highLevelCategory) {
        this.aggro = aggro;
        // Throws NumberFormatException for null or non-numeric input such as "12a". The other
        // constructors behave the same way.
        this.value = Long.parseLong(val);
        this.highLevelCategory = highLevelCategory;
    }

    public DashboardActivityTypes(String val, int aggro, long type) {
        this.aggro = aggro;
        this.value = Long.parseLong(val);
        this.types = new ArrayList<>();
        types.add(type);
    }

    public DashboardActivityTypes(String val, int aggro, long[] types) {
        this.aggro = aggro;
        this.value = Long.parseLong(val);
        this.types = new ArrayList<>();
        // An empty array yields an empty list, while a null array throws NullPointerException.
        for (long type : types) {
            this.types.add(type);
        }
    }

    /**
     * Returns null for aggro 0, 2, 4, 6, 8 and 9 and for any value outside 0 to 11, so callers
     * must check for null. Otherwise it returns three or four resource ids; for example aggro 3
     * gives four and aggro 10 gives three.
     */
    public int[] getResources() {
        int[] res = null;

        switch (aggro) {
            case 0:
                break;
            case 1:
                res = new int[] {R.string.dashboard_steps, R.string.dashboard_ten_k, R.string.dashboard_steps};
                break;
            case 2:
                break;
            case 3:
                res = new int[] {R.string.dashboard_running, R.string.dashboard_runs, R.string.dashboard_distance, R.string.dashboard_duration};
                break;
            case 4:
                break;
            case 5:
                res = new int[] {R.string.dashboard_walked, R.string.dashboard_trips, R.string.dashboard_distance, R.string.dashboard_duration};
                break;
            case 6:
                break;
            case 7:
                res = new int[] {R.string.dashboard_cycling, R.string.dashboard_trips, R.string.dashboard_distance, R.string.dashboard_duration};
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                res = new int[] {R.string.dashboard_yoga, R.string.dashboard_sessions, R.string.dashboard_duration};
                break;
            case 11:
                res = new int[] {R.string.dashboard_elliptical, R.string.dashboard_sessions, R.string.dashboard_duration};
                break;
        }

        return res;
    }

}
