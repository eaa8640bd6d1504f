package org.veltevo.veltevo2.util;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Calls afterTextChangedDelayed once typing has paused for the given delay. Each edit restarts
 * the wait, so a burst of keystrokes gives one call with the latest text. Unlike
 * TimedTextWatcher, the call runs on the UI thread.
 */
public abstract class DelayedTextWatcher implements TextWatcher {
    private final long delay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Editable editable;

    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            afterTextChangedDelayed(editable);
        }
    };

    /**
     * @param delay - milliseconds of quiet after the last edit
     */
    public DelayedTextWatcher(long delay) {
        this.delay = delay;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //nothing on purpose
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //nothing on purpose
    }

    @Override
    public void afterTextChanged(Editable s) {
        editable = s;
        handler.removeCallbacks(fire);
        handler.postDelayed(fire, delay);
    }

    /**
     * Called on the UI thread once no edit has come for the delay.
     *
     * @param s - the field that was modified
     */
    public abstract void afterTextChangedDelayed(Editable s);
}
