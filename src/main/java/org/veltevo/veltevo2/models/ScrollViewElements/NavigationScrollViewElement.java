/*
 * Builds clickable list rows that either open a web address through an external view intent or ask
 * the main activity to navigate to an in-app route. The static Create overloads inflate a layout,
 * check that its root is this class, and then fill in the title, path, mode flag and activity on
 * the inflated instance. onFinishInflate installs the click handler during inflation, before those
 * fields are set, so the handler reads them at click time instead of capturing them. Calling
 * setOnClick replaces that handler, because a view holds only one click listener.
 */
package org.veltevo.veltevo2.models.ScrollViewElements;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.MainActivity;

public class NavigationScrollViewElement extends RelativeLayout {
    private boolean isHttp;
    private String path;
    private MainActivity activity;

    public static NavigationScrollViewElement Create(LayoutInflater inflater, String title, String path, MainActivity activity) {
        return Create(inflater, title, path, false, activity, R.layout.scroll_element_navigate);
    }

    public static NavigationScrollViewElement Create(LayoutInflater inflater, String title, String path, MainActivity activity, int layoutID) {
        return Create(inflater, title, path, false, activity, layoutID);
    }

    /**
     * The web variants pass no activity, and path holds the URL to open.
     */
    public static NavigationScrollViewElement CreateHTTP(LayoutInflater inflater, String title, String url) {
        return Create(inflater, title, url, true, null, R.layout.scroll_element_navigate);
    }

    public static NavigationScrollViewElement CreateHTTP(LayoutInflater inflater, String title, String url, int layoutID) {
        return Create(inflater, title, url, true, null, layoutID);
    }

    private static NavigationScrollViewElement Create(LayoutInflater inflater, String title, String path, boolean isHttp, MainActivity activity, int layoutID)
    {
        // Inflating without a parent drops the root tag's layout_ attributes until the caller adds
        // the row to a container.
        View element = inflater.inflate(layoutID, null);

        // Returns null when the layout's root is not this class, for example when a wrong layoutID
        // reaches an overload, so callers must check the result.
        if(!(element instanceof NavigationScrollViewElement))
            return null;

        ((NavigationScrollViewElement) element).SetTitle(title);
        ((NavigationScrollViewElement) element).path = path;
        ((NavigationScrollViewElement) element).isHttp = isHttp;
        ((NavigationScrollViewElement) element).activity = activity;
        return (NavigationScrollViewElement)element;
    }

    /**
     * The context given at construction, kept for callers of this public field.
     */
    public final Context context;

    public NavigationScrollViewElement(Context context) {
        super(context);
        this.context = context;
    }

    public NavigationScrollViewElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NavigationScrollViewElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private void SetTitle(String text)
    {
        // The title view is optional, so a layout without filter_title gives an untitled row
        // instead of failing.
        TextView textView = (TextView)findViewById(R.id.filter_title);
        if(textView != null)
            textView.setText(text);
    }

    /**
     * Replaces the navigation handler set in onFinishInflate and returns this for chaining after
     * Create.
     */
    public NavigationScrollViewElement setOnClick(View.OnClickListener listener) {
        setOnClickListener(listener);
        return this;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The web flag is checked first, so a web row works with a null activity. A
                // non-web row with a null activity does nothing when clicked.
                if(isHttp)
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW).setType("text/html").setData(Uri.parse(path)));
                else if(activity != null)
                    activity.navigateToRoute(path);
            }
        });
    }
}
