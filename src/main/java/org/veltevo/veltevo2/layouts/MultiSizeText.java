/*
 * TextView that builds styled text from a format holding %b and %l placeholders. The placeholders
 * are filled in order with the given values and the result is parsed as HTML.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;

public class MultiSizeText extends TextView {
	
	private static final String LITTLE_TEXT = "<small><small><small>%s</small></small></small>";
	private static final String SUPER_TEXT = "<sup><small><small>%s</small></small></sup>";

	public MultiSizeText(Context context) {
		super(context);
	}
	
	public MultiSizeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setTextFormat(String format, String... values){
		setText(format(format, values));
	}
	
	public static Spanned format(String format, String... values){
		for(String str : values){
			// Each value fills whichever placeholder comes first: %b takes it as is, %l wraps it
			// in three small tags. "%b of %l" with "3" and "10" gives a normal 3 and a reduced 10.
			// Extra values are skipped and unfilled placeholders stay literal.
			int big = format.indexOf("%b"), little = format.indexOf("%l");
			if(big != -1 && (little == -1 || little >= big)){
				// quoteReplacement keeps $ and backslashes in the value literal instead of letting
				// them be read as group references.
				format = format.replaceFirst("\\%b", Matcher.quoteReplacement(str));
			}
			else if(little != -1 && (big == -1 || big >= little)){
				format = format.replaceFirst("\\%l", Matcher.quoteReplacement(String.format(LITTLE_TEXT, str)));
			}
		}
		return Html.fromHtml(format);
	}
	
	/**
	 * Same fill order as format, but %l values are raised as superscript inside two small tags.
	 */
	public static Spanned formatSuperScript(String format, String... values){
		for(String str : values){
			int big = format.indexOf("%b"), little = format.indexOf("%l");
			if(big != -1 && (little == -1 || little >= big)){
				format = format.replaceFirst("\\%b", Matcher.quoteReplacement(str));
			}
			else if(little != -1 && (big == -1 || big >= little)){
				format = format.replaceFirst("\\%l", Matcher.quoteReplacement(String.format(SUPER_TEXT, str)));
			}
		}
		return Html.fromHtml(format);
	}
}
