/*
 * Modal dialog for typing a connection request and sending it. The Send action starts disabled,
 * and a text watcher enables it whenever the field is non-empty. Tapping Send passes the field's
 * text to the API's requestConnection, and the dialog closes once the server answers, whether the
 * request succeeds or fails.
 */
package org.veltevo.veltevo2.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.json.JSONException;

public class RequestConnectionDialog extends ModalDialog {
    public RequestConnectionDialog(Context context) {
        super(context);
    }

    @Override
    public View populateInnerView(LayoutInflater inflater) {

        back_img.setVisibility(View.GONE);
        title.setText("Request");

        View innerView;
        innerView = inflater.inflate(R.layout.dialog_request_connection, null);

        final EditText prompt = (EditText) innerView.findViewById(R.id.app_request_prompt);
        prompt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the empty string disables Send; whitespace-only text still counts as
                // content and enables it.
                if (editable.toString().equals("")) {
                    action.setEnabled(false);
                } else {
                    action.setEnabled(true);
                }
            }
        });

        action.setText("Send");
        action.setTextAppearance(getContext(), R.style.AvenirHeavy);
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Starts disabled because the field begins empty and afterTextChanged has not fired yet.
        action.setEnabled(false);

        action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // If requestConnection throws JSONException it is only logged; no handler callback
                // runs, so the dialog stays open with Send still enabled.
                try {
                    VelteVoAPI.sharedAPI().requestConnection(
                            action.getContext(),
                            prompt.getText().toString(),
                            new EMAPIResponseHandler() {
                                @Override
                                public void onSuccess(String string) {
                                    super.onSuccess(string);
                                    dismiss();
                                }

                                // Failure also dismisses, so this dialog offers no retry; any
                                // error reporting is left to the base handler's onFailure.
                                @Override
                                public void onFailure(Throwable error, String response) {
                                    super.onFailure(error, response);
                                    dismiss();
                                }
                            }
                    );
                } catch (JSONException e) {
                    Log.d("VelteVo", "JSONException in RequestConnection");
                }
            }
        });

        // Makes the inner view fill its parent layout in both directions.
        innerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return innerView;
    }
}
