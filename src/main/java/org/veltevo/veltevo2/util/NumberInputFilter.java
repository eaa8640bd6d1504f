package org.veltevo.veltevo2.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Accepts only a plain decimal number with at most the given digits before and after the point.
 * With 5 and 2, "12345.67" is allowed and "123456" or "1.234" are not. With 0 digits after, no
 * point is allowed.
 */
public class NumberInputFilter implements InputFilter {
    private final Pattern pattern;

    public NumberInputFilter(int digitsBefore, int digitsAfter) {
        pattern = Pattern.compile(digitsAfter > 0
                ? "[0-9]{0," + digitsBefore + "}(\\.[0-9]{0," + digitsAfter + "})?"
                : "[0-9]{0," + digitsBefore + "}");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The whole text as it would be after the edit is checked, not just the typed part.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (pattern.matcher(result).matches()) {
            return null;
        }
        // Rejecting keeps whatever the edit would have replaced.
        return dest.subSequence(dstart, dend);
    }
}
