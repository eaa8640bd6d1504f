package org.veltevo.veltevo2.popups;

import android.app.TimePickerDialog;
import android.content.Context;

import org.veltevo.veltevo2.R;

/**
 * Picks a duration as hours and minutes. It is the platform time picker in 24-hour form, so hours
 * run from 0 to 23, and the listener's hourOfDay is the hours of the duration.
 */
public class DurationPickerDialog extends TimePickerDialog {

    public DurationPickerDialog(Context context, int hours, int minutes, OnTimeSetListener listener) {
        super(context, listener, hours, minutes, true);
        setTitle(R.string.classes2_duration_picker_title);
    }
}
