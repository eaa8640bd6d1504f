/*
 * Draws a level-progress chart: grid lines, point labels on the left, a start date and today's
 * date along the bottom, a dashed goal line at the top, and an orange-filled line through the
 * level's running totals. A flag marks the first day that added points. setLevel stores the level
 * and works out each day's gain and its days-ago count from the running totals. onDraw then lays
 * everything out against 40 dp left and bottom margins and records each point's x position.
 * Touches near a recorded x open a popup with that day's gain and age, so touches do nothing until
 * one draw has run.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.Levels;
import org.veltevo.veltevo2.popups.LevelsPointPopup;
import org.veltevo.veltevo2.util.CalendarUtil;
import org.veltevo.veltevo2.util.DrawingUtils;

public class LevelsGraph extends View{
	
	private Paint title;
	private Paint labels;
	private Paint subLabel;
	private Paint gridLine;
	private Paint startLine;
	private Paint goal;
	private Paint goalLine;
	private Paint pointStroke;
	private Paint opaqueOrange;
	private Bitmap flag;
	/**
	 * Sum of the 21 px title size, the 15 px small text size and 2 px. It is the top baseline for
	 * the drop-off text and the top label, and the gap from the bottom for the date labels.
	 */
	private final int extraPadding = 21 + 15 + 2;
	private int leftPadding;
	private int bottomPadding;
	private Levels level;
	private int[] points;
	private int[] daysAgo;
	/**
	 * X position of each plotted point, filled by drawPoints and read by dispatchTouchEvent; null
	 * until the first draw.
	 */
	private float[] xPoints;
	private LevelsPointPopup pop;

	public LevelsGraph(Context context) {
		this(context, null);
	}
	
	public LevelsGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initPaints();
	}

	private void initPaints() {
		title = new Paint(Paint.ANTI_ALIAS_FLAG);
		title.setStyle(Paint.Style.FILL);
		title.setTextSize(21);
		title.setFakeBoldText(true);
		
		// These copies inherit anti-aliasing, fill style, 21 px size and fake bold from title, so
		// only the differences are set below.
		labels = new Paint(title);
		Paint base = new Paint(title);
		goal = new Paint(title);
		Paint today = new Paint(title);
		today.setTextSize(15);
		pointStroke = new Paint(title);
		opaqueOrange = new Paint(title);
		gridLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridLine.setStyle(Paint.Style.STROKE);
		gridLine.setStrokeWidth(1);
		startLine = new Paint(gridLine);
		goalLine = new Paint(gridLine);
		
		title.setColor(Color.RED);
		labels.setColor(getColor(R.color.em_wolf_grey));
		labels.setTextAlign(Paint.Align.RIGHT);
		base.setColor(getColor(R.color.em_verify_bk));
		goal.setColor(getColor(R.color.em_veltevo_orange));
		opaqueOrange.setColor(getColor(R.color.em_veltevo_orange_opaque));
		today.setColor(getColor(R.color.em_veltevo_orange));
		gridLine.setColor(getColor(R.color.em_wolf_grey_opaque));
		startLine.setColor(Color.RED);
		startLine.setStrokeWidth(2);
		pointStroke.setColor(getColor(R.color.em_deep_blue));
		pointStroke.setStyle(Paint.Style.STROKE);
		pointStroke.setStrokeWidth(5);
		goalLine.setColor(getColor(R.color.em_veltevo_orange));
		// Dash pattern of 10 px on, 5 off, 5 on, 5 off, started 3 px into the pattern.
		goalLine.setPathEffect(new DashPathEffect(new float[]{10, 5, 5, 5}, 3));
		
		// Copied after labels gets its right alignment, so the PTS captions line up with the
		// numbers above them.
		subLabel = new Paint(labels);
		subLabel.setTextSize(15);
		
		flag = BitmapFactory.decodeResource(getResources(), R.drawable.flag);
	}
	
	private int getColor(int res){
		return getResources().getColor(res);
	}

	public void setLevel(Levels level) {
		this.level = level;
		int[] running = level.getRunningTotals();
		points = new int[running.length];
		daysAgo = new int[running.length];
		// Index 0 is the oldest entry and the last is today, e.g. 4 totals give daysAgo {3, 2, 1,
		// 0}.
		for(int i = running.length - 1; i > -1; i--)
			daysAgo[i] = running.length - 1 - i;
		// Turns running totals back into per-day gains, with the first measured from zero, e.g.
		// {0, 5, 5, 12} gives {0, 5, 0, 7}.
		for(int val = 0, i = 0; i < running.length; i++){
			points[i] = running[i] - val;
			val = running[i];
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(getHeight() == 0)
			return;
		// Margins are recomputed on each draw so the helpers below get pixel values for the
		// current display density.
		leftPadding = bottomPadding = DrawingUtils.dpToPx(getContext(), 40);
		
		if(level == null)
			return;
		
		// 19 lines
		drawGraphLines(canvas);
		
		// 3 labels on the left for values, 2 on the bottom for dates
		drawLeftLabels(canvas);
		drawBaseLabels(canvas);
		
		// Later calls paint over earlier ones, so the curve and its markers end up above the grid,
		// start line and labels.
		drawDropOffAndStart(canvas);
		
		drawGoalLine(canvas);
		
		drawPoints(canvas);

	}
	
	private String getDropOff(){
		// The drop-off string gets the number of gaps between totals, one less than their count.
		return String.format(getResources().getString(R.string.levels_drop_off), level.getRunningTotals().length -1);
	}

	private void drawDropOffAndStart(Canvas canvas) {
		// draw Start point
		canvas.drawLine(leftPadding, getPaddingTop(), leftPadding, getHeight()-bottomPadding, startLine);
		// draw dropoff text
		
		canvas.drawText(getDropOff(), leftPadding + 10, extraPadding, title);
	}

	private void drawGraphLines(Canvas canvas) {
		for(int i=0; i<19; i++) {
			int initialY = getHeight()-bottomPadding;
			// Integer division spaces the lines upward from the bottom axis, and i stops at 18, so
			// the highest line sits about one step below the top. Lines start 24 px left of the
			// axis.
			int step = initialY/19;
			canvas.drawLine(leftPadding -24, initialY-step*i, getWidth()-leftPadding, initialY-step*i, gridLine);
		}
	}

	private void drawLeftLabels(Canvas canvas) {
		// The top label is the points needed for the next level, the same scale getPointY uses.
		int amount = level.getNext().getPointsRequiredForNextLevel();
		for(int i=0; i<3; i++) {
			int initY = getHeight()-bottomPadding;
			int step = initY/3 - 1;
			int pts = 0;
			Rect subRec = new Rect();
			subLabel.getTextBounds("PTS",0,3,subRec);
			int lineheight = subRec.height()+2;
			if(i==0) {
				canvas.drawText(String.format("%d", pts), leftPadding-10, initY-step*i, labels);
				canvas.drawText("PTS", leftPadding-10, (initY-step*i)+lineheight, subLabel);
			}
			else if(i==1){
				pts = amount / 2;
				// The middle label is the integer half of the amount, e.g. 25 for 51, drawn at
				// half the plot height.
				canvas.drawText(String.format("%d", pts), leftPadding-10, (initY/2), labels);
				canvas.drawText("PTS", leftPadding-10, (initY/2)+lineheight, subLabel);
			}
			else if(i==2) {
				pts = amount;
				canvas.drawText(String.format("%d", pts), leftPadding-10, extraPadding, labels);
				canvas.drawText("PTS", leftPadding-10, lineheight + extraPadding, subLabel);
			}
			
		}
	}

	private void drawBaseLabels(Canvas canvas) {
		String startDate = CalendarUtil.getMonthAndDayFromString(level.getChartDateStart());
		// labels is right-aligned, so adding half the text width centres the start date on the
		// start line.
		canvas.drawText(startDate, leftPadding + labels.measureText(startDate)/2, getHeight()-extraPadding, labels);
		String today = CalendarUtil.getMonthAndDayFromMillis(System.currentTimeMillis());
		canvas.drawText(CalendarUtil.getMonthAndDayFromMillis(System.currentTimeMillis()), getWidth() - labels.measureText(today)/2, getHeight()-extraPadding, labels);
	}

	private void drawGoalLine(Canvas canvas) {
		//draw Goal Line
		canvas.drawLine(leftPadding - 10, getPaddingTop(), getWidth()-leftPadding, getPaddingTop(), goalLine);
		
		// draw Goal Text
		canvas.drawText(getResources().getString(R.string.levels_goal), (getWidth()-leftPadding)- goal.measureText(getResources().getString(R.string.levels_goal)), (getPaddingTop()+32+10), goal);
	}

	private void drawPoints(Canvas canvas) {

		Path path = new Path();
		path.moveTo(leftPadding, getHeight()-bottomPadding); // start at the bottom-left corner
		
		int[] total = level.getRunningTotals();
		xPoints = new float[total.length];
		for(int i=0; i<total.length; i++){
			float x = leftPadding + getPointX(i);
			float y = (float) getPointY(total[i]);
			xPoints[i] = x;
			path.lineTo(x, y);
		}
		Path fill = new Path(path);
		// Running the copy along the bottom axis from the right margin back to the start closes
		// the area under the curve. It is drawn before the outline so the outline stays on top.
		fill.lineTo(getWidth()-leftPadding, getHeight()-bottomPadding);
		fill.lineTo(leftPadding, getHeight()-bottomPadding);
		canvas.drawPath(fill, opaqueOrange);
		canvas.drawPath(path, pointStroke);
		
		// draw Circles
		for(int i=0; i<total.length; i++){
			// Orange disc first, then a blue ring of the same 10 px radius around it.
			canvas.drawCircle(leftPadding + getPointX(i), (float) getPointY(total[i]), 10, goal);
			canvas.drawCircle(leftPadding + getPointX(i), (float) getPointY(total[i]), 10, pointStroke);
		}
		
		// draw Flag
		for(int i=0; i<points.length; i++){
			float x = leftPadding + getPointX(i);
			float y = (float) getPointY(total[i]);
			// Only the first day with a nonzero gain gets the flag, with the bitmap's bottom-right
			// corner on that point; gains {0, 5, 0, 7} flag index 1.
			if(points[i] != 0){
				canvas.drawBitmap(flag, x - flag.getWidth(), y - flag.getHeight(), null);
				break;
			}
		}
	}

	private int getPointX(int index){
		// Splits the width between the two margins into one slice per gap by integer division: 800
		// px and 5 totals give 200 px slices, so x = 200 * index. At least two totals are needed,
		// since one total makes slice zero and the division throws.
		int width = getWidth() - leftPadding - leftPadding;
		int slice = level.getRunningTotals().length - 1;
		return (width / slice) * index;
	}
	
	private double getPointY(int val){
		int height = getHeight() - bottomPadding;
		// Scales the total against the points needed for the next level and flips it so larger
		// totals sit higher: a 700 px plot with 50 of 100 points gives y = 350. Totals above the
		// goal land above the plot top.
		return height - ((double) val / (double) level.getNext().getPointsRequiredForNextLevel()) * (getHeight() - bottomPadding);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float touchX = ev.getX();
		// points are only known once the graph has been drawn
		for(int i=0; xPoints != null && i < xPoints.length; i++){
			// Only x is tested, within 15 px either side of a point. Every matching event, moves
			// included, replaces the open popup with a new one.
			if(xPoints[i] + 15 > touchX && xPoints[i] - 15 < touchX){
				if(pop != null)
					pop.dismiss();
				pop = new LevelsPointPopup(getContext());
				pop.updateValues(daysAgo[i], points[i]);
				pop.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return super.dispatchTouchEvent(ev);
			}
		}
		// A touch away from all points closes any open popup; the event still reaches the normal
		// dispatch.
		if(pop != null)
			pop.dismiss();
		return super.dispatchTouchEvent(ev);
	}
}
