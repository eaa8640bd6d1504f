/*
 * Fills a list with one row per menu item, each showing its icon, text and optional subtitle, and
 * reuses rows the list passes back.
 */
package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.models.MenuItemModel;

public class MoreNavAdapter extends BaseAdapter {

    private final MenuItemModel[] model;

    private final LayoutInflater inflater;

    public MoreNavAdapter(BaseActivity ctx, MenuItemModel[] model) {
        this.model = model;
        // The inflater comes from the activity's system service, so rows are inflated with that
        // activity's theme.
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            LayoutInflater inflater = this.inflater;
            v = inflater.inflate(R.layout.adapter_more_nav_item, parent, false);
        }

        final ImageView thumbIcon = (ImageView) v.findViewById(R.id.nav_item_icon);
        final TextView menuName = (TextView) v.findViewById(R.id.nav_item_text);
        final TextView subtitle = (TextView) v.findViewById(R.id.nav_item_subtitle);

        thumbIcon.setImageResource(model[position].getIcon());
        menuName.setText(model[position].getText());
        // A missing subtitle is set to an empty string rather than skipped, since a recycled row
        // would otherwise keep the previous item's subtitle.
        if (model[position].getSubtitle() != null)
            subtitle.setText(model[position].getSubtitle());
        else
            subtitle.setText("");

        return v;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null, so callers handling a tapped row must index the model array by
        // position themselves.
        return null;
    }

    @Override
    public int getCount() {
        return model.length;
    }
}
