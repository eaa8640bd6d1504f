/*
 * Lets the user type a new email address and send it to the API as an add request. The add button
 * is shown only while the typed text matches the platform's email address pattern. The static
 * factory inflates the row layout and attaches the handler that hears about a successful add.
 * Inflation runs onFinishInflate first, which wires the button click and the text watcher. On
 * success the handler gets the field's text as it reads when the reply arrives, and on failure a
 * dialog may show the server's message.
 */
package org.veltevo.veltevo2.models.ScrollViewElements;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEmailScrollViewElement extends RelativeLayout
{
    /**
     * Receives onAdd after the server accepts a new address. It may be null, and the success
     * callback checks for that before calling it.
     */
    private EditEmailScrollViewElement.IEditEmailHandler handler;

    /**
     * Returns null when the layout's root is not this class, so callers must check the result. The
     * handler is set only on the non-null path.
     */
    public static AddEmailScrollViewElement Create(LayoutInflater inflater, EditEmailScrollViewElement.IEditEmailHandler handler)
    {
        AddEmailScrollViewElement element = null;

        // Inflated with no parent, so the caller decides where to attach the row and which layout
        // params it gets.
        View v = inflater.inflate(R.layout.scroll_element_add_email, null);

        if (v instanceof AddEmailScrollViewElement)
        {
            element = (AddEmailScrollViewElement)v;

            element.handler = handler;
        }

        return element;
    }

    public AddEmailScrollViewElement(Context context)
    {
        super(context);
    }

    public AddEmailScrollViewElement(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AddEmailScrollViewElement(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        final Button btnAdd = (Button)findViewById(R.id.btnAdd);
        final EditText editEmail = (EditText)findViewById(R.id.email);

        // Hidden until the text watcher sees a well-formed address, so an empty field cannot be
        // submitted from this row.
        btnAdd.setVisibility(View.GONE);

        btnAdd.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // The third argument is passed as the string "true". Building the request may
                    // throw JSONException, which is caught below and only logged.
                    VelteVoAPI.sharedAPI().addEmail(getContext(), editEmail.getText().toString(), "true", new EMAPIResponseHandler()
                    {
                        @Override
                        public void onSuccess(String response)
                        {
                            if(null != handler)
                            {
                                // Reads the field at reply time, not the value captured when the
                                // request was sent.
                                handler.onAdd(editEmail.getText().toString());
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String response)
                        {
                            if(null == response)
                            {
                                return;
                            }
                            try
                            {
                                // The failure body must be JSON with a "message" key. No body is
                                // ignored and anything else is only logged; neither shows a dialog.
                                JSONObject json = new JSONObject(response);

                                // The dialog is built before the message is read, so if getString
                                // throws, this dialog is dropped without being shown.
                                DialogGeneric generic = new DialogGeneric(getContext());
                                generic.setMessage(json.getString("message"));
                                generic.show();
                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                    });
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Only afterTextChanged does any work; the other two callbacks are required by the
        // interface.
        editEmail.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Only offer the add button for a well-formed address
                findViewById(R.id.btnAdd).setVisibility(Patterns.EMAIL_ADDRESS.matcher(editable.toString()).matches() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
