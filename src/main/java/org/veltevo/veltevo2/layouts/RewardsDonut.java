/*
 * Draws a progress ring around a round image, with a centered percentage label, inside a square
 * fitted to the shorter side of the view. The constructor builds the two child views, then the
 * ring paint, then reads XML attributes, in that order because attribute loading writes into both.
 * Callers set a fraction with setPercent and start one of the two animations. Each animation
 * update clamps the animator's fraction to that value, converts it to degrees and invalidates.
 * dispatchDraw lets the children draw, then paints a translucent disc over the image, the ring
 * arc, and the label again on top.
 */
package org.veltevo.veltevo2.layouts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.util.ValueAnimation;

/**
 *
 *         A donut shaped data view with a circle image view as
 *         its center.
 */

public class RewardsDonut extends RelativeLayout {

    /**
     * Degrees in a full circle; the ring's sweep is the progress fraction times this.
     */
    private final int FULL_ROTATION = 360;
    /**
     * Multiplier that turns the 0-to-1 fraction into the whole-number percentage shown in the
     * label.
     */
    private final int FULL_PERCENTAGE = 100;
    public CircleImage circle;
    public MultiSizeText text;
    /**
     * Stroke paint for the progress ring; initPaints sets a width, then XML attributes override
     * both color and width.
     */
    private Paint ringColor;
    /**
     * Set by the first animation call so each instance animates at most once; later calls to
     * either animate method do nothing.
     */
    private boolean animated = false;
    /**
     * Target progress as a fraction from 0 to 1, since it is compared with the animator's 0-to-1
     * fraction; 0.75 means three quarters of the ring.
     */
    private float percent = 0;
    /**
     * Current sweep in degrees used by dispatchDraw; it stays 0 until an animation runs, so no
     * ring shows before then.
     */
    private float animatedPercent;
    /**
     * Canvas arcs measure angles clockwise from three o'clock, so the default -90 starts the ring
     * at twelve o'clock.
     */
    private int start_rotation = -90;
    private boolean showText = true;
    private boolean coverImage = true;

    // -------------------------------------------------------//
    public RewardsDonut(Context context) {
        this(context, null);
    }

    public RewardsDonut(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewsAndLayout();
        initPaints();
        loadAttributeSet(attrs);
    }

    // ------------------------------------------------------------//
    // Private methods
    // ------------------------------------------------------------//
    private void initViewsAndLayout() {
        // Both children fill this layout and are centered; the label is added after the image so
        // it sits above it.
        circle = new CircleImage(getContext());
        circle.setTag("no");
        text = new MultiSizeText(getContext());
        text.setGravity(Gravity.CENTER_HORIZONTAL |
                Gravity.CENTER_VERTICAL);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 46f);
        text.setTypeface(Typeface.createFromAsset(getResources()
                .getAssets(), "fonts/AvenirLTStd-Light.ttf"));
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        parms.addRule(CENTER_IN_PARENT);
        circle.setLayoutParams(parms);
        text.setLayoutParams(parms);
        addView(circle);
        addView(text);

        setWillNotDraw(false);
    }

    private void initPaints() {
        ringColor = new Paint();

        ringColor.setStyle(Paint.Style.STROKE);
        ringColor.setAntiAlias(true);
        // Placeholder width; loadAttributeSet replaces it with the attribute value or 4.
        ringColor.setStrokeWidth(20f);
    }

    private void loadAttributeSet(AttributeSet attrs) {
        // The indices below are positions within the RewardsDonut styleable array: 0 ring color, 2
        // stroke width, 3 image resource, 4 show text, 5 cover image, 6 start angle. Each falls
        // back to its default when the attribute is absent.
        TypedArray vals = getContext().obtainStyledAttributes(attrs,
                R.styleable.RewardsDonut);
        int strokeWidth = vals.getInt(2,
                4);
        showText = vals.getBoolean(4,
                true);
        coverImage = vals.getBoolean(5,
                true);
        ringColor
                .setColor(vals.getColor(
                        0,
                        getResources().getColor(R.color.em_veltevo_orange)));

        // The width is read as a plain integer, so it is taken as pixels with no density scaling.
        ringColor.setStrokeWidth(strokeWidth);
        start_rotation = vals.getInteger(
                6, -90);

        circle.setImageUrl("", vals.getResourceId(
                3,
                R.drawable.unknown_avatar));
        // TypedArray instances are pooled, so this one is recycled once all values have been read.
        vals.recycle();
    }

    // ------------------------------------------------------------//
    // Public interface but not view setup
    // ------------------------------------------------------------//

    public void setRingBackColor(int color) {
        // Background ring color is not supported; intentionally does nothing.
    }

    public void setRingForegroundColor(int color) {
        ringColor.setColor(color);
    }

    public void setImageUrl(String url) {
        circle.setImageUrl(url, 0);
    }

    public void setStartRotation(int val) {
        start_rotation = val;
    }

    public void setTextFormat(String format, String... args) {
        text.setTextFormat(format, args);
    }

    public void setText(String msg) {
        text.setText(msg);
    }

    /**
     * Gives both children a height of newDims pixels at full width; the new params carry no
     * centering rule, so the layout no longer centers them.
     */
    public void setDimens(int newDims) {
        RelativeLayout.LayoutParams newP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                newDims);
        circle.setLayoutParams(newP);
        circle.invalidate();
        text.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                newDims));
    }

    /**
     * Only stored; it takes effect through an animation, whose update listener reads the field on
     * every frame.
     */
    public void setPercent(float percent) {
        this.percent = percent;
    }

    /**
     * Runs for 2000 ms while the animator's fraction rises from 0 to 1, capped at percent. With
     * percent 0.75, at fraction 0.5 the label reads 50 and the sweep is 180 degrees; from fraction
     * 0.75 on they stay at 75 and 270 degrees.
     */
    public void animate_reward() {
        if (!animated) {
            animated = true;
            ValueAnimation
                    .floatToFloat(0f, percent,
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator anim) {
                                    float amount = anim.getAnimatedFraction();
                                    if (amount >= percent)
                                        amount = percent;
                                    // Takes the floor of 100 times amount, so 0.756 reads as 75;
                                    // the number and the percent sign are handed to
                                    // formatSuperScript.
                                    text.setText(MultiSizeText.formatSuperScript(
                                            "%b%l",
                                            String.valueOf(((int) Math.floor(FULL_PERCENTAGE * amount))),
                                            "%"));
                                    animatedPercent = amount * FULL_ROTATION;
                                    invalidate();
                                }
                            })
                    .setDuration(2000)
                    .start();
        }
    }

    /**
     * Same animation as animate_reward but leaves the label untouched; it shares the animated
     * flag, so only one of the two ever runs per instance.
     */
    public void animateWithoutText() {
        if (!animated) {
            animated = true;
            ValueAnimation
                    .floatToFloat(0f, percent,
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator anim) {
                                    float amount = anim.getAnimatedFraction();
                                    if (amount >= percent)
                                        amount = percent;
                                    animatedPercent = amount * FULL_ROTATION;
                                    invalidate();
                                }
                            })
                    .setDuration(2000)
                    .start();
        }
    }

    /**
     * Read at the next draw; nothing is invalidated here, so the change shows only when the view
     * next redraws.
     */
    public void setCoverImage(boolean cover) {
        coverImage = cover;
    }

    // ---------------------------------------------------//
    // Overrides
    // ---------------------------------------------------//

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {

        // Copied once so the whole frame uses a single start angle.
        int STARTING_RING_POSITION = start_rotation;

        // Children are drawn first so the cover, ring and label painted below land on top of the
        // image.
        super.dispatchDraw(canvas);
        // Nothing extra is drawn until the view has been laid out with a width.
        if (getWidth() != 0) {
            super.dispatchDraw(canvas);
            Paint p = new Paint();
            p.setColor(Color.BLACK);
            p.setAntiAlias(true);
            // An alpha of 90 out of 255 darkens the image by about a third while leaving it
            // visible.
            p.setAlpha(90);
            p.setStyle(Paint.Style.FILL);
            // The square's side is the shorter dimension, centered in the view. For 300 by 200
            // pixels: dim 200, dimHalf 100, square (50, 0, 250, 200).
            int dim = Math.min(getWidth(), getHeight());
            int dimHalf = dim / 2;
            int padding = 0;

            RectF rectF =
                    new RectF(
                            getWidth() / 2 - dimHalf + padding,
                            getHeight() / 2 - dimHalf + padding,
                            getWidth() / 2 + dimHalf - padding,
                            getHeight() / 2 + dimHalf - padding);

            // translucent cover over the image
            if (coverImage)
                canvas.drawArc(rectF, 0, FULL_ROTATION, false, p);

            // Ensure no padding, even the ring's size dimensions will be handled
            // by the shorter/smaller dimension (Width or Height)
            padding = 0;
            // The stroke is centered on the square's edge, so half of the ring's width falls
            // outside it.
            rectF =
                    new RectF(
                            getWidth() / 2 - dimHalf + padding,
                            getHeight() / 2 - dimHalf + padding,
                            getWidth() / 2 + dimHalf + padding,
                            getHeight() / 2 + dimHalf + padding);

            // progress ring
            canvas.drawArc(rectF, STARTING_RING_POSITION, animatedPercent,
                    false,
                    ringColor);

            // The label is drawn again after the cover so it is not darkened; when hidden it is
            // set to GONE so the children pass stops drawing it too.
            if (showText)
                text.draw(canvas);
            else
                text.setVisibility(View.GONE);
        }
    }

}
