/*
 * Draws up to three level rings: the current level, progress toward the next level, and a locked
 * image for the level after that. getInstance stores the Levels data in a field, and onCreateView
 * binds the views. eatDonuts then fills labels, colours and percentages and starts the animations,
 * while setDonutColors picks ring colours by level band. At level 12, only the current ring
 * remains, drawn full, and the other two slots are made invisible.
 */
package org.veltevo.veltevo2.fragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.RewardsDonut;
import org.veltevo.veltevo2.models.Levels;

public class LevelsDonutFragment extends Fragment
{

    /**
     * Held only in a field rather than in fragment arguments; when it is null, the views are left
     * unfilled.
     */
    private Levels result;
    private RewardsDonut current;
    private RewardsDonut next;
    private ImageView locked;

    private TextView currentL;
    private TextView currentI;
    private TextView nextL;
    private TextView nextI;
    private TextView lockedL;
    private TextView lockedI;

    public static LevelsDonutFragment getInstance(Levels result)
    {
        LevelsDonutFragment frag = new LevelsDonutFragment();
        frag.setLevels(result);
        return frag;
    }

    private void setLevels(Levels result)
    {
        this.result = result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_levels_donuts, container, false);

        current = (RewardsDonut) root.findViewById(R.id.levels_current_donut);
        currentL = (TextView) root.findViewById(R.id.levels_current_label);
        currentI = (TextView) root.findViewById(R.id.levels_current_info);

        next = (RewardsDonut) root.findViewById(R.id.levels_next_donut);
        nextL = (TextView) root.findViewById(R.id.levels_next_label);
        nextI = (TextView) root.findViewById(R.id.levels_next_info);

        locked = (ImageView) root.findViewById(R.id.levels_locked_donut);
        lockedL = (TextView) root.findViewById(R.id.levels_locked_label);
        lockedI = (TextView) root.findViewById(R.id.levels_locked_info);

        // Skips filling when no data was given, leaving the layout's own defaults.
        if (result != null)
        {
            eatDonuts();
        }

        return root;
    }

    /**
     * General processing of the data and updating of the views.
     */
    private void eatDonuts()
    {

        // Current Level
        current.setText(result.getCurrent().getLevel() + "");
        // levels_value and current_level_info are format resources, filled with the level number
        // and the two day counts.
        currentL.setText(String.format(getString(R.string.levels_value), result.getCurrent().getLevel()));
        currentI.setText(String.format(getString(R.string.current_level_info),
                result.getCurrent().getAchievedDaysAgo(),
                result.getCurrent().getAchievedInDays()));

        // Max Level
        if (result.getCurrent().getLevel() == 12)
        {
            // Level 12 is treated as the top level: the current ring is shown full, the next and
            // locked slots are hidden, and the method returns before any next-level data is read.
            setDonutColors(result.getCurrent(), current);
            current.setPercent(1);
            current.animateWithoutText();
            // INVISIBLE rather than GONE, so the remaining ring keeps its place in the layout.
            show(next, false);
            show(nextL, false);
            show(nextI, false);
            show(locked, false);
            show(lockedL, false);
            show(lockedI, false);
            return;
        }

        setDonutColors(result.getCurrent(), current);
        setDonutColors(result.getNext(), next);
        // Both sides are cast to double so the division does not truncate: 150 earned of 600
        // required gives 0.25, where int division would give 0.
        double val = (double) (result.getNext().getPointsEarnedTowardNextLevel()) / (double) (result.getNext().getPointsRequiredForNextLevel());
        // Below the top level, the current ring is always full; only the next ring shows partial
        // progress.
        current.setPercent(1);
        next.setPercent((float) val);
        next.setText(result.getNext().getLevel() + "");

        // Next Level
        if (result.getNext() != null)
        {
            String s = String.format(getString(R.string.levels_value), result.getNext().getLevel());
            nextL.setText(s);
            // The text uses the override value for the points required, while the ring uses
            // getPointsRequiredForNextLevel, so the two can show different totals.
            s = result.getNext().getPointsEarnedTowardNextLevel() + " / " + result.getNext().getOverridePointsRequiredForNextLevel();
            nextI.setText(s);
        } else
        {
            nextL.setText("");
            nextI.setText("");
        }

        // Next-Next Level
        if (result.getFuture() != null)
        {
            // Only the locked label depends on the future level; the locked image is left as laid
            // out.
            lockedL.setText(String.format(getString(R.string.levels_value), result.getFuture().getLevel()));
        } else
        {
            lockedL.setText("");
        }

        // Do Animation
        current.animateWithoutText();
        // Both animations start only after every value has been set.
        next.animateWithoutText();
    }

    /**
     * Gets the correct colors and sets them to the donut.
     *
     * @param level the level to get colors from
     * @param donut the donut to set colors on
     */
    private void setDonutColors(Levels.Level level, RewardsDonut donut)
    {
        // Colour bands by level: 10 and up is grey with yeti blue, 7 to 9 the purple pair, 4 to 6
        // rubber duck with orange, and 3 or below a transparent back with ice blue. For example,
        // level 7 fails val > 9 and passes val > 6, so it gets the purple pair.
        int val = level.getLevel();
        Resources res = getResources();
        if (val > 9)
        {
            donut.setRingBackColor(res.getColor(R.color.em_blackboard_grey));
            donut.setRingForegroundColor(res.getColor(R.color.em_yeti_blue));
        } else if (val > 6)
        {
            donut.setRingBackColor(res.getColor(R.color.em_grape_tylenol));
            donut.setRingForegroundColor(res.getColor(R.color.em_royal_purple));
        } else if (val > 3)
        {
            donut.setRingBackColor(res.getColor(R.color.em_rubber_duck));
            donut.setRingForegroundColor(res.getColor(R.color.em_veltevo_orange));
        } else
        {
            donut.setRingBackColor(res.getColor(android.R.color.transparent));
            donut.setRingForegroundColor(res.getColor(R.color.em_ice_blue));
        }
    }

    /**
     * Changes the visibility of a specified view, INVISIBLE keeps things in line, GONE does not
     *
     * @param v    the view to manipulate
     * @param show true if it should be View.VISIBLE and false if it should be View.INVISIBLE
     */
    private void show(View v, boolean show)
    {
        v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
