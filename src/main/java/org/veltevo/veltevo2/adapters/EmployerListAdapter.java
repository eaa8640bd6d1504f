/*
 * Builds the employer picker rows around a search. Row 0 is "no employer". An "all employers"
 * title at 1 and the employers from index 2 appear only when the model is not empty. Then come a
 * "just add" title and a row showing the searched text. Each row is inflated once, cached in views
 * by position, and returned on every later call. The positions of the two extra rows are also
 * written to static fields, so the last adapter built sets them for every reader.
 */
package org.veltevo.veltevo2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.MembershipListModel;

public class EmployerListAdapter extends BaseAdapter {
    private final MembershipListModel[] model;
    private final LayoutInflater inflater;
    private final String searched;
    private final View[] views;
    private final int justAdd;
    private final int justAddSelection;

    public static final int NO_EMPLOYER = 0;
    public static final int ALL_EMPLOYERS = 1;
    public static final int MODEL_OFFSET = 2;

    private static final int ADDITIONAL_VIEWS = 4;

    /**
     * Static copies of justAdd and justAddSelection, shared by all instances; each new adapter
     * overwrites them.
     */
    public static int just_add = 0;
    public static int just_add_selection = 0;

    public EmployerListAdapter(MembershipListModel[] model, LayoutInflater inflater, String searched) {
        this.model = model;
        this.inflater = inflater;
        this.searched = searched;

        // 'No Employer' + 'All Employers'
        if(model.length > 0)
            just_add = model.length + MODEL_OFFSET;
        else
            just_add = model.length + ALL_EMPLOYERS;

        // Example: 3 employers give just_add 5 and a selection row at 6, so there are 7 rows. No
        // employers gives just_add 1 and a selection row at 2, so there are 3 rows.
        just_add_selection = just_add + 1;
        justAdd = just_add;
        justAddSelection = just_add_selection;

        // Sized to model length plus 5, which is always at least the row count (length plus 3, or
        // 3 when the model is empty).
        views = new View[model.length + ADDITIONAL_VIEWS + 1];
    }

    @Override
    public int getCount() {
        // The searched-text row is the last one, so the count is its position plus one.
        return justAddSelection + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are cached by position, so each is inflated once and the recycled view argument is
        // never used.
        if(views[i] == null) {
            if(i == NO_EMPLOYER) {
                views[i] = inflater.inflate(R.layout.activity_add_employer_listing, null);

                TextView name = (TextView)views[i].findViewById(R.id.employer_name);
                TextView members = (TextView)views[i].findViewById(R.id.employer_members);

                name.setText(inflater.getContext().getString(R.string.activity_add_employer_none));
                members.setVisibility(View.GONE);

            } else if(model.length > 0 && i == ALL_EMPLOYERS) {
                views[i] = inflater.inflate(R.layout.filter_title, null);

                TextView title = (TextView)views[i].findViewById(R.id.filter_title);
                title.setText(inflater.getContext().getString(R.string.activity_add_employer_all));
            } else if(i == justAdd) {
                views[i] = inflater.inflate(R.layout.filter_title, null);

                TextView title = (TextView)views[i].findViewById(R.id.filter_title);
                title.setText(inflater.getContext().getString(R.string.activity_add_employer_just));
            } else if(i == justAddSelection) {
                views[i] = inflater.inflate(R.layout.activity_add_employer_listing, null);

                TextView name = (TextView)views[i].findViewById(R.id.employer_name);
                TextView members = (TextView)views[i].findViewById(R.id.employer_members);

                name.setText(searched);
                members.setVisibility(View.GONE);
            } else {
                views[i] = inflater.inflate(R.layout.activity_add_employer_listing, null);

                TextView name = (TextView)views[i].findViewById(R.id.employer_name);
                TextView members = (TextView)views[i].findViewById(R.id.employer_members);
                // Employers start after the "none" row and the "all" title, so row 2 maps to
                // model[0].
                MembershipListModel employer = model[i - MODEL_OFFSET];

                name.setText(employer.Name);
                // An employer with zero members gets no member line at all.
                if(employer.Members != 0)
                    members.setText(String.format(inflater.getContext().getString(R.string.activity_add_employer_formatting), employer.Members, employer.Members));
                else
                    members.setVisibility(View.GONE);
            }
        }

        return views[i];
    }
}
