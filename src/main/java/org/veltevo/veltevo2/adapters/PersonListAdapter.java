/*
 * Shows person suggestions, inflating a fresh row for each position and letting each
 * PersonListItem fill in its row through PopulateView.
 */
package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.PersonListItem;

public class PersonListAdapter extends BaseAdapter {

	private final PersonListItem[] people;

	public PersonListAdapter(PersonListItem[] people) {
		this.people = people;
	}

	@Override
	public int getCount() {
		// An empty array still yields one row, which getViewForIndex renders as a blank View.
		return people.length > 0 ? people.length : 1;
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
	public View getView(int i, View view, ViewGroup viewGroup) {
		return getViewForIndex(viewGroup.getContext(), i);
	}

	private View getViewForIndex(Context context, int i) {
		View view;
		if(people == null || people.length == 0) {
			view = new View(context);
		} else {
			PersonListItem model = people[i];
			// convertView is not reused; every call inflates a new row without attaching it to a
			// parent.
			view = LayoutInflater.from(context).inflate(R.layout.follow_suggestion_view, null);
			model.PopulateView(context, view);
		}

		return view;
	}
}
