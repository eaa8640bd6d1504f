package org.veltevo.veltevo2.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.layouts.stream.StreamItemViewFactory;
import org.veltevo.veltevo2.streamCache.StreamCacheManager;
import org.veltevo.veltevo2.streamCache.StreamItem;
import org.veltevo.veltevo2.streamCache.StreamItemBase;

/**
 * Rows of a stream: first the header views, then one row per object. An object is a stream item
 * ID (looked up in the stream cache), a StreamItemBase, or a ready-made View such as a
 * UserActionPrompt. A stream item's row and its Comment box open the item's page.
 * <p/>
 * Both lists are held, not copied, so objects the caller adds to its list show after
 * addObjects; a null list counts as empty.
 */
public class StreamAdapter extends BaseAdapter {

    private final List<Object> objects;
    private final List<View> headers;

    public StreamAdapter(List<Object> objects, List<View> headers) {
        this.objects = objects != null ? objects : new ArrayList<Object>();
        this.headers = headers != null ? headers : new ArrayList<View>();
    }

    @Override
    public int getCount() {
        return headers.size() + objects.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < headers.size()) {
            return headers.get(position);
        }
        return objects.get(position - headers.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Header views and prompts are fixed views, so no row is handed back for reuse.
     */
    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object object = getItem(position);
        if (object instanceof View) {
            return (View) object;
        }
        StreamItemBase item = getStreamItem(object);
        View v = item != null ? StreamItemViewFactory.getViewForStreamItem(parent.getContext(), item, false) : null;
        if (item instanceof StreamItem) {
            openOnTap(v, (StreamItem) item);
        }
        // An item the factory made nothing of (a null entry, an unknown type) takes an empty row.
        return v != null ? v : new View(parent.getContext());
    }

    /**
     * The date of the first stream item at or below position, for the floating date header. Null
     * while a header row is on top, or when no item below has a date.
     */
    public Date getTopDate(int position) {
        if (position < headers.size()) {
            return null;
        }
        for (int i = position - headers.size(); i < objects.size(); i++) {
            StreamItemBase item = getStreamItem(objects.get(i));
            if (item != null && item.date != null) {
                return item.date;
            }
        }
        return null;
    }

    /**
     * Takes in the objects of list from index from on. StreamView passes the list this adapter
     * already holds, in which the new page is already in place.
     */
    public void addObjects(List<Object> list, int from) {
        if (list != objects) {
            objects.addAll(list.subList(from, list.size()));
        }
        notifyDataSetChanged();
    }

    /**
     * Removes a header view or an object, whichever list holds it.
     */
    public void removeObject(Object object) {
        if (!headers.remove(object)) {
            objects.remove(object);
        }
        notifyDataSetChanged();
    }

    /**
     * Opens the item's page through the route a notification of the item opens. The Comment box
     * keeps showing whether the user commented rather than ticking itself.
     */
    private static void openOnTap(final View row, final StreamItem item) {
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof Checkable) {
                    ((Checkable) view).setChecked(item.commentedByMe);
                }
                row.getContext().startActivity(Router.getIntentForRoute("/stream/" + item.id + "/" + item.personId));
            }
        };
        row.setOnClickListener(open);
        View comments = row.findViewById(R.id.comments);
        if (comments != null) {
            comments.setOnClickListener(open);
        }
    }

    /**
     * Null for a View, or for an ID that is no longer in the cache.
     */
    private StreamItemBase getStreamItem(Object object) {
        if (object instanceof String) {
            return StreamCacheManager.get().getStreamItem((String) object);
        }
        if (object instanceof StreamItemBase) {
            return (StreamItemBase) object;
        }
        return null;
    }
}
