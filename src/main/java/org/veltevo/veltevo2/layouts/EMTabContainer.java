/*
 * Turns a string array resource into a row of equally wide EMTab children, with the first one
 * selected, and keeps one tab selected as tabs are tapped. Each tab's click handler calls
 * setTabSelected with its own index. That method marks every child unselected, selects the tab at
 * the index, and passes the index and tab to an optional TabSelector. onDraw draws a dark grey
 * stroke rectangle after the container's own drawing.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import org.veltevo.veltevo2.R;

public class EMTabContainer extends LinearLayout {
    private final Paint pressedBorder;
    private TabSelector tSelect;

    public EMTabContainer(Context context) {
        this(context, null);
    }

    public EMTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // This runs before pressedBorder is assigned; it only builds the tabs.
        initAttributes(attrs);

        pressedBorder = new Paint();
        pressedBorder.setColor(getResources().getColor(R.color.em_dk_grey));
        pressedBorder.setStyle(Paint.Style.STROKE);
    }

    private void initAttributes(AttributeSet attrs) {

        TypedArray tv = getContext().obtainStyledAttributes(attrs, R.styleable.EMTabContainer);
        // -1 means the options attribute is missing, and the container starts with no tabs.
        setOptions(tv.getResourceId(0, -1));
        tv.recycle();

    }

    private void setOptions(int optionsId) {
        if (optionsId != -1)
            setOptions(getResources().getStringArray(optionsId));
    }

    private void setOptions(final String[] options) {
        // Existing views are cleared first, so another call replaces the tabs.
        removeAllViews();

        if (options == null || options.length <= 0)
            return;

        // With zero width and equal weights, e.g. 4 options give 0.25 each and split the width
        // evenly.
        float weight = 1f / options.length;
        for (int j = 0; j < options.length; j++) {
            // A final copy of the index is captured by the click listener.
            final int i = j;
            LinearLayout.LayoutParams llp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);

            EMTab pt = new EMTab(getContext());
            if (i == 0)
                pt.setState(EMTab.State.SELECTED);

            pt.setLayoutParams(llp);

            pt.setText(options[i]);

            pt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabSelected(i);
                }
            });

            addView(pt);
        }
    }

    /**
     * Every child must be an EMTab and i must be a valid index; otherwise the cast or the null
     * child at i fails, e.g. i = 3 with three tabs.
     */
    public void setTabSelected(int i) {
        for (int j = 0; j < getChildCount(); j++) {
            EMTab vi = (EMTab) getChildAt(j);
            vi.setState(EMTab.State.UNSELECTED);
        }

        EMTab tab = (EMTab) getChildAt(i);
        tab.setState(EMTab.State.SELECTED);
        invalidate();

        // The selector is told after the states change, including when this is called from code
        // and not by a tap.
        if (tSelect != null)
            tSelect.onTabSelected(i, tab);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(1, 1, getWidth(), getHeight(), pressedBorder);
    }


    public void setTabSelector(TabSelector tb) {
        this.tSelect = tb;
    }

    public interface TabSelector {
        void onTabSelected(int i, EMTab vi);
    }
}
