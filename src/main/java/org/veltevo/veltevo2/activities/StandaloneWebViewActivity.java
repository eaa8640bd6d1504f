/*
 * Shows a WebViewActivity page as a padded floating panel. The action bar is hidden, and two
 * boolean intent extras, both defaulting to true, decide whether a tap on the margin closes it and
 * whether the page may scroll. resizeToHeight changes the panel height on the UI thread from any
 * caller.
 */
package org.veltevo.veltevo2.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.EMSwipeRefreshLayout;
import org.veltevo.veltevo2.util.DrawingUtils;

public class StandaloneWebViewActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //determine if clicking outside closes the view and if the webview content can scroll
        Intent intent = getIntent();
        // Both flags default to true, so a plain intent gives a closable, scrollable panel.
        final boolean clickOutsideToClose = intent.getBooleanExtra("extra_click_outside_to_close", true);
        boolean scrollable = intent.getBooleanExtra("extra_scrollable", true);

        FrameLayout layout = (FrameLayout)findViewById(R.id.webViewContainer);
        // The padding is 10 dp at the sides and 30 dp at top and bottom. Taps in this margin land
        // on the container rather than the web view, and the listener below acts on them.
        layout.setPadding(DrawingUtils.dpToPx(this, 10), DrawingUtils.dpToPx(this, 30), DrawingUtils.dpToPx(this, 10), DrawingUtils.dpToPx(this, 30));

        //hide the actionBar, as we aren't going to be using it
        ActionBar ab = getActionBar();
        if(ab != null) {
            ab.hide();
        }

        //button to close when clicking outside
        if(clickOutsideToClose) {
            final Activity activity = this;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }

        if(!scrollable) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming ACTION_MOVE stops drag scrolling. Down and up events still reach
                    // the page, so links and buttons keep working.
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        }
    }

    /**
     * The height is in dp and converted to pixels. The web view's parent must be the
     * EMSwipeRefreshLayout, and it receives fresh FrameLayout params that replace its old ones.
     */
    public void resizeToHeight (final int height)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EMSwipeRefreshLayout parent = (EMSwipeRefreshLayout)webView.getParent();
                parent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawingUtils.dpToPx(StandaloneWebViewActivity.this, height)));
            }
        });
    }
}
