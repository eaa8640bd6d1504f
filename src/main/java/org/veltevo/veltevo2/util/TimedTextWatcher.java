package org.veltevo.veltevo2.util;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TimedTextWatcher implements TextWatcher {
    private boolean changed = true;
    private Timer timer = null;
    private Editable editable;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The timer starts on the first edit, not at construction. It fires immediately and then
        // every 2000 ms.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(timerTask, 0, 2000);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //nothing on purpose

    }

    @Override
    public void afterTextChanged(Editable s) {
        // However many edits happen between ticks, they produce a single onTextUpdate with the
        // latest Editable.
        synchronized (this) {
            changed = true;
            editable = s;
        }
    }

    private final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread. editable stays null until the first afterTextChanged, so
            // nothing fires before that even though changed starts true.
            Editable current;
            synchronized (TimedTextWatcher.this) {
                if (!changed || editable == null) {
                    return;
                }
                current = editable;
                changed = false;
            }
            onTextUpdate(current);
        }
    };

    /**
     * Stops the timer for good, once the field is gone.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Called by a timer that checks every 2 seconds whether the text was modified.
     * This is not called on the UI thread
     *
     * @param editable - the field that was modified
     */
    public abstract void onTextUpdate(Editable editable);

}
