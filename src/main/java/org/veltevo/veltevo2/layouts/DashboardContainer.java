/*
 * Linear layout that draws a 1-pixel line in the em_yeti_blue colour below each child except the
 * last two, at running sums of child heights from y=0; four children of height 50 get lines at 50
 * and 100.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.veltevo.veltevo2.R;

public class DashboardContainer extends LinearLayout
{
  public DashboardContainer(Context context)
  {
    super(context);
  }

  public DashboardContainer(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void dispatchDraw(@NonNull Canvas canvas)
  {
    super.dispatchDraw(canvas);

    int lineAtY = 0;
    for(int i=0; i < getChildCount() - 2; i++)
    {
      View row = getChildAt(i);
      lineAtY += row.getHeight();
      // A new paint is built for every line on every draw pass.
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(getResources().getColor(R.color.em_yeti_blue));
      paint.setStrokeWidth(1);
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawLine(0, lineAtY, getWidth(), lineAtY, paint);
    }
  }
}
