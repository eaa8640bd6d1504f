/*
 * Lists a connection's aliases as rows, each with an icon that Picasso loads from the alias image
 * URL and the alias display name. The row count is the alias array length, item IDs are positions,
 * and getItem returns no object.
 */
package org.veltevo.veltevo2.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.ConnectionsModel;

public class AppsDeviceOtherAppAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ConnectionsModel.Aliases[] aliases;

    public AppsDeviceOtherAppAdapter(LayoutInflater inflater, ConnectionsModel.Aliases[] aliases) {
        this.aliases = aliases;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return aliases.length;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Icon and name are bound only when a new row is inflated here; a recycled view passed in
        // is returned unchanged.
        if(view == null) {
            view = inflater.inflate(R.layout.app_detail_other_app_item, null);

            ImageView img = (ImageView)view.findViewById(R.id.app_detail_other_icon);
            TextView name = (TextView)view.findViewById(R.id.app_detail_other_name);

            // An empty image URL is passed to Picasso as null rather than as the empty string.
            Picasso.with(inflater.getContext()).load(TextUtils.isEmpty(aliases[i].getImageUrl()) ? null : aliases[i].getImageUrl()).into(img);
            name.setText(aliases[i].getDisplayName());
        }

        return view;
    }
}
