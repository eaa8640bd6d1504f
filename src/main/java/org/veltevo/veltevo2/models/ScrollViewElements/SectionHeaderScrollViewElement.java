/*
 * Inflates a title-only header row for a scrolling list and marks it disabled. The title view is
 * found in onFinishInflate, which runs inside inflate, so it is ready by the time Create sets the
 * text.
 */
package org.veltevo.veltevo2.models.ScrollViewElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

public class SectionHeaderScrollViewElement extends RelativeLayout {
    public static SectionHeaderScrollViewElement Create(LayoutInflater inflater, String title)
    {
        View element = inflater.inflate(R.layout.scroll_element_section_header, null);

        // Returns null when the layout's root is not this class.
        if(!(element instanceof SectionHeaderScrollViewElement))
            return null;

        ((SectionHeaderScrollViewElement) element).title.setText(title);
        return (SectionHeaderScrollViewElement)element;
    }

    private TextView title;

    public SectionHeaderScrollViewElement(Context context) {
        super(context);
    }

    public SectionHeaderScrollViewElement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionHeaderScrollViewElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain filter_title, because Create calls setText on this field without
        // checking it.
        title = (TextView)findViewById(R.id.filter_title);

        // Only this view's enabled flag changes, and its children keep their own.
        setEnabled(false);
    }
}
