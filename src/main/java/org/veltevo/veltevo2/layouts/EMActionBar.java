/*
 * Passes taps on two text views in the inflated layout to an optional listener object as left and
 * right callbacks. The children only exist after inflation, so onFinishInflate looks them up by id
 * and wires them. Each click reads the listener field at tap time, so setListener can be called
 * before or after inflation.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

public class EMActionBar extends RelativeLayout {

    private EMActionBarListener listener;

    public EMActionBar(Context context) {
        super(context);
    }

    public EMActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May be null; taps then do nothing.
     */
    public void setListener(EMActionBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must hold TextViews with these ids; the casts and setText calls fail
        // otherwise.
        TextView left = (TextView) findViewById(R.id.leftText);
        // The left label is fixed here and replaces any text from the layout.
        left.setText("Back");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeft();
                }
            }
        });

        TextView right = (TextView) findViewById(R.id.rightText);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRight();
                }
            }
        });
    }

    /**
     * A class with empty methods rather than an interface, so a caller overrides only the callback
     * it needs.
     */
    public static class EMActionBarListener {

        public void onLeft() {
            // do nothing; extend to implement
        }

        public void onRight() {
            // do nothing; extend to implement
        }

    }

}
