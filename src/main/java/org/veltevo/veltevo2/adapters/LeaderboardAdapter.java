/*
 * Builds the rows of a leaderboard list from an array of records. Each row shows a person's name,
 * avatar, ordinal rank, aggregate value and a progress bar scaled to a shared maximum, and the
 * current user's row is highlighted. Each row is built once per position and kept in the views
 * array, so later calls return the same view and the progress animation plays only on the first
 * build. A null or empty record array yields a single empty-state row.
 */
package org.veltevo.veltevo2.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.LeaderboardModel;
import org.veltevo.veltevo2.util.NavigationHelper;
import org.veltevo.veltevo2.util.StringUtil;
import org.veltevo.veltevo2.util.Units;

public class LeaderboardAdapter extends BaseAdapter {

    private final LeaderboardModel.Record[] records;

    private String aggregationType;

    private final LayoutInflater inflater;

    private final Context context;

    private View[] views;

    private final int maxProgress;

    /**
     * Creates a new leaderboard adapter.
     *
     * @param inflater        The layout inflater
     * @param records         The records to show.
     * @param agg             The type of the aggregation.
     * @param maxProgress     The maximum progress
     */
    public LeaderboardAdapter(LayoutInflater inflater, LeaderboardModel.Record[] records, String agg, int maxProgress) {
        this.inflater = inflater;
        this.context = inflater.getContext();
        this.records = records;
        this.aggregationType = agg;

        // The heart aggregate is swapped for a localized label before any row is built. That label
        // matches none of the distance names checked in getView, so those rows take the plain
        // integer branch.
        if (this.aggregationType.equals("OrangeHeartsEarned"))
            this.aggregationType = inflater.getContext().getString(R.string.dashboard_active_days);

        this.maxProgress = maxProgress;

        // The row cache is allocated only when there are records; getView returns before touching
        // it in the empty case, so a null cache is never read.
        if (records != null && records.length != 0) {
            views = new View[records.length];
        }
    }

    @Override
    public int getCount() {
        // Reports one row when there are no records, so the list shows the empty-state layout
        // instead of nothing.
        return (records == null || records.length <= 0) ? 1 : records.length;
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
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        if (records == null || records.length == 0) {
            return inflater.inflate(R.layout.fragment_leaderboard_empty, viewGroup, false);
        }

        // The recycled view passed in is ignored; each position keeps its own cached row, tied to
        // the record it was built for.
        if (views[pos] == null) {
            LeaderboardModel.Record record = records[pos];

            // Inflate the view into a leaderboard person template.
            View newView = inflater.inflate(R.layout.leaderboard_person, viewGroup, false);

            TextView name = (TextView) newView.findViewById(R.id.person_name);
            name.setText(record.getDisplayName());

            final CircleImage img = (CircleImage) newView.findViewById(R.id.person_img);
            img.setImageUrl(record.getAvatar(), R.drawable.unknown_avatar);

            // Go to profile of user on tap
            NavigationHelper.viewUserProfile(img, record.getObjectId());

            TextView rank = (TextView) newView.findViewById(R.id.person_rank);
            rank.setText(Units.ordinalSuffix(record.getRank()));

            TextView textPoints = (TextView) newView.findViewById(R.id.person_points);
            // Distance aggregates are treated as meters and shown in miles with two decimals, so a
            // converted value of 3.1 prints as "3.10 MILES". Other aggregates are cut to an int
            // and followed by the aggregate name split from camel case and upper-cased.
            if (aggregationType.equals("DistanceBiked") || aggregationType.equals("DistanceRun") || aggregationType.equals("DistanceWalked")) {
                float points = (float) Units.metersToMilesAsDouble((float) record.getAggregate());
                textPoints.setText(String.format("%.2f %s", points, "MILES"));
            } else {
                int points = (int) record.getAggregate();
                textPoints.setText(points + " " + StringUtil.expandCamelCase(aggregationType).toUpperCase());
            }

            final ProgressBar progress = (ProgressBar) newView.findViewById(R.id.person_progress);
            progress.setMax(maxProgress);
            // The bar is first set straight to the aggregate and then animated from 0 up to it
            // over one second; ProgressBar clamps values above maxProgress to the maximum.
            progress.setProgress((int) record.getAggregate());

            if (record.getIsMe()) {
                progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.user_progress));
                int color = context.getResources().getColor(R.color.em_leaderboard_highlights);
                name.setTextColor(color);
                textPoints.setTextColor(color);
                newView.setBackgroundColor(context.getResources().getColor(R.color.em_wolf_grey));
            }

            // Animate the progress bars
            ValueAnimator anim = ValueAnimator.ofInt(0, (int) record.getAggregate());
            anim.setDuration(1000);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // An int animator's animated value is an Integer, so parsing its string form
                    // gives back that same number.
                    progress.setProgress(Integer.parseInt(valueAnimator.getAnimatedValue().toString()));
                }
            });
            anim.start();

            views[pos] = newView;
        }

        return views[pos];
    }
}
