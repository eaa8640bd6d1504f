package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.dialogs.MembershipAddDialog;
import org.veltevo.veltevo2.models.MembershipsCurrentModel;

/**
 * Always two rows: position 0 is the employer (type 1) and position 1 the health plan (type 2).
 * Each row shows either an add button or the entered name with verify and edit.
 */
public class MembershipsCurrentAdapter extends BaseAdapter {

    /**
     * The layout inflater
     */
    private final LayoutInflater inflater;

    /**
     * The context used for resources, dialogs and activities
     */
    private final Context context;

    /**
     * The current memberships
     */
    private final List<MembershipsCurrentModel> model;

    /**
     * The titles that the view needs
     */
    private final String[] titles;

    /**
     * The listener for a change in the model state
     */
    private MembershipChangeListener listener;

    /**
     * Creates a new membership adapter.
     *
     * @param inflater The inflater to use to inflate the views
     * @param model    The list of membership models to use
     */
    public MembershipsCurrentAdapter(LayoutInflater inflater, List<MembershipsCurrentModel> model) {
        this.inflater = inflater;
        this.context = inflater.getContext();
        this.model = model;
        this.titles = context.getResources().getStringArray(R.array.memberships_titles);
    }

    @Override
    public int getCount() {
        // The row count is fixed at two, whatever the model holds.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Initialize the view
            convertView = inflater.inflate(R.layout.adapter_memberships, parent, false);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.membership_icon);
        TextView title = (TextView) convertView.findViewById(R.id.membership_title);
        TextView desc = (TextView) convertView.findViewById(R.id.membership_description);
        Button verify = (Button) convertView.findViewById(R.id.membership_verify);
        Button edit = (Button) convertView.findViewById(R.id.membership_edit);

        // Membership type 1 is the employer, 2 the health plan.
        final int modelType = (position == 0) ? 1 : 2;
        // The first membership whose type matches is used. None gives null, which selects the add
        // layout below.
        final MembershipsCurrentModel currentModel = this.getModelForType(modelType);

        icon.setImageResource((position == 0) ? R.drawable.memberships_employer : R.drawable.memberships_healthplan);
        // titles is indexed by type minus one, which equals the position. memberships_titles needs
        // at least two entries.
        title.setText(this.titles[modelType - 1]);

        // Make it marquee across the screen.
        title.setSelected(true);

        // Check to see if the model has the current membership type, and if
        // not, show how to add it.
        if (currentModel == null || currentModel.getNameEntered() == null) {
            // Show the add button instead.
            convertView.findViewById(R.id.action_buttons).setVisibility(View.GONE);
            // A membership with no entered name counts as absent, even when its model exists.
            Button btn = (Button) convertView.findViewById(R.id.membership_add);
            desc.setText(formatMissingDescription(position));
            btn.setVisibility(View.VISIBLE);

            // Title
            btn.setText(context.getString(R.string.add) + " " + titles[modelType - 1]);

            // Toss up the dialog on click.
            final int membershipType = modelType;
            // Each click builds a new dialog for this row's membership type.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MembershipAddDialog dlg = new MembershipAddDialog(context, membershipType);
                    dlg.show();
                    // The listener is notified on every dismissal, whether or not anything
                    // changed. The listener is read at that moment, so one set later still gets
                    // the call.
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (listener != null) {
                                listener.onChangedMembership();
                            }
                        }
                    });
                }
            });
        } else {
            convertView.findViewById(R.id.action_buttons).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.membership_add).setVisibility(View.GONE);
            desc.setText(currentModel.getNameEntered());

            // Determine what status to show
            MembershipsCurrentModel.Verification verification = currentModel.getVerification();
            // Statuses 2 and 3 hide verify and 0 and 1 show it. Any other value leaves the
            // visibility the reused view already had.
            if (verification.getStatus() == 2 || verification.getStatus() == 3) {
                verify.setVisibility(View.INVISIBLE);
            }else if (verification.getStatus() == 0 || verification.getStatus() == 1) {
                verify.setVisibility(View.VISIBLE);
            }

            // Set the OnClick listener
            verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The route string and the "MembershipType" extra are what the verify screen
                    // receives.
                    Intent intent = Router.getIntentForRoute("/memberships/very");
                    intent.putExtra("MembershipType", currentModel.getMembershipType());
                    context.startActivity(intent);
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edit reuses the add dialog, opened with the existing membership's type.
                    MembershipAddDialog dlg = new MembershipAddDialog(context, currentModel.getMembershipType());
                    dlg.show();
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (listener != null) {
                                listener.onChangedMembership();
                            }
                        }
                    });
                }
            });
        }

        return convertView;
    }


    /**
     * Gets the model for a given type of membership.
     *
     * @param type The type of the membership
     * @return The membership or null if none exists.
     */
    private MembershipsCurrentModel getModelForType(int type) {
        // A null model list throws here.
        for (MembershipsCurrentModel m : model) {
            if (type == m.getMembershipType()) {
                return m;
            }
        }
        return null;
    }

    private String formatMissingDescription(int position) {
        // The position indexes titles directly, matching modelType minus one above.
        return String.format(context.getString(R.string.memberships_absent_desc), titles[position].toLowerCase());
    }

    /**
     * Adds a membership listener to the adapter
     *
     * @param listener The listener to add
     */
    public void addMembershipChangeListener(MembershipChangeListener listener) {
        // Only one listener is kept; a new call replaces the previous one.
        this.listener = listener;
    }

    /**
     * The membership changed listener
     */
    public interface MembershipChangeListener {
        void onChangedMembership();
    }
}
