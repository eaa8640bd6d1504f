/*
 * Converts meters to miles or feet and milliseconds to day, hour and minute parts, and builds
 * uppercase ordinal strings; the time parts are truncated toward zero.
 */
package org.veltevo.veltevo2.util;

public class Units {
    public static String ordinalSuffix(int n) {
        int lastDigit = n % 10;
        int lastTwoDigits = n % 100;
        // The last two digits catch the teens: 21 gives "21ST" but 11 and 111 give "11TH" and
        // "111TH". Negative numbers always fall to "TH" because their remainders are negative.
        if (lastDigit == 1 && lastTwoDigits != 11) {
            return n + "ST";
        }
        if (lastDigit == 2 && lastTwoDigits != 12) {
            return n + "ND";
        }
        if (lastDigit == 3 && lastTwoDigits != 13) {
            return n + "RD";
        }
        return n + "TH";
    } 
	
	public static float metersToMiles(float n) {
		return n * 0.0006213712f;
	}
	
	public static int metersToMilesRoundUp(float n) { 
		// Rounds any positive distance up, so 1 m gives 1 mile and 0 gives 0.
		return (int)Math.ceil(n * 0.0006213712f);
	}
	
	public static double metersToMilesAsDouble(float n) {	
		return n * 0.0006213712f;
	}
	
	public static float metersToFeet(float n) {
		return n * 3.28084f;
	}
			
	public static int millisToHour(float milli) {
		// This is the hour of the day, not total hours: 90,000,000 ms is 25 hours and gives 1.
		return ((int) (milli / 1000f / 60f / 60f)) % 24;
	}
	
	public static int millisToMinute(float milli) {
		return ((int) (milli / 1000f / 60f)) % 60;
	}

	public static int millisToDays(float milli){
		return ((int) (milli / 1000f / 60f/ 60f/ 24f));
	}
	
	public static int millisToTotalMinutes(float milli) {
		// Whole days are dropped, so 25 hours gives 60, not 1500.
		return millisToHour(milli) * 60 + millisToMinute(milli);
	}
	
	public static int[] getHoursAndMinutes(int milli) {
		int[] result = new int[2];
		result[0] = millisToMinute(milli);	//minutes
		result[1] = millisToHour(milli);	//hours
		return result;
	}
	
	public static boolean isMilesOver1K(float n) {
		return Units.metersToMiles(n) > 1000;
	}
	
	public static int getMilesOver1K(float n) {
		// Thousands of miles, rounded up: 1,700,000 m is about 1056 miles and gives 2.
		return (int) Math.ceil(metersToMiles(n) / 1000D);
	}
	
	public static boolean isTimeInDays(float milli) {
		return !(millisToDays(milli) <= 0);
	}
	
	public static int[] getDaysAndHours(int milli) {
		int[] result = new int[2];
		result[0] = millisToDays(milli);	//days
		result[1] = millisToHour(milli);	//hours
		return result;
	}
}
