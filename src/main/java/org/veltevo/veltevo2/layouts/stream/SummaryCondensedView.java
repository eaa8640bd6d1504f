/*
 * Builds a compact row for one Summary at construction, choosing content by summaryItemsType: 14
 * and 15 give an active-day or very-active-day line, 16 a follow line, and any other type leaves
 * the view empty. Both branches inflate the same layout, join up to itemsToDisplay names in black
 * HTML font tags, add a count of the rest when totalItems exceeds itemsToDisplay, and render the
 * result with Html.fromHtml. Taps open the person-list route with extras describing the summary;
 * refreshView does nothing since the content is fixed at construction.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.streamCache.StreamItemBase;
import org.veltevo.veltevo2.streamCache.Summary;

/**
 * Show an active days or follows summary in condensed form.
 */
public class SummaryCondensedView extends BaseStreamView {
    /**
     * Values compared with summary.summaryItemsType to pick the branch in the Summary constructor.
     */
    private static final int ACTIVE_DAY = 14;
    private static final int VERY_ACTIVE_DAY = 15;
    private static final int FOLLOW = 16;

    public SummaryCondensedView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SummaryCondensedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public SummaryCondensedView(Context context, Summary summary) {
        this(context);
        if (summary.summaryItemsType == ACTIVE_DAY || summary.summaryItemsType == VERY_ACTIVE_DAY) {
            inflate(context, R.layout.stream_summary_active, this);
            TextView activeType = (TextView)findViewById(R.id.subtitle);
            activeType.setText(summary.summaryItemsType == VERY_ACTIVE_DAY ? "Very Active Day" : "Active Day");
            ImageView icon = (ImageView)findViewById(R.id.imageIcon);
            icon.setPadding(10,10,10,10);
            icon.setImageResource(summary.summaryItemsType == VERY_ACTIVE_DAY ? R.drawable.giant_very_active_heart : R.drawable.giant_active_heart);
            TextView parties = (TextView)findViewById(R.id.parties);
            List<StreamItemBase> items = summary.streamItems;
            String joined = "";
            // Names are read by index up to itemsToDisplay, so streamItems needs at least that
            // many entries. With three shown of three, the separators give "A, B and C"; with
            // three shown of five, "A, B, C" and the active_others text adds the remaining 2.
            for (int i=0; i < summary.itemsToDisplay; i++) {
                joined += "<font color='#000000'>" + items.get(i).model.personName + "</font>";
                if (summary.totalItems <= summary.itemsToDisplay && (i+2) == summary.itemsToDisplay) {
                    joined += " and ";
                } else if (i+1 < summary.itemsToDisplay) {
                    joined += ", ";
                }
            }
            String activeString = getResources().getString(summary.summaryItemsType == VERY_ACTIVE_DAY ? R.string.very_active_day : R.string.active_day);
            if (summary.totalItems > summary.itemsToDisplay) {
                joined += " " + String.format(getResources().getString(R.string.active_others), summary.totalItems - summary.itemsToDisplay, activeString);
            } else {
                joined += " " + String.format(getResources().getString(R.string.active_no_others), activeString);
            }
            parties.setText(Html.fromHtml(joined));
            // The click handler is attached only when the view's context is an Activity; otherwise
            // the row gets none.
            if (getContext() instanceof Activity) {
                findViewById(R.id.stream_cont).setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = Router.getIntentForRoute("/statusupdate/personlist");
                        intent.putExtra("extra_title", "Active Days");
                        // status_type is 1 for an active day and 2 for a very active day.
                        intent.putExtra("status_type", summary.summaryItemsType == ACTIVE_DAY ? 1 : 2);
                        intent.putExtra("date", summary.model.date);
                        getContext().startActivity(intent);
                    }
                });
            }
        } else if (summary.summaryItemsType == FOLLOW) {
            inflate(context, R.layout.stream_summary_active, this);
            findViewById(R.id.subtitle).setVisibility(GONE);
            List<StreamItemBase> items = summary.streamItems;
            CircleImage icon = (CircleImage)findViewById(R.id.imageIcon);
            icon.setPadding(0,0,0,0);
            icon.setImageUrl(items.get(0).model.avatarUrl, R.drawable.unknown_avatar); // follows all have the same source
            // The follower's ID and name come from the first item, and the followed names from
            // each shown item's friendPersonName.
            final String personId = items.get(0).model.personId;
            final String personName = items.get(0).model.personName;
            String joined = "<font color='#000000'>" + personName + " </font>followed ";
            for (int i=0; i < summary.itemsToDisplay; i++) {
                joined += "<font color='#000000'>" + items.get(i).model.friendPersonName + "</font>";
                if (summary.totalItems <= summary.itemsToDisplay && (i+2) == summary.itemsToDisplay) {
                    joined += " and ";
                } else if (i+1 < summary.itemsToDisplay) {
                    joined += ", ";
                }
            }
            // Unlike the active branch, no closing phrase is added when every follow is shown.
            if (summary.totalItems > summary.itemsToDisplay) {
                joined += " " + String.format(getResources().getString(R.string.followed_others), summary.totalItems - summary.itemsToDisplay);
            }

            TextView parties = (TextView)findViewById(R.id.parties);
            parties.setText(Html.fromHtml(joined));

            findViewById(R.id.stream_cont).setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Intent intent = Router.getIntentForRoute("/statusupdate/personlist");
                    intent.putExtra("extra_title", personName + " Followed");
                    // Follows send status_type 0 plus the follower's person_id alongside the date.
                    intent.putExtra("status_type", 0);
                    intent.putExtra("date", summary.model.date);
                    intent.putExtra("person_id", personId);
                    if (!(getContext() instanceof Activity))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// needed when not started from an Activity context
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Nothing to refresh: all content is set in the constructor.
     */
    @Override
    public void refreshView() {}
}
