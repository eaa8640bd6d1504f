package org.veltevo.veltevo2.popups;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

/**
 * Small popup telling how many days ago a point of the levels graph is and the points gained
 * that day. Only one shows at a time: showing one dismisses the one shown before.
 */
public class LevelsPointPopup extends PopupWindow {

    private static LevelsPointPopup showing;

    private final TextView days;
    private final TextView value;

    public LevelsPointPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_levels_point, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View content = getContentView();
        days = (TextView) content.findViewById(R.id.levels_point_days);
        value = (TextView) content.findViewById(R.id.levels_point_value);
        // A tap outside the popup closes it.
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * 0 days reads as today; for example 3 and 7 read "3 days ago" and "+7 points".
     */
    public void updateValues(int daysAgo, int points) {
        Context context = getContentView().getContext();
        days.setText(daysAgo == 0
                ? context.getString(R.string.classes2_levels_point_today)
                : String.format(context.getString(R.string.levels_drop_off), daysAgo));
        value.setText(String.format(context.getString(R.string.classes2_levels_point_value), points));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (showing != null && showing != this) {
            showing.dismiss();
        }
        showing = this;
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (showing == this) {
            showing = null;
        }
    }
}
