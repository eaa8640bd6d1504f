/*
 * Renders leaderboard rows with a name, an avatar passed to the profile helper, an ordinal rank,
 * the aggregate with a singular or plural unit label, and a progress bar. Every bar shares one
 * maximum taken from the first record of the maxes array, so bar lengths compare across rows. Each
 * bind animates the bar from 0 to the entry's aggregate over one second. The running animator is
 * kept in the bar's tag so that a recycled row can cancel it first.
 */
package org.veltevo.veltevo2.adapters;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.GoalLeaderboardModel;
import org.veltevo.veltevo2.util.NavigationHelper;
import org.veltevo.veltevo2.util.Units;

public class GoalLeaderboardAdapter extends BaseAdapter {
    private final GoalLeaderboardModel leaderboard;
    private final GoalLeaderboardModel.Record[] ents;
    /**
     * Stays 0 when maxes is null or empty, and every bar then gets a maximum of 0.
     */
    private double max = 0;
    private final LayoutInflater inflater;

    // //
    // Constructor
    // //
    public GoalLeaderboardAdapter(GoalLeaderboardModel model,
                                  BaseActivity activity,
                                  GoalLeaderboardModel.Record[] ents,
                                  GoalLeaderboardModel.Record[] maxes) {
        this.leaderboard = model;
        this.ents = ents;
        inflater = LayoutInflater.from(activity);
        if (maxes != null && maxes.length > 0) {
            // Only maxes[0] is read. For example, an aggregate of 250 there makes an entry of 125
            // fill half its bar.
            this.max = maxes[0].Aggregate;
        }
    }

    @Override
    public int getCount() {
        return ents.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // Recycled rows are reused as they are, so every view below is set again on each bind.
        if (view == null) {
            view = inflater.inflate(R.layout.leaderboard_person, viewgroup, false);
        }
        final TextView name = (TextView) view.findViewById(R.id.person_name);
        final CircleImage img = (CircleImage) view.findViewById(R.id.person_img);
        final TextView rank = (TextView) view.findViewById(R.id.person_rank);
        final TextView points = (TextView) view.findViewById(R.id.person_points);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.person_progress);

        if (ents != null) {
            final GoalLeaderboardModel.Record entry = ents[i];

            name.setText(entry.DisplayName);
            img.setImageUrl(entry.Avatar, R.drawable.unknown_avatar);
            NavigationHelper.viewUserProfile(img, entry.ObjectId);
            rank.setText(Units.ordinalSuffix(entry.Rank));
            // Only an aggregate of exactly 1 takes the singular label, giving "1 " plus the
            // singular; 0, 5 and every other value take the plural.
            String text = entry.Aggregate + " "
                    + (entry.Aggregate == 1
                        ? leaderboard.getGoalLeaderboard().getUnitsSingular()
                        : leaderboard.getGoalLeaderboard().getUnitsPlural());
            points.setText(text);
            // The cast drops any fractional part of the maximum.
            progress.setMax((int) this.max);

            // A recycled bar may still be animating toward another entry's value. Cancelling that
            // animator stops two animators from writing to the same bar.
            Object previous = progress.getTag();
            if (previous instanceof ValueAnimator) {
                ((ValueAnimator) previous).cancel();
            }
            ValueAnimator anim = ValueAnimator.ofInt(0, entry.Aggregate);
            anim.setDuration(1000);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofInt produces Integer values, which are read back here through their string
                    // form.
                    progress.setProgress(Integer.parseInt(animation.getAnimatedValue().toString()));
                }
            });
            // Kept on the bar so the next bind of this view can find and cancel it.
            progress.setTag(anim);
            anim.start();
        }

        return view;
    }
}
