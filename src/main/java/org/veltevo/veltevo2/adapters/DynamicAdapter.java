/*
 * Shows a fixed list of views that have already been built, in the order they were added, one row
 * per view. getView and getItem return the stored view for a position and ignore any recycled
 * view, and getItemViewType returns the position itself. After adding, replacing or clearing
 * views, the caller must call notifyDataSetChanged to refresh the list on screen.
 */
package org.veltevo.veltevo2.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends BaseAdapter {
    protected final List<View> child;

    public DynamicAdapter() {
        this.child = new ArrayList<View>();
    }

    public void addChild(View kid) {
        child.add(kid);
    }

    /**
     * Keeps the new view at the same index; pos must already exist, or remove throws
     * IndexOutOfBoundsException.
     */
    public void replace(int pos, View kid) {
        child.remove(pos);
        child.add(pos, kid);
    }

    public View get(int i) {
        return child.get(i);
    }

    public void clear() {
        child.clear();
    }

    @Override
    public int getCount() {
        return child.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public Object getItem(int i) {
        return child.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return child.get(i);
    }
}
