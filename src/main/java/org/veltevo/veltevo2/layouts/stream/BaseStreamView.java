/*
 * Base for stream item rows: a LinearLayout whose subclasses bind one data item into their
 * inflated child views through refreshView.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BaseStreamView extends LinearLayout {
    public BaseStreamView(Context context) {
        super(context);
    }

    public BaseStreamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void refreshView();
}
