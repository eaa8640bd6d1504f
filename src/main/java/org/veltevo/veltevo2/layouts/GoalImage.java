/*
 * Stacks a RewardsDonut in the center and a small progress label pinned to the bottom center, and
 * sizes them lazily at the first draw. The constructor creates both children, but they are added
 * only by initViews. dispatchDraw calls initViews once the view has a nonzero width, using the
 * smaller side of the canvas as the circle's size, and the init flag stops the children from being
 * added again on later draws. The label size and the circle's start rotation come from styled
 * attributes, with defaults.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.util.DrawingUtils;

public class GoalImage extends RelativeLayout {
    /**
     * Public, so callers can set up the circle and label right after construction, before the
     * first draw adds them.
     */
    public final RewardsDonut circle;
    public final TextView progress;

    private boolean init = false;

    private int status_width, status_height;
    private int start_rotation;

    public GoalImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        circle = new RewardsDonut(getContext(), attrs);

        // The attribute set is passed to the label too, so XML text attributes apply to it.
        progress = new TextView(getContext(), attrs);
        progress.setGravity(Gravity.CENTER);
        progress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        progress.setTextColor(getResources().getColor(R.color.em_light_grey));
        progress.setBackgroundResource(R.drawable.goal_status_large);
        progress.setSelected(false);
        // Raw pixel padding.
        progress.setPadding(10, 10, 10, 10);

        obtainAttributeSets(attrs);
    }

    public GoalImage(Context context) {
        this(context, null);
    }


    private void obtainAttributeSets(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GoalImage);
        // Default label size of 30 by 25 dp, converted to pixels.
        Point p = DrawingUtils.dpToDimension(getContext(), 30, 25);
        status_width = a.getDimensionPixelSize(0, p.x);
        status_height = a.getDimensionPixelSize(1, p.y);

        // Defaults to 90 and is passed to the circle's setStartRotation in initViews.
        start_rotation = a.getInteger(2, 90);

        a.recycle();
    }


    private void initViews(int circle_size){
        // Removes the children without requesting a new layout, since this runs during drawing.
        removeAllViewsInLayout();

        // For example, a 200 by 150 canvas gives a 150 by 150 circle.
        LayoutParams circleLayout = new LayoutParams(circle_size, circle_size);
        circleLayout.addRule(CENTER_IN_PARENT);
        circle.setLayoutParams(circleLayout);
        circle.setStartRotation(start_rotation);

        LayoutParams progressLayout = new LayoutParams(status_width, status_height);
        progressLayout.addRule(ALIGN_PARENT_BOTTOM);
        progressLayout.addRule(CENTER_HORIZONTAL);
        progress.setLayoutParams(progressLayout);

        addView(circle);
        addView(progress);
        // Set so that later draws skip initViews.
        init = true;
        invalidate();
    }


    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        if(!init && getWidth() != 0){
            initViews(Math.min(canvas.getWidth(), canvas.getHeight()));
        }
        super.dispatchDraw(canvas);
    }
}
