/*
 * Shows one of the user's email addresses with markers for its primary and pending states. On tap,
 * it offers a menu of actions that call the API. The public factory builds the row through a
 * private one that sets the text, handler and ID, then applies the two flags. Tapping a row that
 * is primary and not pending does nothing; otherwise the menu is built from the flags. Each chosen
 * option sends a request for the displayed address and, for set-primary and delete, reports
 * success to the handler so the owning list can update itself. The interface declared here is also
 * the callback type used by the add-email row.
 */
package org.veltevo.veltevo2.models.ScrollViewElements;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.json.JSONException;

public class EditEmailScrollViewElement extends RelativeLayout
{
    /**
     * Callbacks into the code that owns the rows. onAdd is called by the add row, while onDelete
     * and onPrimarySet pass back the row itself so the owner can find it and update or remove it.
     */
    public interface IEditEmailHandler
    {
        void onAdd(String email);
        void onDelete(EditEmailScrollViewElement element);
        void onPrimarySet(EditEmailScrollViewElement element);
    }

    private IEditEmailHandler handler;

    /**
     * Together with pending, decides which marker is shown and which menu options appear.
     */
    private boolean primary = false;

    private boolean pending = false;

    private TextView emailText;

    private String ID;

    public static EditEmailScrollViewElement Create(LayoutInflater inflater, String email, boolean isPrimary, boolean isPending, IEditEmailHandler handler, String ID)
    {
        // The flags are applied after the private factory so that the marker views, found by id,
        // already exist; a null element skips them.
        EditEmailScrollViewElement e = Create(inflater, email, handler, ID);

        if(null != e)
        {
            // setPrimary runs before setPending, so during setPrimary pending is still false and
            // the pending marker stays hidden until setPending decides.
            e.setPrimary(isPrimary);
            e.setPending(isPending);
        }

        return e;
    }

    private static EditEmailScrollViewElement Create(LayoutInflater inflater, String email, IEditEmailHandler handler, String ID)
    {
        EditEmailScrollViewElement element = null;

        // Inflating runs onFinishInflate first, so emailText is already set when setText runs
        // below.
        View v = inflater.inflate(R.layout.scroll_element_edit_email, null);

        if (v instanceof EditEmailScrollViewElement)
        {
            element = (EditEmailScrollViewElement)v;

            element.setText(email);
            element.handler = handler;
            element.ID = ID;
        }

        return element;
    }

    public EditEmailScrollViewElement(Context context)
    {
        super(context);
    }

    public EditEmailScrollViewElement(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EditEmailScrollViewElement(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private String getText()
    {
        // Returns an empty string when the text view is missing; the API calls below then receive
        // an empty address.
        return null != emailText ? emailText.getText().toString() : "";
    }

    private void setText(String text)
    {
        if(null != emailText)
        {
            emailText.setText(text);
        }
    }

    public void setPrimary(boolean primary)
    {
        this.primary = primary;

        findViewById(R.id.primary).setVisibility(primary ? View.VISIBLE : View.GONE);
        // The pending marker shows only for a non-primary pending address; primary being true
        // hides it whatever pending is.
        findViewById(R.id.pending).setVisibility(primary || !pending ? View.GONE : View.VISIBLE);
    }

    public boolean isPrimary()
    {
        return primary;
    }

    private void setPending(boolean pending)
    {
        this.pending = pending;

        // Applies the same two visibility rules as setPrimary, so the order of the two calls does
        // not change the final markers.
        findViewById(R.id.pending).setVisibility((!primary && pending) ? View.VISIBLE : View.GONE);
        findViewById(R.id.primary).setVisibility(!primary ? View.GONE : View.VISIBLE);
    }

    private boolean isPending()
    {
        return pending;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        emailText = (TextView)findViewById(R.id.email);

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A primary address that is not pending has no available actions, so no dialog
                // opens.
                if(!isPrimary() || isPending())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    // Options are added in the order Set Primary, Resend Confirmation, Delete,
                    // Cancel, each only when its flag allows. For example, a non-primary pending
                    // row gets all four, and a primary pending row gets only Resend Confirmation
                    // and Cancel.
                    final List<String> options = new ArrayList<String>();

                    if(!isPrimary())
                    {
                        options.add("Set Primary");
                    }

                    if(isPending())
                    {
                        options.add("Resend Confirmation");
                    }

                    if(!isPrimary())
                    {
                        options.add("Delete");
                    }

                    options.add("Cancel");

                    builder.setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int index)
                        {
                            // Options are matched by label rather than by index, because the list
                            // length varies with the flags. Cancel matches no branch and just
                            // closes the dialog.
                            if(index < options.size())
                            {
                                String option = options.get(index);

                                if(option.equals("Set Primary"))
                                {
                                    try
                                    {
                                        // Sends the flags "true" then "false"; Resend Confirmation
                                        // below sends them reversed. Success lets the handler
                                        // update the list, and failure shows a fixed message.
                                        VelteVoAPI.sharedAPI().updateEmail(getContext(), getText(), "true", "false", new EMAPIResponseHandler()
                                        {
                                            @Override
                                            public void onSuccess(String response)
                                            {
                                                if(null != handler)
                                                {
                                                    handler.onPrimarySet(EditEmailScrollViewElement.this);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Throwable e, String response)
                                            {
                                                DialogGeneric generic = new DialogGeneric(getContext());
                                                generic.setMessage("Unable to update email. Please check connection and try again.");
                                                generic.show();
                                            }
                                        });
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else if(option.equals("Resend Confirmation"))
                                {
                                    try
                                    {
                                        // Passes the base response handler, so this row takes no
                                        // action on the reply.
                                        VelteVoAPI.sharedAPI().updateEmail(getContext(), getText(), "false", "true", new EMAPIResponseHandler());
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else if(option.equals("Delete"))
                                {
                                    // Uses the displayed text as the address to delete; on success
                                    // the handler is given this row so it can remove it.
                                    VelteVoAPI.sharedAPI().deleteEmail(getContext(), getText(), new EMAPIResponseHandler()
                                    {
                                        @Override
                                        public void onSuccess(String response)
                                        {
                                            if(null != handler)
                                            {
                                                handler.onDelete(EditEmailScrollViewElement.this);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable e, String response)
                                        {
                                            DialogGeneric generic = new DialogGeneric(getContext());
                                            generic.setMessage("Unable to delete email. Please check connection and try again.");
                                            generic.show();
                                        }
                                    });
                                }
                            }
                        }
                    });

                    Dialog dlg = builder.create();
                    dlg.show();
                }
            }
        });
    }
}
