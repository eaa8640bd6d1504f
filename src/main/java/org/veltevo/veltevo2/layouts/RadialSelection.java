package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.util.DrawingUtils;

/**
 * Radial menu opened by the center icon (R.id.center_icon). The children of this layout other than
 * the center icon are the options: they sit on the center and fan out on an arc above it while
 * the menu is open, and are hidden while it is closed.
 */
public class RadialSelection extends FrameLayout {

    /**
     * Told each time the menu opens or closes.
     */
    public interface RadialVisibilityChangedListener {
        void onVisibilityChanged(boolean isVisible);
    }

    private static final int RADIUS_DP = 100;
    private static final long DURATION = 200;

    private final List<View> options = new ArrayList<View>();
    private View center;
    private boolean open = false;
    private RadialVisibilityChangedListener listener;

    public RadialSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() != R.id.center_icon) {
                options.add(child);
                child.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The center icon may also sit elsewhere in the window, so it is looked up from the root.
        if (center == null) {
            center = getRootView().findViewById(R.id.center_icon);
            if (center != null) {
                center.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (open) {
                            close();
                        } else {
                            open();
                        }
                    }
                });
            }
        }
    }

    public void setRadialVisibilityChangedListener(RadialVisibilityChangedListener listener) {
        this.listener = listener;
    }

    private void open() {
        open = true;
        int radius = DrawingUtils.dpToPx(getContext(), RADIUS_DP);
        // The options are spread evenly from 150 to 30 degrees, so three land at 150, 90 and 30.
        int n = options.size();
        for (int i = 0; i < n; i++) {
            double angle = Math.toRadians(n == 1 ? 90 : 150 - 120.0 * i / (n - 1));
            View option = options.get(i);
            option.setTranslationX(0);
            option.setTranslationY(0);
            option.setVisibility(VISIBLE);
            option.animate()
                    .translationX((float) (radius * Math.cos(angle)))
                    .translationY((float) (-radius * Math.sin(angle)))
                    .setDuration(DURATION);
        }
        if (listener != null) {
            listener.onVisibilityChanged(true);
        }
    }

    /**
     * Draws the options back into the center and hides them. Does nothing when already closed.
     */
    public void close() {
        if (!open) {
            return;
        }
        open = false;
        for (final View option : options) {
            option.animate()
                    .translationX(0)
                    .translationY(0)
                    .setDuration(DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // A reopen during the animation keeps the option visible.
                            if (!open) {
                                option.setVisibility(GONE);
                            }
                        }
                    });
        }
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
    }
}
