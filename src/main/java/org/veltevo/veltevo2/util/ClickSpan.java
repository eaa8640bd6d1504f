package org.veltevo.veltevo2.util;

import android.text.style.ClickableSpan;

/**
 * A link in a span of text; callers supply onClick. The TextView needs LinkMovementMethod for the
 * clicks to arrive.
 */
public abstract class ClickSpan extends ClickableSpan {
}
