/*
 * Wraps a titled single-line text field whose input type is chosen at creation. The factory clears
 * the text and applies the input type once inflation has located the field. Gaining focus, or a
 * tap anywhere on the row, shows the soft keyboard and moves the cursor to the end of the text, so
 * the whole row acts as the field's touch target.
 */
package org.veltevo.veltevo2.models.ScrollViewElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

public class EditTextScrollViewElement extends RelativeLayout
{
    /**
     * Found in onFinishInflate; getText returns an empty string while it is null.
     */
    private EditText editText;

    public static EditTextScrollViewElement Create(LayoutInflater inflater, String title, int inputType)
    {
        EditTextScrollViewElement element = null;

        View v = inflater.inflate(R.layout.scroll_element_edit_text, null);

        if(v instanceof EditTextScrollViewElement)
        {
            element = (EditTextScrollViewElement)v;

            TextView tv = (TextView)v.findViewById(R.id.filter_title);

            if(null != tv)
            {
                tv.setText(title);
            }

            element.setText("");
            element.setInputType(inputType);
        }

        return element;
    }

    public EditTextScrollViewElement(Context context)
    {
        super(context);
    }

    public EditTextScrollViewElement(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EditTextScrollViewElement(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public String getText()
    {
        return editText != null ? editText.getText().toString() : "";
    }

    private void setText(String text)
    {
        if(editText != null)
        {
            editText.setText(text);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        editText = (EditText)findViewById(R.id.editText);

        editText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if(b)
                {
                    // Runs on every focus gain, whether it comes from a tap, from the row's click
                    // listener or from keyboard navigation.
                    focusDamnit();
                }
            }
        });

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(editText != null)
                {
                    // requestFocus may already trigger the focus listener, which calls focusDamnit
                    // too. Calling it here also covers a field that already had focus, where no
                    // focus change fires.
                    editText.requestFocus();
                    focusDamnit();
                }
            }
        });
    }

    private void focusDamnit()
    {
        if(null != editText)
        {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT makes a non-forced request, which the system may decline.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

            // Moves the cursor to the end; for the text "abc" the selection is set to 3.
            editText.setSelection(editText.length());
        }
    }

    private void setInputType(int inputType)
    {
        if(null != editText)
        {
            editText.setInputType(inputType);
        }
    }
}
