/*
 * Supplies leaderboard rows for a list, one per record, each showing name, avatar, ordinal rank,
 * points and a progress bar that animates from zero up to that record's average. Every bar shares
 * one maximum, the first record's AggregateAvg, so bar lengths are relative to that row. Rows are
 * built once per position and cached in an array, so a row's fill animation plays only the first
 * time it is requested.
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
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.MovetasticLeaderboardModel;
import org.veltevo.veltevo2.util.Units;

public class MoveLeaderboardAdapter extends BaseAdapter {

	private final MovetasticLeaderboardModel.Record[] records;
	private final int maxProgress;
	private final View[] views;

	public MoveLeaderboardAdapter(MovetasticLeaderboardModel.Record[] mlm) {
		records = mlm;
		// Reads element 0, so the array must hold at least one record; an empty array throws here.
		maxProgress = records[0].AggregateAvg;
		views = new View[records.length];
	}

	@Override
	public int getCount() {
		return records.length;
	}

	@Override
	public Object getItem(int i) {
		return records[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		// convertView is ignored because each position keeps its own cached view, so a recycled
		// row never shows another record's data and the animation is not replayed.
		if(views[i] == null) {
			MovetasticLeaderboardModel.Record record = (MovetasticLeaderboardModel.Record) getItem(i);
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.leaderboard_person, viewGroup, false);

			TextView name = (TextView) v.findViewById(R.id.person_name);
			name.setText(record.getDisplayName());

			CircleImage img = (CircleImage) v.findViewById(R.id.person_img);
			img.setImageUrl(record.Avatar, R.drawable.unknown_avatar);

			TextView rank = (TextView) v.findViewById(R.id.person_rank);
			rank.setText(Units.ordinalSuffix(record.getRank()));

			TextView points = (TextView) v.findViewById(R.id.person_points);
			points.setTextColor(viewGroup.getContext().getResources().getColor(R.color.em_orange));
			points.setText(record.FormattedAggregateAvg + (i == 0 ? " / person" : ""));

			final ProgressBar progress = (ProgressBar) v.findViewById(R.id.person_progress);
			progress.setMax(maxProgress);

			ValueAnimator anim = ValueAnimator.ofInt(0, record.getAggregateAvg());

			anim.setDuration(1000);

			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate (ValueAnimator animation) {
					// The animated value is an Integer boxed as an Object, and going through its
					// string form gives the int that setProgress needs.
					progress.setProgress(Integer.parseInt(animation.getAnimatedValue().toString()));
				}
			});

			anim.start();

			views[i] = v;
		}

		return views[i];

	}
}
