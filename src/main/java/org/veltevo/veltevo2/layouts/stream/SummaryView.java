/*
 * Builds the full active-day row for a Summary at construction: buildParties fills the subtitle
 * and a sentence naming the first itemsToDisplay people, and a tap opens an ActiveDayDialog for
 * the summary when it holds more than three stream items. The layout is the same for both day
 * types, and only the very-active case overwrites the subtitle text. refreshView does nothing, as
 * the content never changes after construction.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.dialogs.ActiveDayDialog;
import org.veltevo.veltevo2.streamCache.StreamItemBase;
import org.veltevo.veltevo2.streamCache.Summary;
import org.veltevo.veltevo2.util.StringUtil;

/**
 * Show an active days summary in full form.
 */
public class SummaryView extends BaseStreamView {
    private static final int VERY_ACTIVE_DAY = 15;
    /**
     * Kept so the click listener can read it after construction.
     */
    private Summary summary;

    public SummaryView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public SummaryView(Context context, Summary summary) {
        this(context);
        this.summary = summary;
        inflate(context, R.layout.stream_summary_active, this);
        buildParties();

        findViewById(R.id.stream_cont).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // With three or fewer items a tap does nothing.
                if (SummaryView.this.summary.streamItems.size() > 3) {
                    ActiveDayDialog add = new ActiveDayDialog (getContext(), SummaryView.this.summary);
                    add.show();
                }
            }
        });
    }

    private void buildParties() {
        if (summary.summaryItemsType == VERY_ACTIVE_DAY) ((TextView)findViewById(R.id.subtitle)).setText("Very Active Day");
        TextView parties = (TextView)findViewById(R.id.parties);
        // The array has itemsToDisplay slots, so streamItems must hold at least that many; a slot
        // whose item or model is null stays null.
        String names[] = new String[summary.itemsToDisplay];

        List<StreamItemBase> items = summary.streamItems;
        for (int i = 0; i < names.length; i++) {
            if (items.get(i) != null && items.get(i).model != null)
                names[i] = "<font color='#000000'>" + items.get(i).model.personName + "</font>";
        }

        String joined = StringUtil.join(names, ", ");
        int activeType = (summary.summaryItemsType == VERY_ACTIVE_DAY ? R.string.very_active_day : R.string.active_day);

        // The leftover count is the size of streamItems minus the names shown: 5 items with 3
        // shown add the active_others text with 2; otherwise active_no_others is used.
        if (items.size() > summary.itemsToDisplay) {
            joined += " " + String.format(getResources().getString(R.string.active_others), items.size() - summary.itemsToDisplay, getResources().getString(activeType));
        } else {
            joined += " " + String.format(getResources().getString(R.string.active_no_others), getResources().getString(activeType));
        }
        parties.setText(Html.fromHtml(joined));
    }

    @Override
    public void refreshView() {
    }

}
