/*
 * Lists people in two sections: a "who to follow" header, the suggested people, then a "friends"
 * header and the friends. Both headers are plain TextViews made in code. Each person row is
 * inflated from a layout and filled by the item itself through PopulateView. Rows are built fresh
 * on every getView call.
 */
package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.PersonListItem;
import org.veltevo.veltevo2.util.DrawingUtils;

public class FindPeopleAdapter extends BaseAdapter {
    private final PersonListItem[] friends;
    private final PersonListItem[] suggested;

    public FindPeopleAdapter(PersonListItem[] friends, PersonListItem[] suggested) {
        this.friends = friends;
        this.suggested = suggested;
    }

    @Override
    public int getCount() {
        // The two extra rows are the headers. For example, 2 suggested and 3 friends give 7 rows:
        // header 0, suggested 1 to 2, header 3, friends 4 to 6.
        return friends.length + suggested.length + 2;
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
    public View getView(int index, View view, ViewGroup viewGroup) {
        // The recycled view is ignored and a new row is built each time, taking its context from
        // the parent list.
        return getViewForIndex(viewGroup.getContext(), index);
     }

    private View getViewForIndex(Context context, int index) {
        View view = null;

        if(index == 0) {
            TextView tv = new TextView(context);
            tv.setText(R.string.who_to_follow_all_caps);
            tv.setPadding(DrawingUtils.dpToPx(context, 12), DrawingUtils.dpToPx(context, 10), DrawingUtils.dpToPx(context, 12), DrawingUtils.dpToPx(context, 10));
            tv.setBackgroundColor(context.getResources().getColor(R.color.em_blue));
            view = tv;
        } else if(index <= suggested.length) {
            PersonListItem m = suggested[index - 1];
            view = setupView(context, m);
        } else if(index == suggested.length + 1) {
            TextView tv = new TextView(context);
            tv.setText(R.string.friends_on_veltevo_all_caps);
            tv.setPadding(DrawingUtils.dpToPx(context, 12), DrawingUtils.dpToPx(context, 6), DrawingUtils.dpToPx(context, 12), DrawingUtils.dpToPx(context, 6));
            tv.setBackgroundColor(context.getResources().getColor(R.color.em_blue));
            view = tv;
        } else {
            // Skips the first header, the suggested rows and the second header. With 2 suggested,
            // row 4 maps to friends[0].
            PersonListItem m = friends[index - suggested.length - 2];
            view = setupView(context, m);
        }

        return view;
    }

    private View setupView(Context context, PersonListItem m) {
        View view = LayoutInflater.from(context).inflate(R.layout.follow_suggestion_view, null);

        // Filling in the row is left to the list item itself, which writes its own data into the
        // inflated layout.
        m.PopulateView(context, view);
        return view;
    }
}
