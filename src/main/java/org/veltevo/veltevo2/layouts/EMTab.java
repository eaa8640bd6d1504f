/*
 * A tab label whose background and text colors swap between blue and light grey with its state. It
 * is centered, padded by 10dp and painted with a dark grey stroke rectangle around its bounds
 * under its text. Colors from styled attributes are stored in paints during initView, and every
 * tab starts unselected.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.util.DrawingUtils;

public class EMTab extends TextView {

    public enum State {
        SELECTED,
        UNSELECTED
    }

    private Paint topColor;
    private Paint pressedColor;
    private Paint pressedBorder;

    public EMTab(Context context) {
        this(context, null);
    }

    public EMTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {

        // Initialise paint
        topColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        topColor.setStyle(Paint.Style.FILL);
        // The copy keeps the anti-alias flag and the fill style.
        pressedColor = new Paint(topColor);

        // Retrieve typedArray values
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EMTab);

        // Indices 0 and 1 of the EMTab styleable, falling back to grey and black resources.
        setTopColor(a.getColor(0, getColor(R.color.em_md_grey)));
        setPressedColor(a.getColor(1, getColor(R.color.em_black)));
        a.recycle();

        // Defaults for other values
        setTextAppearance(getContext(), R.style.EMSubtitle);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getColor(android.R.color.transparent));
        // 10dp converted to pixels, so the padding scales with screen density.
        int space = DrawingUtils.dpToPx(getContext(), 10);
        setPadding(space, space, space, space);
        pressedBorder = new Paint();
        pressedBorder.setColor(getColor(R.color.em_dk_grey));
        pressedBorder.setStyle(Paint.Style.STROKE);

        setState(State.UNSELECTED);

    }

    private void setTopColor(int color){
        topColor.setColor(color);
    }

    private void setPressedColor(int color){
        pressedColor.setColor(color);
    }

    private int getColor(int resourceId){
        return getResources().getColor(resourceId);
    }

    /**
     * SELECTED gives a blue background with light grey text, and any other state gives the
     * reverse; a null state throws here.
     */
    public void setState(State state) {
        if (state.equals(State.SELECTED)) {
            setBackgroundColor(getColor(R.color.em_blue));
            setTextColor(getColor(R.color.em_lt_grey));
        } else {
            setBackgroundColor(getColor(R.color.em_lt_grey));
            setTextColor(getColor(R.color.em_blue));
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // The border is drawn before super, so the text lands on top; a Paint with the default
        // stroke width of zero draws a hairline.
        canvas.drawRect(0, 0, getWidth(), getHeight(), pressedBorder);
        super.onDraw(canvas);
    }
}
