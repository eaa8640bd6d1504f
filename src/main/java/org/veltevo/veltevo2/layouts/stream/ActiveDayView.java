/*
 * Shows an active-day stream entry as the person's name followed by a dash and the description.
 * The data constructor stores the item, inflates the layout into this view, then fills both text
 * fields.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.streamCache.ActiveDay;

public class ActiveDayView extends BaseStreamView {
    private ActiveDay activeDay;

    public ActiveDayView(Context context) {
        super(context);
    }

    public ActiveDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActiveDayView(Context context, ActiveDay day) {
        this(context);
        activeDay = day;
        inflate(context, R.layout.stream_active_day_view, this);
        refreshView();
    }

    /**
     * Needs the data constructor to have run, since it reads activeDay and the inflated text
     * views.
     */
    public void refreshView()
    {
        TextView username = (TextView)findViewById(R.id.name);
        username.setText(activeDay.personName);

        TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(" - " + activeDay.description);

    }
}
