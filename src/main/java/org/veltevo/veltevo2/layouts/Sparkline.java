package org.veltevo.veltevo2.layouts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.DashboardPoints;
import org.veltevo.veltevo2.util.BitmapPaint;

/**
 * 
 *         Draws dashboard points as a smoothed, animatable line with a bullet
 *         at each end.
 */
public class Sparkline extends ImageView {

	private final int STROKE_WIDTH          = 15;
	private List<Point> points;
	private final CornerPathEffect cornerPathEffect;
	private Paint lBullet;
	private Paint rBullet;
	private DashboardPoints saveInstance[];
	private final int height;
	private final int   DEFAULT_HEIGHT      = 80;
	private Point       start;
	private Point       end;
	private float       t     = 0.0f;

	// --------------------------------------------------//
	// Constructors
	// ---------------------------------------------------//
	public Sparkline(Context context) {
		super(context);
		setWillNotDraw(false);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		initPaints();

		// 80 dp in pixels, e.g. 160 at density 2.
		height = (int) (DEFAULT_HEIGHT * getResources().getDisplayMetrics().density);
		cornerPathEffect = new CornerPathEffect(60.0f);
	}

	public Sparkline(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		initPaints();

		height = (int) (DEFAULT_HEIGHT * getResources().getDisplayMetrics().density);
		cornerPathEffect = new CornerPathEffect(60.0f);
	}

	private void initPaints() {
		lBullet = new Paint(Paint.ANTI_ALIAS_FLAG);
		lBullet.setStyle(Paint.Style.FILL);
		lBullet.setColor(Color.rgb(37, 211, 201));

		rBullet = new Paint(Paint.ANTI_ALIAS_FLAG);
		rBullet.setStyle(Paint.Style.FILL);
		rBullet.setColor(Color.rgb(231, 91, 91));
	}

	// ---------------------------------------------//
	// Private
	// ---------------------------------------------//
	private int getMeantWidth() {
		// Based on the screen width, not the view's: 20 dp less than the display, e.g. 1080 - 20*3
		// = 1020 px.
		return (int) (getResources().getDisplayMetrics().widthPixels - 20 * getResources().getDisplayMetrics().density);
	}

	// ----------------------------------------------//
	// Points handling
	// ----------------------------------------------//
	public void addData(DashboardPoints[] results) {
		// Kept so that onDraw can rebuild the points from the raw values.
		saveInstance = results;
		points = new ArrayList<Point>();
		for (DashboardPoints dp : results) {
			points.add(new Point(0, dp.getIntValue()));
		}
		if (points.size() > 0) {
			scaleDataPointsEvenly();
			smoothPoints(4);
		}
	}

	// Assigns the weighted width position point with an evenly spaced one.
	private void scaleDataPointsEvenly() {
		if (points != null) {
			// Spaces the points evenly over the screen-based width. 1020 px and 4 points give x =
			// 15, 270, 525, 780; adjustEndPoints later pins both ends.
			int xStep = getMeantWidth() / points.size();
			for (int i = 0; i < points.size(); i++) {
				points.get(i).x = xStep * i + STROKE_WIDTH;
				scaleDataPointToLayerPoint(points.get(i));
			}
		}
	}

	// This is the main difficulty in this drawing in particular. The points
	// vertical range should not be exceeded by the line at any point; So the
	// idea is to try and cap it.
	private void scaleDataPointToLayerPoint(Point p) {
		// A value of 150 maps to the full height. Results are clamped to keep 1.5 strokes (22.5
		// px) from the top and bottom, then flipped because canvas y grows downward. With height
		// 160, a value of 75 ends at y 80 and a value of 200 ends at y 23.
		float max = height;
		float min = 0f;
		// Reduce amount it affects the curve.
		p.y = (int) (p.y * (max / 150f));
		if (p.y + STROKE_WIDTH * 1.5 > max)
			p.y = (int) (max - (STROKE_WIDTH * 1.5));
		else if (p.y - STROKE_WIDTH * 1.5 < min)
			p.y = (int) (min + (STROKE_WIDTH * 1.5));

		p.y = (int) (max - p.y);
	}

	private void smoothPoints(int granularity) {
		List<Point> drawPoints = new ArrayList<Point>();
		drawPoints.add(points.get(0));
		if (points.size() > 2)
			drawPoints.add(points.get(1));

		// Catmull-Rom interpolation between p1 and p2 adds granularity - 1 samples at t =
		// j/granularity (0.25, 0.5, 0.75 for 4), then p2. With fewer than four points the loop
		// never runs and the points are drawn as given; a single point becomes two copies of
		// itself.
		for (int i = 1; i < points.size() - 2; i++) {
			Point p0 = points.get(i - 1);
			Point p1 = points.get(i);
			Point p2 = points.get(i + 1);
			Point p3 = points.get(i + 2);
			for (int j = 1; j < granularity; j++) {
				float t = (float) j * (1f / (float) granularity);
				float t2 = t * t;
				float t3 = t2 * t;

				Point ip = new Point();
				ip.x = (int) (0.5 * ((2 * p1.x)
						+ (p2.x - p0.x) * t
						+ (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * t2 + (3
						* p1.x - p0.x - 3 * p2.x + p3.x)
						* t3));
				ip.y = (int) (0.5 * ((2 * p1.y)
						+ (p2.y - p0.y) * t
						+ (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * t2 + (3
						* p1.y - p0.y - 3 * p2.y + p3.y)
						* t3));

				drawPoints.add(ip);
			}
			drawPoints.add(p2);
		}
		drawPoints.add(new Point(points.get(points.size() - 1)));
		points = drawPoints;
	}

	// --------------------------------------------//
	// Drawing
	// --------------------------------------------//

	// If there is only one point or on the ends they must be doubled, for there
	// to be a cornerEffect to the Path.
	private void adjustEndPoints() {
		if (points.size() < 2)
			points.add(new Point(getMeantWidth() - STROKE_WIDTH - 10, points.get(0).y));
		// Pins the ends to x 25 and to 25 px short of getMeantWidth (15 stroke + 10), e.g. 995 at
		// 1020. This runs on every draw, but it only sets x, so repeats leave the list unchanged.
		points.get(0).x = 25;
		points.get(points.size() - 1).x = getMeantWidth() - STROKE_WIDTH - 10;
	}

	private Path createPath() {

		adjustEndPoints();

		start = points.get(0);
		end = points.get(points.size() - 1);

		Path path = new Path();
		path.moveTo(start.x, start.y);
		for (int i = 1; i < points.size(); i++) {
			path.lineTo(points.get(i).x, points.get(i).y);
		}
		path.lineTo(end.x, end.y);
		// addCircle starts a second contour. PathMeasure in getCoordsFromPath reads only the first
		// one, so sampling covers just the line.
		path.addCircle(end.x, end.y, 7f, Path.Direction.CCW);

		return path;
	}

	public void animate_sparkline() {
		t = 0;
		// t climbs from 0 to 1 over 2000 ms, and each step redraws the partial line.
		ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
		va.setDuration(2000);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator curAnim) {
				t = curAnim.getAnimatedFraction();
				postInvalidate();
			}
		});
		va.start();
	}

	// ---------------------------------------------//
	// Overrides
	// ---------------------------------------------//
	@Override
	protected void onDraw(@NonNull Canvas canvas) {

		final int BULLETS = 20;
		super.onDraw(canvas);
		if (getVisibility() == View.VISIBLE
				&& (height == 0 || getMeantWidth() == 0))
		{
			addData(saveInstance);
			postInvalidate();
		} else {
			if (points != null && !points.isEmpty()) {
				Path path = createPath();
				if (path != null) {
					Paint paint = BitmapPaint.getInstanceFromResourceDimen(
							getResources(),
							R.drawable.sparkline,
							getMeantWidth(),
							height);
					// With no paint nothing is drawn, including the bullets.
					if (paint != null) {
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(STROKE_WIDTH);
						paint.setDither(true);
						paint.setStrokeJoin(Paint.Join.ROUND);
						paint.setStrokeCap(Paint.Cap.ROUND);
						paint.setPathEffect(cornerPathEffect);
						// Get the standard path and reduce to approximate honing
						// on position t given.

						Path drawPath = getAnimatedPath(path);
						canvas.drawPath(drawPath, paint);
						canvas.drawCircle(start.x, start.y, BULLETS, lBullet);
						// The end bullet appears only once progress reaches 0.97, matching the
						// final segment added in getAnimatedPath.
						if (t >= 0.97f)
							canvas.drawCircle(end.x, end.y, BULLETS, rBullet);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param val
	 *            Animation progress. At or above the threshold (0.97f) the
	 *            end point circle is drawn as well.
	 */
	public void setTime(float val) {
		// Does not redraw on its own; the new progress shows on the next draw.
		t = val;
	}

	// Samples the path up to progress t to build the partially drawn line.
	private Path getAnimatedPath(Path path) {
		Path drawPath = new Path();
		drawPath.moveTo(getCoordsFromPath(path, 0f)[0], getCoordsFromPath(path, 0f)[1]);
		// Samples every 3% of the path length, so t = 0.5 gives 17 points, from 0 to 0.48. From
		// 0.97 on, the line is joined to the true end.
		for (float f = 0f; f < t; f += 0.03f) {
			drawPath.lineTo(getCoordsFromPath(path, f)[0], getCoordsFromPath(path, f)[1]);
		}
		if (t >= 0.97f) {
			drawPath.lineTo(getCoordsFromPath(path, 1f)[0], getCoordsFromPath(path, 1f)[1]);
			drawPath.lineTo(end.x, end.y);
		}

		return drawPath;
	}

	private float[] getCoordsFromPath(Path path, float step) {
		PathMeasure pm = new PathMeasure(path, false);
		float coords[] = { 0f, 0f };

		pm.getPosTan(pm.getLength() * step, coords, null);

		return coords;
	}
}
