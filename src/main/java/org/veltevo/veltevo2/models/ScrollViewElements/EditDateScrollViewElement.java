/*
 * Displays a chosen date as readable text and lets the user pick a new one from a dialog limited
 * to past dates. A tap on the row or its text opens the picker, seeded with the current value when
 * there is one. On dismiss, the picked date is kept only if the dialog was not cancelled, produced
 * readable text and passes the age check. The date is held in the picker's string form and shown
 * in the picker's readable form, so both parsing and formatting go through the same dialog class.
 */
package org.veltevo.veltevo2.models.ScrollViewElements;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.dialogs.DatePicker;
import org.veltevo.veltevo2.util.CalendarUtil;

public class EditDateScrollViewElement extends RelativeLayout
{
    /**
     * Null until set or picked. It is kept in the picker's string format, which setDateString and
     * the dismiss listener both rely on.
     */
    private String dateString;

    /**
     * Looked up in onFinishInflate, so setDateString must not be called before inflation finishes.
     */
    private TextView dateText;

    public static EditDateScrollViewElement Create(LayoutInflater inflater, String title)
    {
        EditDateScrollViewElement element = null;

        View v = inflater.inflate(R.layout.scroll_element_edit_date, null);

        if(v instanceof EditDateScrollViewElement)
        {
            element = (EditDateScrollViewElement)v;

            TextView tv = (TextView)v.findViewById(R.id.filter_title);

            if(null != tv)
            {
                tv.setText(title);
            }
        }

        return element;
    }

    public EditDateScrollViewElement(Context context)
    {
        super(context);
    }

    public EditDateScrollViewElement(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EditDateScrollViewElement(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public String getDateString()
    {
        return dateString;
    }

    /**
     * Builds a picker only to convert the string into readable text; the dialog is never shown
     * here.
     */
    public void setDateString(String dateString)
    {
        this.dateString = dateString;

        DatePicker dp = new DatePicker(getContext());
        dp.setDateFromString(dateString);

        dateText.setText(dp.getReadable());
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        dateText = (TextView)findViewById(R.id.dateText);

        OnClickListener whenListener = new OnClickListener()
        {
            public void onClick(View v)
            {
                final DatePicker dp = new DatePicker(getContext());
                dp.setLimitToPastDates(true);

                // Null and empty strings skip seeding, leaving the picker at its own default date.
                if (!TextUtils.isEmpty(dateString))
                {
                    dp.setDateFromString(dateString);
                }

                dp.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        if (!dp.wasCancelled())
                        {
                            if (dp.getReadable().length() > 0)
                            {
                                // Logs the computed age for the picked date at info level; it does
                                // not affect what is stored.
                                Log.i("VelteVo", "" + CalendarUtil.getAgeInYears(dp.getDateString()));

                                // Dates giving an age under 13 are ignored
                                if (CalendarUtil.getAgeInYears(dp.getDateString()) >= 13)
                                {
                                    dateText.setText(dp.getReadable());
                                    dateString = dp.getDateString();
                                }
                            }
                        }
                    }
                });
                dp.show();
            }
        };

        // The same listener is set on the row and the text view, so a tap on either opens the
        // picker.
        setOnClickListener(whenListener);
        dateText.setOnClickListener(whenListener);
    }
}
