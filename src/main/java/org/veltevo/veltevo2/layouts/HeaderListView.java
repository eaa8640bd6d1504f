package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import org.veltevo.veltevo2.R;

/**
 * Vertical list of a header and one row per adapter item. All rows are laid out at once, so the
 * list can sit inside a ScrollView or another list's header.
 * <p/>
 * The header is the first child given in the layout XML; without one it is a filter_title
 * TextView. setHeader replaces it.
 */
public class HeaderListView extends LinearLayout {

    /**
     * Told about taps on the header and on the rows of a HeaderListView.
     */
    public interface OnItemClickListener {
        void onHeaderClicked(HeaderListView parent);
        void onItemClicked(HeaderListView parent, View child, int pos);
    }

    private View header;
    private ListAdapter adapter;
    private OnItemClickListener listener;

    /**
     * Rebuilds the rows whenever the adapter reports a change.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildRows();
        }

        @Override
        public void onInvalidated() {
            buildRows();
        }
    };

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A child from the XML becomes the header; any further XML children are dropped with the
        // rows when the adapter is set.
        if (getChildCount() > 0) {
            header = getChildAt(0);
            setHeaderClick();
        } else {
            setHeader(LayoutInflater.from(getContext()).inflate(R.layout.filter_title, this, false));
        }
    }

    public View getHeader() {
        return header;
    }

    /**
     * The new header takes the old one's place at the top of the list.
     */
    public void setHeader(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        addView(header, 0);
        setHeaderClick();
    }

    /**
     * A null adapter leaves only the header.
     */
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        buildRows();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        setHeaderClick();
        buildRows();
    }

    /**
     * Adds a view below the rows. It is taken out of any list it was in before, and is dropped
     * again the next time the rows are rebuilt.
     */
    public void injectContainerView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
    }

    private void setHeaderClick() {
        // Only a listener makes the header clickable; otherwise taps go to the header's own views.
        if (header != null && listener != null) {
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onHeaderClicked(HeaderListView.this);
                }
            });
        }
    }

    private void buildRows() {
        // Everything below the header is removed, injected views included.
        removeViews(1, getChildCount() - 1);
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int pos = i;
            final View row = adapter.getView(i, null, this);
            // Rows keep the click handling their adapter gave them unless a listener is set.
            if (listener != null) {
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClicked(HeaderListView.this, row, pos);
                    }
                });
            }
            addView(row);
        }
    }

    /**
     * Rows inflated without a parent fill the width.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
