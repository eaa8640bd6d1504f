/*
 * Wraps a titled checkbox row. The factory inflates the layout, sets the title text and the
 * starting checked state, and callers read the state back through isChecked. The checkbox
 * reference comes from onFinishInflate, which runs during inflation, so it is ready by the time
 * the factory calls setChecked.
 */
package org.veltevo.veltevo2.models.ScrollViewElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

public class CheckboxScrollViewElement extends RelativeLayout
{
    /**
     * Null if the layout has no child with the checkBox id; both accessors then treat the box as
     * unchecked.
     */
    private CheckBox checkBox;

    public static CheckboxScrollViewElement Create(LayoutInflater inflater, String title, boolean initialValue)
    {
        CheckboxScrollViewElement element = null;

        View v = inflater.inflate(R.layout.scroll_element_checkbox, null);

        if(v instanceof CheckboxScrollViewElement)
        {
            element = (CheckboxScrollViewElement)v;

            TextView tv = (TextView)v.findViewById(R.id.filter_title);

            if(null != tv)
            {
                tv.setText(title);
            }

            element.setChecked(initialValue);
        }

        return element;
    }

    public CheckboxScrollViewElement(Context context)
    {
        super(context);
    }

    public CheckboxScrollViewElement(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CheckboxScrollViewElement(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public boolean isChecked()
    {
        // An element without a checkbox reports false rather than throwing.
        return checkBox != null && checkBox.isChecked();
    }

    private void setChecked(boolean val)
    {
        if(checkBox != null)
        {
            checkBox.setChecked(val);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        checkBox = (CheckBox)findViewById(R.id.checkBox);
    }
}
