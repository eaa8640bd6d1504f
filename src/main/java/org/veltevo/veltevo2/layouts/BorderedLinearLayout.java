/*
 * Layout that draws a 1-pixel stroke line across its full width at the bottom of each child except
 * the last, in a colour read from XML or set later through setPaintColor.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.veltevo.veltevo2.R;

/**
 * LinearLayout that draws a separator line below every child except the last.
 */
public class BorderedLinearLayout extends LinearLayout
{
  private Paint paint;

  public BorderedLinearLayout(Context context)
  {
    super(context);
    initAttributeSet(null);
  }

  public BorderedLinearLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initAttributeSet(attrs);
  }

  private void initAttributeSet(AttributeSet attrs)
  {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeWidth(1);
    paint.setStyle(Paint.Style.STROKE);

    //Take the paint colour from the attribute set.
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BorderedLinearLayout);
    // Index 0 is the first attribute of the styleable; when the XML does not set it, the
    // em_yeti_blue colour resource is used.
    paint.setColor(a.getColor(0, getResources().getColor(R.color.em_yeti_blue)));

    a.recycle();
  }

  public void setPaintColor(int color)
  {
    paint.setColor(color);
    postInvalidate();
  }

  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);

    int lineAtY = 0;
    for(int i=0; i < getChildCount()-1; i++)
    {
      View row = getChildAt(i);
      // Line positions are running sums of child heights starting at y=0, so padding and margins
      // are not counted; heights 40, 60 and 30 give lines at 40 and 100.
      lineAtY += row.getHeight();
      canvas.drawLine(0, lineAtY, getWidth(), lineAtY, paint);
    }
  }
}
