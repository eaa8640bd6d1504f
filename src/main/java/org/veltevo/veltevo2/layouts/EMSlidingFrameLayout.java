/*
 * Draws a shifted, slightly rotated blue fill in place of its normal drawing while a slide is
 * under way. slide records the direction and the fraction and requests a redraw. It copies the
 * drawing cache into a bitmap when none is held and drops the bitmap once the fraction is zero.
 * onDraw chooses between the slide drawing and the normal one by whether that bitmap exists. The
 * shift scales with the width given to setSliderWidth, so it stays zero until that is called.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.veltevo.veltevo2.R;

public class EMSlidingFrameLayout extends FrameLayout {

    private static final int DIRECTION_LEFT = 0;
    private static final int DIRECTION_RIGHT = 1;

    /**
     * Non-null marks a slide in progress; onDraw only checks its presence.
     */
    private Bitmap bitty;

    private float amt = 0f;
    private int direction = DIRECTION_LEFT;
    private int width = 0;

    public EMSlidingFrameLayout(Context context) {
        this(context, null);
    }

    public EMSlidingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A frame layout skips onDraw unless told otherwise, and onDraw draws the slide.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (bitty != null) {

            // For example, amt 0.5 with width 400 gives a 200 pixel shift and a 2.5 degree turn;
            // DIRECTION_RIGHT negates both.
            int x = (int) (amt * width);
            float rot = 5 * amt;

            if (direction == DIRECTION_RIGHT) {
                x *= -1;
                rot *= -1;
            }

            canvas.translate(x, 0);
            canvas.rotate(rot);
            canvas.save();

            canvas.drawColor(getResources().getColor(R.color.em_yeti_blue));

        } else {
            super.onDraw(canvas);
        }
    }

    public void setSliderWidth(int w) {
        width = w;
    }

    public void slide(float proc, int dir) {

        direction = dir;
        // The sign of proc is dropped; direction comes only from dir.
        amt = Math.abs(proc);

        invalidate();

        if (bitty == null) {
            // The cache is enabled only long enough to copy it; createBitmap makes a separate
            // bitmap that remains after the cache is disabled.
            setDrawingCacheEnabled(true);
            bitty = Bitmap.createBitmap(getDrawingCache());
            setDrawingCacheEnabled(false);
        }

        if (proc == 0) {
            bitty = null;
        }

    }
}
