package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.ProfileModel;
import org.veltevo.veltevo2.models.SpreadTheLoveModel;

/**
 * One grid cell per day: the weekday and a heart, full for an active day (the very active heart
 * when the day was very active) and faded otherwise. The tapped day is highlighted.
 */
public class SpreadTheLoveAdapter extends BaseAdapter {

	private final Context context;
	private SpreadTheLoveModel[] model;
	/**
	 * Position of the highlighted day; -1 until a day is tapped.
	 */
	private int selection = -1;

	/**
	 * Starts empty; setModel fills it.
	 */
	public SpreadTheLoveAdapter(Context context) {
		this(context, new SpreadTheLoveModel[0]);
	}

	/**
	 * The array is held, not copied, so the caller's changes to its days show at the next redraw.
	 */
	public SpreadTheLoveAdapter(Context context, SpreadTheLoveModel[] model) {
		this.context = context;
		this.model = model;
	}

	@Override
	public int getCount() {
		return model.length;
	}

	@Override
	public Object getItem(int i) {
		return model[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_stl_day, viewGroup, false);
		}
		SpreadTheLoveModel day = model[i];

		TextView name = (TextView) view.findViewById(R.id.stl_day_name);
		// A date that does not parse leaves the weekday blank.
		Calendar date = day.getCalendarDate();
		name.setText(date == null ? "" : new DateFormatSymbols().getShortWeekdays()[day.getDayOfWeek()]);

		ImageView heart = (ImageView) view.findViewById(R.id.stl_day_heart);
		heart.setImageResource(day.isVeryActiveDay() ? R.drawable.giant_very_active_heart : R.drawable.giant_active_heart);
		heart.setAlpha(day.isActiveDay() ? 1f : 0.25f);

		view.setBackgroundColor(context.getResources().getColor(
				i == selection ? R.color.em_wolf_grey : android.R.color.transparent));

		return view;
	}

	public void setSelection(int position) {
		selection = position;
		notifyDataSetChanged();
	}

	public void updateAdapter(SpreadTheLoveModel[] model) {
		this.model = model;
		notifyDataSetChanged();
	}

	/**
	 * Shows the seven days up to today, each active when the profile's ActiveDays lists its date.
	 * Dates are matched on their "yyyy-MM-dd" part.
	 */
	public void setModel(ProfileModel profile) {
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		String[] activeDays = profile.ActiveDays == null ? new String[0] : profile.ActiveDays;
		SpreadTheLoveModel[] week = new SpreadTheLoveModel[7];

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -6);
		for (int i = 0; i < week.length; i++) {
			String date = dayFormat.format(day.getTime());
			week[i] = new SpreadTheLoveModel();
			week[i].setDate(date + "T00:00:00");
			for (String active : activeDays) {
				if (active != null && active.startsWith(date)) {
					week[i].setActiveDay(true);
				}
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		updateAdapter(week);
	}
}
