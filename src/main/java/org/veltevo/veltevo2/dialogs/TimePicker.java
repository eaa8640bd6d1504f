/*
 * Alert dialog for choosing a time of day, shown in 12-hour form. onCreate seeds hour and minute
 * from the current time and keeps them in step with the widget, so getHour and getMinute report
 * the last shown value. Callers read them after the dialog closes and check wasCancelled to tell
 * Set from Cancel or Back.
 */
package org.veltevo.veltevo2.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

public class TimePicker extends AlertDialog {

    /**
     * Stored in 24-hour form, 0 to 23, even though the widget shows AM/PM; e.g. 3 PM reads back as
     * 15.
     */
    private int hour;
    private int minute;
    private boolean cancelled = false;

    public TimePicker(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_timepicker);

        TextView title = (TextView) findViewById(R.id.timepicker_title);
        title.setText(R.string.timepicker_title);

        Button cancel = (Button) findViewById(R.id.timepicker_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                // Cancel and Back (through cancel()) set this; closing through Set leaves it false.
                cancelled = true;
            }
        });

        Button set = (Button) findViewById(R.id.timepicker_set);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set only dismisses; the chosen values are already held in hour and minute by the
                // change listener.
                TimePicker.this.dismiss();
            }
        });

        android.widget.TimePicker tp = (android.widget.TimePicker) findViewById(R.id.timePicker);

        Time now = new Time();
        now.setToNow();
        // Seeding from now means a caller reading the getters without any change still gets the
        // displayed time.
        hour = now.hour;
        minute = now.minute;

        tp.setCurrentHour(hour);
        tp.setCurrentMinute(minute);
        tp.setIs24HourView(false);

        tp.setOnTimeChangedListener(new android.widget.TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(android.widget.TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;
            }
        });
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public void cancel() {
        cancelled = true;
        super.cancel();
    }

    public boolean wasCancelled(){
        return cancelled;
    }

}
