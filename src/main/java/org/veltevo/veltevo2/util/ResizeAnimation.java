package org.veltevo.veltevo2.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width from one pixel width to another. The animation may be started on
 * any view; it is the target view that is resized.
 */
public class ResizeAnimation extends Animation {
    private final View view;
    private final int fromWidth;
    private final int toWidth;

    public ResizeAnimation(View view, int fromWidth, int toWidth) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Halfway through, 100 to 300 gives a width of 200.
        view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
