/*
 * Shows totals on a MultiSizeText, either at once or by counting up from zero with a
 * ValueAnimator. Each animate method builds an int animator through the private intToInt overload
 * with a 2000 ms duration and the shared 150 ms delay, starts it, and on each frame turns the
 * current value into numbers and unit labels through Units.
 */
package org.veltevo.veltevo2.util;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

import org.veltevo.veltevo2.layouts.MultiSizeText;

public class ValueAnimation {

	private static final long ANIMATION_DURATION = 7000;
	private static final long ANIMATION_DELAY = 150;

	/**
	 * Returns an animator that has not been started, so the caller must call start; the default
	 * duration is 7000 ms.
	 */
	public static ValueAnimator floatToFloat(float from, float to, final AnimatorUpdateListener update) {
		ValueAnimator animate = ValueAnimator.ofFloat(from, to);

		animate.setDuration(ANIMATION_DURATION);
		animate.setStartDelay(ANIMATION_DELAY);

		animate.addUpdateListener(update);

		return animate;

	}

	public static ValueAnimator intToInt(int from, int to, final AnimatorUpdateListener update) {
		ValueAnimator animate = ValueAnimator.ofInt(from, to);

		animate.setDuration(ANIMATION_DURATION);
		animate.setStartDelay(ANIMATION_DELAY);

		animate.addUpdateListener(update);

		return animate;

	}
	
	private static ValueAnimator intToInt(int from, int to, final AnimatorUpdateListener update, long duration) {
		// setDuration returns the same animator, so the listener and the 150 ms start delay stay
		// and only the duration changes.
		return intToInt(from,to, update).setDuration(duration);
	}
	
	public static void animateDistanceMiles(final MultiSizeText text, float amount, boolean animate) {
		// amount is in meters, and the unit is chosen once from the final amount, so while
		// counting up to more than 1000 miles even early frames read in thousands, such as 1k mi.
		if (Units.isMilesOver1K(amount)) {
			if (animate) {
				intToInt(0, (int)amount, new AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator curAnim) {
						// The animated value is an Integer because the animator was built with
						// ofInt; parsing its text as a float feeds the float conversions.
						float cur = Float.parseFloat(curAnim.getAnimatedValue()
								.toString());
						text.setTextFormat("%b%l", 
								Units.getMilesOver1K(cur) + "", 
								"k mi");
					}
				}, 2000).start();
			} else {
				text.setTextFormat("%b%l", 
						 Units.getMilesOver1K(amount) + "",
						"k mi");
			}
		} else { //not over 1K
			if (animate) {
				intToInt(0, (int)amount, new AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator curAnim) {
						float cur = Float.parseFloat(curAnim.getAnimatedValue()
								.toString());
						// For example 1000 m gives ceil(0.62) and shows as 1 mi.
						text.setTextFormat("%b%l", 
								Units.metersToMilesRoundUp(cur) + "", 
								"mi");
					}
				}, 2000).start();
			} else {
				text.setTextFormat("%b%l", 
						Units.metersToMilesRoundUp(amount) + "", 
						"mi");
			}
		}
	}

	public static void animateSteps(final MultiSizeText text, int toInt, boolean animate) {
		if (animate) {
			intToInt(0, toInt, new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator curAnim) {
					int cur = Integer.parseInt(curAnim.getAnimatedValue().toString());
					// The count is shown as given, followed by "k"; nothing here scales it to
					// thousands.
					text.setTextFormat("%b%l", cur+"", "k");
				}
			},2000).start();
		} else {
			text.setTextFormat("%b%l", toInt + "", "k");
		}
	}
	
	public static void animateDuration(final MultiSizeText text, int toInt, boolean animate) {
		// toInt is in milliseconds: a day or more shows days and hours, anything less shows hours
		// and minutes.
		if (Units.isTimeInDays(toInt)) {
			if (animate) {
				intToInt(0, toInt, new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator curAnim) {
						int[] time = Units.getDaysAndHours(Integer.parseInt(curAnim.getAnimatedValue().toString()));
						// Frames below one day show hours only; more than 9 days, or a whole
						// number of days, show days only, so 12 days gives "12" "d"; otherwise
						// both, so 190,800,000 ms gives 2 d and 5 h.
						if (time[0] == 0) { //Only hours left
							text.setTextFormat("%b%l", time[1] + "", "h");
						} else if (time[0] > 9 || time[1] == 0) { //Only days
							text.setTextFormat("%b%l", time[0] + "", "d");
						} else { //Days and hours
							text.setTextFormat("%b%l%b%l", time[0] + "", "d", time[1] + "", "h");
						}
					}
				},2000).start();
			} else {
				int[] time = Units.getDaysAndHours(toInt);
				if (time[0] == 0) { //Only hours left
					text.setTextFormat("%b%l", time[1] + "", "h");
				} else if (time[0] > 9 || time[1] == 0) { //Only days
					text.setTextFormat("%b%l", time[0] + "", "d");
				} else { //Days and hours
					text.setTextFormat("%b%l%b%l", time[0] + "", "d", time[1] + "", "h");
				}
			}
		} else { //Not in Days
			if (animate) {
				intToInt(0, toInt, new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator curAnim) {
						// getHoursAndMinutes puts minutes at index 0 and hours at index 1, the
						// reverse of the order in getDaysAndHours.
						int[] time = Units.getHoursAndMinutes(Integer.parseInt(curAnim.getAnimatedValue().toString()));
						// Under one hour shows minutes only, more than 9 hours shows hours only,
						// and anything else shows both, so 5,400,000 ms gives 1 h and 30 m.
						if (time[1] == 0) { //Only minutes left
							text.setTextFormat("%b%l", time[0] + "", "m");
						} else if (time[1] > 9) { //Only hours
							text.setTextFormat("%b%l", time[1] + "", "h");
						} else { //Hours and Minutes
							text.setTextFormat("%b%l%b%l", time[1] + "", "h", time[0] + "", "m");
						}
					}
				},2000).start();
			} else {
				int[] time = Units.getHoursAndMinutes(toInt);
				if (time[1] == 0) { //Only minutes left
					text.setTextFormat("%b%l", time[0] + "", "m");
				} else if (time[1] > 9) { //Only hours
					text.setTextFormat("%b%l", time[1] + "", "h");
				} else { //Hours and Minutes
					text.setTextFormat("%b%l%b%l", time[1] + "", "h", time[0] + "", "m");
				}
			}
		}
	}

    public static void animateInteger(final MultiSizeText text, int toInt, boolean animate) {
        if (animate) {
            intToInt(0, toInt, new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator curAnim) {
                    int cur = Integer.parseInt(curAnim.getAnimatedValue().toString());
                    text.setText(cur + "");
                }
            },2000).start();
        } else {
            text.setText(toInt + "");
        }
    }
}
