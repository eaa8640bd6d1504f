/*
 * Stacks a check-in vertically: the check-in itself drawn as an activity row on top, then one row
 * per non-null attached activity, built by the stream item factory with the grouped flag.
 * Refreshing forwards to every child that is a stream view.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.veltevo.veltevo2.streamCache.Activity;
import org.veltevo.veltevo2.streamCache.Checkin;

public class CheckinView extends BaseStreamView {
    private ActivityView topView;

    public CheckinView(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
    }

    public CheckinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(VERTICAL);
    }

    public CheckinView(Context context, Checkin checkin, boolean isGrouped) {
        this(context);
        this.setOrientation(VERTICAL);
        // The check-in is passed where an Activity is expected, so its top row is laid out exactly
        // like an activity entry.
        topView = new ActivityView(context, checkin);
        addView(topView);
        // Null entries are skipped; the remaining rows keep the list's order below the top row.
        for (Activity act : checkin.activities) {
            if (act != null) {
                View child = StreamItemViewFactory.getViewForStreamItem(context, act, isGrouped);
                this.addView(child);
            }
        }
    }

    /**
     * Children that are not stream views are left as they are.
     */
    public void refreshView() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (child instanceof BaseStreamView) {
                ((BaseStreamView) child).refreshView();
            }
        }
    }
}
