/*
 * Shows one badge's title, image and description, taken from the "badge_title", "badge_url" and
 * "badge_desc" arguments, each of which defaults to an empty string.
 */
package org.veltevo.veltevo2.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.veltevo.veltevo2.R;

public class BadgeDetailFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_badge_detail, null);
        ((TextView) view.findViewById(R.id.lblTitle)).setText(getArguments().getString("badge_title", ""));
        String url = getArguments().getString("badge_url", "");
        // An empty URL is passed to Picasso as null, which loads nothing and leaves only the
        // transparent placeholder.
        Picasso.with(inflater.getContext()).load(TextUtils.isEmpty(url) ? null : url).placeholder(R.drawable.transparent).into(((ImageView) view.findViewById(R.id.imgIcon)));
        ((TextView) view.findViewById(R.id.lblDesc)).setText(getArguments().getString("badge_desc", ""));
        return view;
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) { /* Not used */ }
}
