/*
 * Sets up the progress window in onCreate: the title is dropped, a bare ProgressBar becomes the
 * whole content, and the window background is cleared, so only the spinner shows over the dim.
 */
package org.veltevo.veltevo2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Spinner on a dimmed, transparent window, shown by BaseActivity.showProgressBar while requests
 * are running.
 */
public class EMProgressDialog extends Dialog {

    public EMProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
