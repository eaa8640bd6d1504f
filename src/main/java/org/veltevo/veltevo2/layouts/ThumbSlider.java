/*
 * Draws a horizontal pill-shaped selector whose child TextViews are equal-width options, with a
 * highlighted thumb that follows the finger. Entries, colors and font come from XML attributes
 * during construction, and each entry becomes a weighted TextView. Touch events move xTouch, the
 * thumb's center x, and redraw. On release, or on tapping another option, a ValueAnimator slides
 * xTouch to the nearest child's center and then passes that child and its index to the listener.
 * onSizeChanged must run before onDraw, because it creates the offscreen bitmap, canvas, thumb
 * rectangle and clip path that drawing reuses.
 */
package org.veltevo.veltevo2.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

/**
 * This is a widget intended to be used as a sliding tab-type widget where you swipe
 * across to select different options within the slider.
 */
public class ThumbSlider extends LinearLayout implements View.OnTouchListener {
    /**
     * Shared by every option TextView: full width and height with weight 1, so the options split
     * the width equally.
     */
    private final LayoutParams textParams;
    private Path clipPath;
    private RectF tempR;
    private Bitmap tempB;
    private Canvas tempC;
    private Paint thumbColor;
    private Paint bkColor;
    private RectF thumb;
    private int textColor;
    private Typeface typeF;
    /**
     * Horizontal center of the thumb in view coordinates; touch handling, the animator and onDraw
     * all read or write it.
     */
    private float xTouch;
    /**
     * Index of the most recently targeted option; a touch-down on it starts a drag instead of an
     * animation.
     */
    private int lastIndex;
    /**
     * Number of entries loaded from XML; used as the target index when a touch goes past the right
     * edge.
     */
    private int max;
    /**
     * Corner radius, recomputed as half the height so both ends are semicircles.
     */
    private int offset;

    private ThumbSlideListener listen;

    public interface ThumbSlideListener{
        void onItemSelected(View slide, int pos);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addThumbSlideListener(ThumbSlideListener listener){
        listen = listener;
    }

    public ThumbSlider(Context context){
        this(context, null);
    }

    public ThumbSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        textParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1);
        textColor = Color.WHITE;
        xTouch = 0;
        lastIndex = 0;
        max = 0;
        offset = 0;

        initPaint();
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setOnTouchListener(this);
        loadAttributes(attrs);

        // Software rendering keeps the path clip in onDraw working on platform versions whose
        // hardware pipeline lacks clipPath support.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = true;
        // Touches beyond the padded edges jump to the first or last option before the action
        // itself is handled.
        if(motionEvent.getX() < -getPaddingLeft()){
            // to the left
            setSelected(0);
        } else if(motionEvent.getX() > getWidth() + getPaddingRight()){
            // to the right
            setSelected(max - 1);
        }
        switch (motionEvent.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // Tapping a different option animates straight to it and returns false, leaving
                // the gesture unclaimed by this listener.
                if(getClosestToPos((int)motionEvent.getX()) != lastIndex) {
                    animateToIndex(getClosestToPos((int) motionEvent.getX()));
                    handled = false;
                    break;
                } else{
                    // Pressing the current option starts a drag, so the thumb center jumps to the
                    // finger.
                    xTouch = motionEvent.getX();
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                xTouch = motionEvent.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // On release the thumb slides from wherever it was dragged to the center of the
                // nearest option.
                snapToClosest();
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void initPaint(){
        thumbColor = new Paint();
        thumbColor.setColor(getResources().getColor(R.color.em_veltevo_orange));
        thumbColor.setStyle(Paint.Style.FILL);
        thumbColor.setAntiAlias(true);

        // Copies the fill style and antialiasing of the thumb paint, so only the color differs.
        bkColor = new Paint(thumbColor);
        bkColor.setColor(getResources().getColor(R.color.em_deep_blue));
        bkColor.setStyle(Paint.Style.FILL);
        bkColor.setAntiAlias(true);
    }

    private void loadAttributes(AttributeSet attrs){
        if(attrs == null) return;
        TypedArray vals = getContext().obtainStyledAttributes(attrs, R.styleable.ThumbSlider);
        // styleable indices follow the alphabetical order of the attribute names
        setTextColor(vals.getColor(0, Color.WHITE));
        setThumbColor(vals.getColor(2, getResources().getColor(R.color.em_veltevo_orange)));
        setBackgroundColor(vals.getColor(1, getResources().getColor(R.color.em_wolf_grey)));

        String typeface = vals.getString(3);
        // Without a font attribute a bundled asset path is used; Typeface.createFromAsset throws
        // if that asset cannot be loaded.
        typeface = typeface == null ? "fonts/AvenirLTStd-Roman.ttf" : typeface;
        setTypeFace(typeface);
        // if nothing in xml defined we will have empty option list
        int arrayResId = vals.getResourceId(4, -1);
        String[] text = arrayResId == -1 ? new String[0] : getResources().getStringArray(arrayResId);
        // Text color and typeface must already be set here, because addSection reads them while
        // creating each TextView.
        setEntries(text);


        vals.recycle();
    }

    private void setTextColor(int color){
        this.textColor = color;
    }

    @Override
    public void setBackgroundColor(int color){
        bkColor.setColor(color);
    }

    private void setThumbColor(int color){
        thumbColor.setColor(color);
    }

    private void setEntries(String[] items){
        // max counts only this array; children are appended, not replaced.
        max = items.length;
        for(String item: items) addSection(item);
    }

    private void setTypeFace(String path){
        if(path != null)
            typeF = Typeface.createFromAsset(getContext().getAssets(), path);
    }

    private void addSection(String name){
        TextView text = new TextView(getContext());
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 16sp.
        text.setTextSize(2, 16);
        text.setTextColor(textColor);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(textParams);
        text.setText(name);
        if(typeF != null) text.setTypeface(typeF);
        addView(text);
        postAddSection();
    }

    private void postAddSection() {
        // Parks the thumb over the first option. Before layout the child's right edge and width
        // are both zero, so this yields 0, and onDraw recomputes it once the children are laid
        // out.
        xTouch = getCenterOfView(0);
        invalidate();
    }

    private void snapToClosest(){
        animateToIndex(getClosestToPos((int)xTouch));
    }

    /**
     * Returns the child whose horizontal bounds contain xPos, scanning right to left so that a
     * point on a shared edge resolves to the left child. Past the last child it returns the last
     * index; left of all children, or with none, it returns 0. Example: with children spanning
     * 0–100, 100–200 and 200–300, xPos 100 matches child 1 and then child 0, giving 0, while xPos
     * 350 gives 2.
     */
    private int getClosestToPos(int xPos){
        int bestFit = 0;
        for(int i = getChildCount() - 1; i > -1; i--){
            int childRight = getChildAt(i).getRight();
            int childLeft = getChildAt(i).getLeft();
            if(childLeft <= xPos && childRight >=xPos){
                bestFit = i;
            }
            if(i == getChildCount() - 1 && xPos > childRight){
                bestFit = i;
            }
        }
        return bestFit;
    }

    private void setSelected(int pos){
        animateToIndex(pos);
    }

    private void animateToIndex(int index) {
        // Invalid indices, such as max - 1 with no entries, are ignored without animating or
        // notifying.
        if(isValidIndex(index)){
            int centerX = getCenterOfView(index);
            handleAnimation(index, centerX);
            // lastIndex changes when the slide starts, not when it ends.
            lastIndex = index;
        }
    }

    private boolean isValidIndex(int index){
        return index < getChildCount() &&
                index > -1 &&
                getChildCount() != -1;
    }

    /**
     * Right edge minus half the drawing width is the child's center in this view's coordinates, or
     * 0 for an invalid index. Example: a child spanning 100 to 200 gives 200 - 50 = 150.
     */
    private int  getCenterOfView(int index){
        int xPos = 0;
        if(isValidIndex(index)){
            Rect bounds = new Rect();
            getChildAt(index).getDrawingRect(bounds);

            xPos = getChildAt(index).getRight() - bounds.width()/2;
        }
        return xPos;
    }

    private void handleAnimation(final int index, int toPos){
        // Animates from the current thumb center, truncated to int, to toPos over 300 ms; each
        // frame writes xTouch and redraws.
        ValueAnimator helperAnim = ValueAnimator.ofInt((int)xTouch, toPos);
        helperAnim.setDuration(300);

        helperAnim.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animat){
                super.onAnimationEnd(animat);
                // The listener is told only once the slide ends, with whichever child sits at that
                // index then.
                if(listen != null) listen.onItemSelected(getChildAt(index), index);
            }
        });
        helperAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator){
                xTouch = (Integer)valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        helperAnim.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int lr = getPaddingLeft() + getPaddingRight();
        int tb = getPaddingTop() + getPaddingBottom();
        // The bitmap excludes the padding; Bitmap.createBitmap throws if either resulting size is
        // zero or less.
        w -= lr;
        h -= tb;

        tempB = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        tempC = new Canvas(tempB);
        offset = (int)(getHeight()/2);
        tempC.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                offset, offset, bkColor);
        thumb = new RectF();
        thumb.top = 0;
        thumb.bottom = getHeight();
        clipPath = new Path();
        // Reused every frame to repaint the whole slider background.
        tempR = new RectF(0, 0, getWidth(), getHeight());
    }

    // slider and thumb are drawn into an offscreen bitmap, then clipped to a pill shape
    @Override
    public void onDraw(Canvas canvas){
        // A zero center means no usable position yet, as when it was set before layout, so the
        // thumb is placed on the first option.
        if(xTouch == 0) xTouch = getCenterOfView(0);
        // the slider background is drawn separately from the view background
        offset = (int)(getHeight()/2);
        // Repainting the background each frame erases the thumb's previous position.
        tempC.drawRoundRect(tempR, offset, offset, bkColor);
        // draw thumb on top of slider
        if(tempC != null && getChildCount() > 0){
            // Thumb width is one option's share of the view width. Example: width 300 with 3
            // options gives 100, so xTouch 150 spans 100 to 200.
            int area = getWidth()/getChildCount();
            thumb.left = xTouch - area/2;
            thumb.right = xTouch + area/2;
            tempC.drawRoundRect(thumb, offset, offset, thumbColor);
        }
        clipPath.reset();
        // Two end circles with radius half the height, plus the rectangle between their centers,
        // form the pill outline that the bitmap is clipped to.
        clipPath.addCircle(offset, offset, offset, Path.Direction.CCW);
        clipPath.addCircle(getWidth()-offset, offset, offset, Path.Direction.CCW);
        clipPath.addRect(offset, 0.0f, getWidth()-offset, getHeight(), Path.Direction.CCW);
        canvas.clipPath(clipPath);
        // now draw our bitmap background
        canvas.drawBitmap(tempB, 0, 0, null);
        super.onDraw(canvas);
    }
}
