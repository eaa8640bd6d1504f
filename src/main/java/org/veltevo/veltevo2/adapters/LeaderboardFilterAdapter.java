package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.veltevo.veltevo2.Constants;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.util.StringUtil;

/**
 * Single-choice filter list. iSelected is the index of the checked, highlighted row and starts at
 * 0.
 */
public class LeaderboardFilterAdapter extends BaseAdapter {

    /**
     * The array of options
     */
    private final ArrayList<String> options;

    /**
     * The selected item position.
     */
    private int iSelected = 0;

    /**
     * Creates a new leaderboard filter.
     */
    public LeaderboardFilterAdapter(String[] opts) {
        // The options are copied into an ArrayList because the list from Arrays.asList is
        // fixed-size. AddItem and RemoveItem need to change the length.
        options = new ArrayList<String>(Arrays.asList(opts));
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_selection, null);
        }
        TextView filterName = (TextView) convertView.findViewById(R.id.filter_name);
        CheckBox filterCheckbox = (CheckBox) convertView.findViewById(R.id.filter_checkbox);

        // The stored option is mapped through the LeaderboardType variant, then the
        // LeaderboardAggregate variant, before camel case is expanded for display.
        String value = Constants.LeaderboardType.getVariant(options.get(position));
        value = StringUtil.expandCamelCase(Constants.LeaderboardAggregate.getVariant(value));

        //CheckBox might intercept events in themselves prohibiting our selection
        filterCheckbox.setEnabled(false);
        filterCheckbox.setChecked(position == iSelected);

        filterName.setText(value);

        // Both branches set the background and text colour, because a recycled row may carry the
        // other state.
        if (position == iSelected) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.em_wolf_grey));
            filterName.setTextColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            filterName.setTextColor(context.getResources().getColor(R.color.em_yeti_blue));
        }

        return convertView;
    }

    /**
     * Selects the option equal to the given value; an unknown value leaves the selection as it is.
     *
     * @param val The item to preselect.
     */
    public void setPreSelected(String val) {
        for (int i = 0; i < options.size(); i++) {
            if (val.equals(options.get(i))) {
                iSelected = i;
                this.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Selects the current item.
     *
     * @param pos The position.
     */
    public String selectItem(final int pos) {
        // The index is not range-checked. A position outside the options throws at get, after the
        // redraw has already been requested.
        iSelected = pos;
        this.notifyDataSetChanged();

        return options.get(pos);
    }

    /**
     * Adds an item to the list.
     *
     * @param item The item to add.
     */
    public void AddItem(String item) {
        // Duplicates are ignored, so each option appears at most once.
        if (!this.options.contains(item)) {
            this.options.add(item);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Removes an item from the list.
     *
     * @param item The item to remove.
     */
    public String RemoveItem(String item) {
        // Items are removed by equality, and an absent item leaves the list unchanged. The
        // selection is kept as an index and falls back to 0 only when it passes the end. If no
        // options remain, the final get throws.
        this.options.remove(item);

        if (iSelected >= this.options.size()) {
            iSelected = 0;
        }

        this.notifyDataSetChanged();

        return options.get(iSelected);
    }
}
