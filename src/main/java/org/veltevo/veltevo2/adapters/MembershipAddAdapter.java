package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.MembershipListModel;

public class MembershipAddAdapter extends BaseAdapter {


    /**
     * MEMBERTYPE is a selectable name row, JUSTUSE is the header above the typed-query row, and
     * TITLE is the header above the search results.
     */
    enum ViewHolderType {
        MEMBERTYPE,
        JUSTUSE,
        TITLE
    }

    private ViewHolderType[] types;


    private final LayoutInflater inflater;
    
    private final Context context;

    private final String[] subs;

    /**
     * The title positions are static, so every instance shares them. updateModel resets them each
     * time it runs.
     */
    private static int title1 = -1;
    private static int title2 = -1;

    private String query;

    private int count;

    private MembershipListModel[] model;

    private int type;

    /**
     * Creates a new membership adapter.
     *
     * @param inflater The inflater to use to inflate views
     * @param model    The list of membership options returned from the search results
     * @param query    The query string of the user
     * @param type     The type of the model
     */
    public MembershipAddAdapter(LayoutInflater inflater, MembershipListModel[] model, String query, int type) {
        this.inflater = inflater;
        this.context = inflater.getContext();
        this.subs = context.getResources().getStringArray(R.array.memberships_selection_titles);
        updateModel(model, query, type);
    }

    /**
     * Updates the model data with new items.
     *
     * @param model The new model
     * @param query The new query string
     * @param type  The new type
     */
    private void updateModel(MembershipListModel[] model, String query, int type) {
        this.query = query;
        this.model = model;
        this.type = type;

        // reset the values.
        title1 = -1;
        title2 = -1;

        // Figure out title placement.
        if (model != null && model.length > 0) {
            // If the list is non-empty, there should be two titles.
            title1 = 0 + 1; // All
            // With n results the layout is: 0 "no value" row, 1 title, 2 to n+1 results, n+2
            // just-use header, n+3 query row. For n=3: title1=1, title2=5, count=7.
            title2 = model.length + 2; // Just Use
        } else if (model == null || (model.length == 0 && query != null && query.length() > 0)) {
            // If not, there should just be the justUse one.
            title2 = 0 + 1;
        }

        // Determine the view counts.
        if (model != null && model.length > 0) {
            count = 0 + 2 + 1 + model.length + 1;
        } else if (query != null && query.length() > 0) {
            // No results but a query gives three rows: 0 "no value", 1 just-use header, 2 query.
            count = 2 + 1;
        } else {
            // No results and no query leave only the "no value" row.
            count = 0 + 1;
        }

        types = new ViewHolderType[count];

        // We will set all the positions.
        for (int i = 0; i < types.length; i++) {
            if (i == title1) {
                types[title1] = ViewHolderType.TITLE;
            } else if (i == title2) {
                types[title2] = ViewHolderType.JUSTUSE;
            } else {
                types[i] = ViewHolderType.MEMBERTYPE;
            }
        }


    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gets a view for the specified position.
     *
     * @param position The position to get
     * @param v        The view to get
     * @return The view to use.
     */
    @Override
    public View getView(int position, View v, ViewGroup viewGroup) {
        if (types[position] == ViewHolderType.MEMBERTYPE) {
            // Position 0 is always the "no value" row and the last position shows the query. Rows
            // in between map to model[position - 2].
            if (position == 0) {
                return memberType(null);
            } else if (position == getCount() - 1) {
                return memberType(query);
            } else {
                return memberType(model[position - 2].Name);
            }
        } else if (types[position] == ViewHolderType.JUSTUSE) {
            // An empty query turns the just-use header into a blank view. A null query throws
            // here.
            if (query.length() == 0)
            {
                return new View(inflater.getContext());
            }
            else {
                return getJustUse();
            }
        } else {
            return getAllTitle();
        }
    }

    public MembershipListModel getModel(int pos) {
        // Only result rows return a model. For example, pos 2 gives model[0], and header, "no
        // value" and query rows give null.
        if (this.model != null && pos > this.title1 && pos - 2 < this.model.length && pos - 2 >= 0) {
            return model[pos - 2];

        }
        return null;
    }

    /**
     * Determines if the current position is a title position.
     *
     * @param position The position to check
     * @return True if it is, false otherwise.
     */
    public boolean isTitlePosition(int position) {
        return position == title1 || position == title2;
    }

    /**
     * Gets the view for a membership type.
     *
     * @param name_ The name of the type
     * @return The view to use
     */
    private View memberType(String name_) {
        String name = name_;

        View view = inflater.inflate(R.layout.adapter_membership_name, null);
        TextView tView = (TextView) view.findViewById(R.id.name);
        if (name == null) {
            // type indexes memberships_selection_titles, so it must lie within that array.
            tView.setText(String.format(context.getString(R.string.activity_add_no_value), subs[this.type]));
        } else {
            tView.setText(name);
        }

        return view;
    }

    /**
     * Gets the view for just selection option.
     *
     * @return The view to use
     */
    private View getJustUse() {
        View view = inflater.inflate(R.layout.generic_blue_title, null);
        TextView tView = (TextView) view.findViewById(R.id.filter_title);
        tView.setText(context.getString(R.string.activity_add_employer_just));

        return view;
    }

    /**
     * Gets the view for the title view.
     *
     * @return The view to use
     */
    private View getAllTitle() {
        View view = inflater.inflate(R.layout.generic_blue_title, null);
        // The title uses the same type-indexed entry as the "no value" row, uppercased.
        String title = String.format(context.getString(R.string.activity_add_blank_all), this.subs[this.type].toUpperCase());
        TextView tView = (TextView) view.findViewById(R.id.filter_title);
        tView.setText(title);

        return view;
    }
}
