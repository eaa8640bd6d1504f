/*
 * Lets the pull-to-refresh gesture start only while an attached web view is scrolled to within
 * five pixels of its top, or when none is attached. Otherwise touches pass on, so the page can
 * scroll.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
Supports pull down to refresh on WebViews
*/

public class EMSwipeRefreshLayout extends SwipeRefreshLayout {
    
    private WebView mWebView;
    
    public EMSwipeRefreshLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
    
    public void setWebView(WebView webView) {
        mWebView = webView;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // For example, scrollY 3 keeps the normal interception, while 120 returns false and the
        // page scrolls.
        if (mWebView == null || mWebView.getScrollY() <= 5)
            return super.onInterceptTouchEvent(motionEvent);
        return false;
    }
    
}
