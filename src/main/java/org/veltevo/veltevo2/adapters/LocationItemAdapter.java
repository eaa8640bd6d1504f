/*
 * Shows each place's name in a list row. Count, item and row are all read from the one list given
 * at construction, so a click position indexes that same list. Rows come from
 * adapter_location_item, and a recycled row is reused when the list view offers one.
 */
package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.Location;

/**
 * One row per place, showing its name. Positions follow the list, so a caller can index the same
 * list on a click.
 */
public class LocationItemAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as given, not copied; getCount, getItem and getView all read it on each call.
     */
    private final List<Location> locations;

    public LocationItemAdapter(Context context, List<Location> locations) {
        this.context = context;
        this.locations = locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int i) {
        return locations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The ID is the position itself, so row 2 has ID 2 whatever place it shows.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row keeps everything from its previous place except the name text, which is
        // reset below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_location_item, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.location_name)).setText(locations.get(i).getName());
        return view;
    }
}
