/*
 * Static helpers that turn raw values into display strings, including the stream's date header
 * text. getDateText formats the month and day and prefixes a today or yesterday label taken from
 * resources.
 */
package org.veltevo.veltevo2.util;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.veltevo.veltevo2.R;

public class StringUtil {
    public static String expandCamelCase(String val) {
        String ret = "";

        // Splits before each uppercase letter and adds a space after every non-empty piece, so
        // "fooBarBaz" gives "foo Bar Baz " with a trailing space; a null val throws.
        String[] words = val.split("(?=[A-Z])");

        for (String word : words) {
            if (word != null && !word.equals("")) {
                ret += word + " ";
            }
        }

        return ret;
    }

    public static String stripTags(String in) {
        // The lazy match removes each tag on its own: "a<b>c</b>d" becomes "acd", and a lone "<"
        // with no closing ">" is kept.
        return in.replaceAll("\\<.*?\\>", "");
    }

    public static String capitalizeFirst(String word) {
        // Returns an empty string for null or empty input, while uppercaseFirst returns null in
        // that case.
        String ret = "";

        if (word != null && word.length() != 0) {
            ret = Character.toUpperCase(word.charAt(0)) + word.substring(1);
        }

        return ret;
    }

    public static Spanned addAsterisk(String text) {
        // The text itself is parsed as HTML, so any markup or entities in it are interpreted
        // rather than shown literally.
        Spanned ret = Html.fromHtml(text
                + " <font color=\"#ff0000\">&#42;</font>");

        return ret;
    }

    public static String stripPhoneNumber(String number) {
        String ret = null;

        if (number != null && number.length() != 0) {
            // Keeps digits only, so "(12) 345-678" becomes "12345678"; null or empty input returns
            // null.
            ret = number.replaceAll("[^0-9]", "");
        }

        return ret;
    }

    public static String join(String[] arr, String delimiter) {
        String val = "";

        for (int i = 0; i < arr.length; i++) {
            val += arr[i];

            // The delimiter goes only between elements: {"a","b","c"} with "," gives "a,b,c", and
            // an empty array gives "".
            if (i != arr.length - 1)
                val += delimiter;
        }

        return val;
    }

    public static String uppercaseFirst(String val) {
        String ret = null;

        if (val != null && val.length() >= 1) {
            char first = val.charAt(0);
            char cap = Character.toUpperCase(first);

            ret = cap + val.substring(1);
        }

        return ret;
    }

    public static void pluralOrSingular(TextView text, int value,
                                        int singularResource, int pluralResource) {
        String textValue;

        // Only exactly 1 picks the singular resource; 0 and negative values take the plural.
        if (value == 1) {
            textValue = text.getContext().getString(singularResource);
        } else {
            textValue = text.getContext().getString(pluralResource);
        }

        text.setText(textValue);
    }

    public static void pluralOrSingular(TextView text, String additionalText, int value,
                                        int singularResource, int pluralResource) {
        String textValue;

        if (value == 1) {
            // Same choice as above, with additionalText and one space placed before the chosen
            // string.
            textValue = additionalText + " " + text.getContext().getString(singularResource);
        } else {
            textValue = additionalText + " " + text.getContext().getString(pluralResource);
        }

        text.setText(textValue);
    }

    public static String getDateText(Resources res, Date date) {
        String ret = "";

        if (date == null) {
            return ret;
        }

        // The month name comes from the default locale and is then uppercased, so March 5 gives
        // "MARCH 5".
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM d");
        String dateText = formatter.format(date);
        dateText = dateText.toUpperCase();

        Calendar headerCal = Calendar.getInstance();
        headerCal.setTime(date);

        Calendar today = CalendarUtil.getToday();
        Calendar yesterday = CalendarUtil.getToday();
        // Calendar.add rolls over month and year, so on January 1 yesterday becomes December 31 of
        // the previous year.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        // Year, month and day of month are compared. The prefix string is joined with no separator,
        // so the resource supplies any spacing.
        if ((headerCal.get(Calendar.YEAR) == today.get(Calendar.YEAR))
                && (headerCal.get(Calendar.MONTH) == today.get(Calendar.MONTH))
                && (headerCal.get(Calendar.DAY_OF_MONTH) == today
                .get(Calendar.DAY_OF_MONTH))) {
            ret = res.getString(R.string.today_header) + dateText;
        } else if ((headerCal.get(Calendar.YEAR) == yesterday
                .get(Calendar.YEAR))
                && (headerCal.get(Calendar.MONTH) == yesterday
                .get(Calendar.MONTH))
                && (headerCal.get(Calendar.DAY_OF_MONTH) == yesterday
                .get(Calendar.DAY_OF_MONTH))) {
            ret = res.getString(R.string.yesterday_header) + dateText;
        } else {
            // Any other date, including a future one, gets no prefix.
            ret = dateText;
        }

        return ret;
    }
}
