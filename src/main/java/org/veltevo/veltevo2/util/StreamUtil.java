/*
 * Builds and updates the date header shown above a stream list, formatting each date through
 * StringUtil.getDateText. handleOnScrollForDateHeader runs on scroll: it asks the adapter for the
 * date of the top row and, only when that date changes, tells the stream parent to show it.
 */
package org.veltevo.veltevo2.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.StreamAdapter;
import org.veltevo.veltevo2.layouts.stream.IStreamViewParent;

public class StreamUtil {

	/**
	 * The parent only supplies context and resources; the returned header is not added to it.
	 */
	public static View getDateView(ViewGroup parent, Date date) {
		LinearLayout layout = new LinearLayout(parent.getContext());
		layout.inflate(parent.getContext(), R.layout.stream_date_header,
				layout);
		TextView dateText = (TextView) layout.findViewById(R.id.date);

		dateText.setText(StringUtil.getDateText(parent.getResources(), date));

		return layout;
	}

	public static View setupFloatingDateView(ViewGroup parent, Date date) {
		LinearLayout layout = new LinearLayout(parent.getContext());
		layout.inflate(parent.getContext(), R.layout.stream_date_header,
				layout);
		TextView dateText = (TextView) layout.findViewById(R.id.date);
		dateText.setText(StringUtil.getDateText(parent.getResources(), date));

		// These are RelativeLayout parameters, so the top alignment only applies when the parent
		// lays out its children as a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		layout.setLayoutParams(params);

		parent.addView(layout);

		return layout;
	}

	public static void showDateHeader(ViewGroup streamContainer,
			View dateHeaderView, Date date) {
		if (date == null) {
			if (dateHeaderView != null) {
				dateHeaderView.setVisibility(View.GONE);
			}
		} else {
			// When a date is given, dateHeaderView must be non-null, unlike in the null-date
			// branch.
			TextView dateText = (TextView) dateHeaderView
					.findViewById(R.id.date);
			dateText.setText(StringUtil.getDateText(
					streamContainer.getResources(), date));

			dateHeaderView.setVisibility(View.VISIBLE);
		}
	}

	public static Date handleOnScrollForDateHeader(ListView streamView,
			StreamAdapter streamAdapter,
			IStreamViewParent streamViewParent, Date headerDate,
			int firstVisibleItem) {
		if (streamAdapter != null && streamViewParent != null) {
			// Subtracting the list's header rows turns a list position into an adapter position:
			// first visible item 3 with one header view asks for row 2.
			Date date = streamAdapter
					.getTopDate(firstVisibleItem
							- streamView.getHeaderViewsCount());
			if (date == null) {
				headerDate = null;
				streamViewParent.showDateHeader(null);
			} else if (!date.equals(headerDate)) {
				headerDate = date;

				streamViewParent.showDateHeader(headerDate);
			}
		}

		// The caller must keep the returned date and pass it back on the next scroll, since equal
		// dates skip the redraw; with no adapter or parent the input comes back unchanged.
		return headerDate;
	}
}
