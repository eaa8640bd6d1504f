/*
 * Shows the user's email addresses in a full-screen modal and reacts to actions on each row. Each
 * show() fetches the address list, empties the content container and rebuilds it with one editable
 * row per address and then an add row; the rows call back into this dialog through
 * IEditEmailHandler. Choosing a primary updates the flag on every row, deleting removes a
 * non-primary row from the container, and adding starts a full refetch. When a host activity was
 * supplied, its progress bar is shown while each fetch is running.
 */
package org.veltevo.veltevo2.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.ScrollViewElements.AddEmailScrollViewElement;
import org.veltevo.veltevo2.models.ScrollViewElements.EditEmailScrollViewElement;

public class EditEmailDialog extends ModalDialog implements EditEmailScrollViewElement.IEditEmailHandler {
    /**
     * Holds one entry of the JSON array returned for the email list; the public field names must
     * match the JSON property names that Jackson binds to.
     */
    public static class EmailDef
    {
        public String   Address;
        public String   EmailAddressId;
        public int      Status;
        public boolean  IsPrimary;

        public boolean isActive() { return Status == 1; }
        /**
         * Only isPending is passed to the row builder, so a row is shown as pending only for
         * status 3.
         */
        public boolean isPending() { return Status == 3; }
        public boolean isDeleted() { return Status == 20; }
    }

    /**
     * Result of the latest successful fetch; each refresh replaces it.
     */
    private EmailDef[]      emails;
    private final BaseActivity baseActivity;
    /**
     * Kept from populateInnerView so the asynchronous fetch callback can still inflate rows after
     * onCreate has finished.
     */
    private LayoutInflater inflater;

    public EditEmailDialog(Context ctx, BaseActivity baseActivity) {
        super(ctx);
        this.baseActivity = baseActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prev = (TextView)findViewById(R.id.modal_prev);
        prev.setText(R.string.back);
        // Replaces the dismiss listener that ModalDialog puts on the same view, so the previous
        // button goes through onBackPressed instead; this only takes effect because it runs after
        // super.onCreate.
        prev.setOnClickListener
        (
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }
        );
    }

    @Override
    public void show()
    {
        // super.show() runs onCreate on first display, so the container exists before refresh
        // looks it up. Clearing the two focus flags lets the row text fields take focus and bring
        // up the soft keyboard, and ADJUST_RESIZE shrinks the window instead of letting the
        // keyboard cover rows.
        super.show();
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        refresh();
    }

    @Override
    public View populateInnerView(LayoutInflater inflater) {
        this.inflater = inflater;
        // Set title for what this section is regarding
        title.setText("Edit Email Address");
        title.setOnClickListener(null);

        // Hide the back arrow.
        back_img.setVisibility(View.GONE);

        return inflater.inflate(R.layout.edit_profile, null);
    }

    private void refresh()
    {
        if (baseActivity != null) {
            baseActivity.showProgressBar(true);
        }

        final LinearLayout ll = (LinearLayout) findViewById(R.id.contentContainer);
        // Emptying the container first stops repeated shows or adds from stacking duplicate rows.
        ll.removeAllViews();

        VelteVoAPI.sharedAPI().getEmails(getContext(), new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (baseActivity != null) {
                    baseActivity.showProgressBar(false);
                }

                ObjectMapper mapper = new ObjectMapper();
                // Extra JSON properties are ignored rather than failing the whole parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                try {
                    emails = mapper.readValue(response, EmailDef[].class);
                    for (EmailDef e : emails) {
                        ll.addView(EditEmailScrollViewElement.Create(inflater,
                                e.Address, e.IsPrimary, e.isPending(), EditEmailDialog.this, e.EmailAddressId));
                    }
                    // The add row is appended after all the address rows, so it is always last.
                    ll.addView(AddEmailScrollViewElement.Create(inflater, EditEmailDialog.this));
                } catch (IOException e) {
                    // If parsing fails, no rows are added and no message is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                if (baseActivity != null) {
                    baseActivity.showProgressBar(false);
                }

                DialogGeneric generic = new DialogGeneric(EditEmailDialog.this.getContext());
                generic.setMessage("Unable to fetch emails. Please check connection and try again.");
                generic.show();
            }
        });
    }

    @Override
    public void onPrimarySet(EditEmailScrollViewElement element) {
        LinearLayout ll = (LinearLayout)findViewById(R.id.contentContainer);

        if (ll != null) {
            // The tapped row becomes primary and every other email row is cleared; the add row is
            // skipped by the type check.
            for (int i = 0; i < ll.getChildCount(); ++i) {
                View v = ll.getChildAt(i);
                if (v instanceof EditEmailScrollViewElement) {
                    ((EditEmailScrollViewElement)v).setPrimary(v == element);
                }
            }
        }
    }

    @Override
    public void onDelete(EditEmailScrollViewElement element) {
        // A row that is currently primary is left in place and the call does nothing.
        if (!element.isPrimary()) {
            LinearLayout ll = (LinearLayout)findViewById(R.id.contentContainer);

            if (ll != null) {
                ll.removeView(element);
            }
        }
    }

    @Override
    public void onAdd(String newEmail) {
        // Instead of inserting newEmail locally, the whole list is fetched again so it shows what
        // the server returns.
        refresh();
    }
}
