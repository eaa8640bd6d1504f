/*
 * Inflates an option row that shows a title, an optional secondary text and an arrow icon. Create
 * hides the arrow and stores a caller-supplied number in the public ID field, which callers can
 * read back, for example inside a click listener. Each setter looks up its child view by id and
 * does nothing when the layout lacks that view.
 */
package org.veltevo.veltevo2.models.ScrollViewElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

public class OptionElement extends RelativeLayout {
    public static OptionElement Create(LayoutInflater inflater, String title, int ID) {
        return Create(inflater, title, ID, R.layout.scroll_element_option);
    }

    /**
     * The public overload always passes scroll_element_option. This returns null if the layout's
     * root is not an OptionElement.
     */
    private static OptionElement Create(LayoutInflater inflater, String title, int ID, int layoutID) {
        View element = inflater.inflate(layoutID, null);

        if (!(element instanceof OptionElement)) {
            return null;
        }

        ((OptionElement) element).SetTitle(title);
        ((OptionElement) element).ID = ID;
        ((OptionElement) element).ShowNavArrow(false);
        return (OptionElement) element;
    }

    /**
     * Set only by Create; this class never reads it.
     */
    public int ID;

    public OptionElement(Context context) {
        super(context);
    }

    public OptionElement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Writes the secondary text to option_text, or does nothing if the layout has no such view.
     */
    public void SetOptionText(String text)
    {
        TextView textView = (TextView)findViewById(R.id.option_text);
        if(textView != null)
            textView.setText(text);
    }

    private void ShowNavArrow(boolean val)
    {
        ImageView icon = (ImageView)findViewById(R.id.icon);
        // GONE rather than INVISIBLE, so a hidden arrow takes no space in the row.
        if(icon != null)
        icon.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    private void SetTitle(String text)
    {
        TextView textView = (TextView)findViewById(R.id.filter_title);
        if(textView != null)
            textView.setText(text);
    }

    /**
     * Returns this so it can be chained onto Create, as setOnClick can.
     */
    public OptionElement SetTitleColor(int color)
    {
        TextView textView = (TextView)findViewById(R.id.filter_title);
        if(textView != null)
            textView.setTextColor(color);
        return this;
    }

    public OptionElement setOnClick(View.OnClickListener listener) {
        setOnClickListener(listener);
        return this;
    }
}
