/*
 * Builds a membership verification form from a server description and submits the values the user
 * enters. onCreateView reads the membership type, wires the submit button and requests the form.
 * The response adds one input row per field to fieldContainer and records each input in fields; an
 * email field can be paired with a domain box. Submit collects every non-empty entry under
 * "Values" and sends it. On success it shows a toast and goes back; on failure it shows a dialog
 * with the server's message or a default text.
 */
package org.veltevo.veltevo2.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DatePicker;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.models.VerificationModel;
import org.veltevo.veltevo2.util.StringUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipVerifyFragment extends BaseFragment {

    private View root;
    private LinearLayout fieldContainer;
    /**
     * Holds the domain box of the most recently inflated email row. Submit appends it to every
     * entry whose tag contains "Email".
     */
    private EditText domain;
    /**
     * Stays null until the form loads, and submit does nothing while it is null. It holds inputs
     * in reverse server order because rows are inflated last to first.
     */
    private List<EditText> fields;
    /**
     * The parsed model is kept so that inflateField and the domain picker can read the domain list
     * after loading.
     */
    private VerificationModel model;
    private LayoutInflater inflater;
    private int membershipType = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        root = inflater.inflate(R.layout.fragment_verify_email, container, false);
        fieldContainer = (LinearLayout) root.findViewById(R.id.field_container);

        // The type comes from the host activity's intent, not from fragment arguments. If the
        // intent lacks "MembershipType", the default of 1 is used.
        membershipType = getActivity().getIntent().getIntExtra("MembershipType", 1);

        TextView submit = (TextView) root.findViewById(R.id.verify_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject obj = new JSONObject();
                    JSONObject child = new JSONObject();
                    if (fields == null) {
                        return;
                    }
                    for(EditText et : fields){
                        // An entry whose tag contains "Email" gets the domain text appended
                        // directly, with no separator, but only when both boxes are non-empty.
                        // With an empty domain, the else branch sends the entry alone. Empty
                        // entries are left out of the payload entirely.
                        if (et.getTag().toString().contains("Email") && entryValid(et) && entryValid(domain)){
                            child.put(et.getTag().toString(), et.getText().toString() + domain.getText().toString());        
                        } else if(entryValid(et)){
                            child.put(et.getTag().toString(), et.getText().toString());        
                        }
                    }    
                    // The request body has the shape {"Values": {fieldName: text, ...}}.
                    obj.put("Values", child);
                    VelteVoAPI.sharedAPI().addMembershipVerification(getContext(), membershipType, obj, new EMAPIResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            Toast.makeText(getContext(), getContext().getString(R.string.memberships_check_email), Toast.LENGTH_LONG).show();
                            // After the confirmation toast, acting as a back press leaves the
                            // screen.
                            getActivity().onBackPressed();
                        }

                        @Override
                        public void onFailure(Throwable e, String response) {
                            super.onFailure(e, response);
                            if(e.getMessage() != null){
                                Log.e("VelteVo", e.getMessage());        
                            }
                            String msg = getString(R.string.api_action_failed);
                            try {
                                // A "message" in the error body replaces the default text. A body
                                // that is missing or not JSON keeps the default.
                                if (response != null) {
                                    msg = new JSONObject(response).optString("message", msg);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            DialogGeneric dg = new DialogGeneric(getActivity());
                            dg.setMessage(msg);
                            dg.setPositiveButton("OK");
                            dg.show();
                        }
                    });
                } catch (JSONException e) {
                    // Any JSONException while building the payload cancels the submit and only
                    // writes a log line.
                    Log.e("VelteVo", "JSONObject failed to be created or is null ");
                }
            }
        });

        getVerification();
        return root;
    }

    
    private void getVerification() {
        VelteVoAPI.sharedAPI().refreshMembershipVerification(getContext(), membershipType, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    ObjectMapper map = new ObjectMapper();
                    // Jackson maps the whole body. A body that does not fit VerificationModel
                    // throws IOException and is handled in the catch below.
                    model = map.readValue(response, VerificationModel.class);
                    // A new list is made on each successful load, before any row is added.
                    fields = new ArrayList<>();
                    if(model != null){
                        VerificationModel.VerificationForm form = model.getVerificationForm();
                        if(form.getHeaderImage() != null) {
                            inflateHeader(form.getHeaderImage());         
                        }
                        VerificationModel.Field[] fs = form.getFields();
                        // Rows are walked from last to first because each one is inserted at index
                        // 1. For fields A, B, C the container becomes [top, C], then [top, B, C],
                        // then [top, A, B, C]. This keeps server order below the child at index 0,
                        // while the fields list ends up as C, B, A.
                        for(int i = fs.length - 1; i > -1; i--) {
                            inflateField(fs[i]);        
                        }
                    }
                } catch (IOException e) {
                    Log.e("VelteVo", e.toString());
                    // getContext() is null once the fragment has detached, in which case the toast
                    // is skipped.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.api_action_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                Log.e("VelteVo", e.toString());
            }
        });
    }

    
    private boolean entryValid(EditText et) {
        // True only for a non-null box that holds at least one character.
        return et != null && et.length() > 0;
    }

    private void inflateHeader(String url) {
        ImageView header = (ImageView) root.findViewById(R.id.verify_img);
        header.setVisibility(View.VISIBLE);
        Picasso.with(getContext()).load(url).into(header);
    }

    private void setFieldTypeEmail(EditText entry){
        entry.setRawInputType(33); // text input with the email-address variation
    }

    /**
     * Turns off keyboard input and focus, so text can come only from the date picker.
     */
    private void setFieldTypeDOB(final EditText entry){
        entry.setFocusable(false);
        entry.setKeyListener(null);
        entry.setFocusableInTouchMode(false);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePicker dp = new DatePicker(getActivity());
                dp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // On dismiss, the picker's readable date is copied in unless it is empty
                        // or equals "Current Date". In those cases the box keeps its earlier text.
                        if(dp.getReadable().length() > 0 && !dp.getReadable().equals("Current Date")){
                            entry.setText(dp.getReadable());                    
                        }
                    }
                });
                dp.show();
            }
        });
    }

    private void inflateField(VerificationModel.Field f){
        // An email-type field gets the domain-aware row only when the model carries a domain list.
        // Otherwise it falls through to a plain row with the email input type.
        if(f.getFieldType().contains("Email") && model.getVerificationModel().getDomains() != null) {
            inflateEmailField(f); 
            return;
        }
        View parent = inflater.inflate(R.layout.layout_generic_field, null);
        TextView fieldLabel = (TextView) parent.findViewById(R.id.field_label);
        // Required fields get their label marked through StringUtil.addAsterisk; optional ones
        // show the label unchanged.
        if (!f.isOptional()) {
            fieldLabel.setText(StringUtil.addAsterisk(f.getFieldLabel()));        
        } else {
            fieldLabel.setText(f.getFieldLabel());
        }
        EditText fieldEntry = (EditText) parent.findViewById(R.id.field_entry);
        // The tag holds the field name, which submit uses as the JSON key and to spot email
        // entries.
        fieldEntry.setTag(f.getFieldName());

        if(f.getFieldType().contains("Email")){
            setFieldTypeEmail(fieldEntry);
        }

        // Date-of-birth types are detected case-insensitively, by "dateofbirth" or "dob" appearing
        // anywhere in the type.
        if(f.getFieldType().toLowerCase().contains("dateofbirth") || f.getFieldType().toLowerCase().contains("dob")){
            setFieldTypeDOB(fieldEntry);
        }

        fields.add(fieldEntry);
        fieldContainer.addView(parent, 1);

    }

    private void inflateEmailField(VerificationModel.Field f) {
        View parent = inflater.inflate(R.layout.layout_email_field, null);
        TextView fieldLabel = (TextView) parent.findViewById(R.id.field_label);
        if (!f.isOptional()) {
            fieldLabel.setText(StringUtil.addAsterisk(f.getFieldLabel()));        
        } else {
            fieldLabel.setText(f.getFieldLabel());
        }
        EditText fieldEntry = (EditText) parent.findViewById(R.id.field_entry);
        fieldEntry.setTag(f.getFieldName());
        setFieldTypeEmail(fieldEntry);
        // domain is overwritten on each call. With several email fields, the last one inflated
        // wins, which is the first in server order.
        domain = (EditText) parent.findViewById(R.id.field_domain);
        // The first domain is preselected, so the domain list must hold at least one entry.
        domain.setText(model.getVerificationModel().getDomains()[0]);
        ImageView domainChanger = (ImageView) parent.findViewById(R.id.domains);
        domainChanger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogGeneric dg = new DialogGeneric(getActivity());
                // The picker lists the same domain array. Tapping a position writes that domain
                // into the shared box and closes the dialog.
                dg.setItems(model.getVerificationModel().getDomains(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       domain.setText(model.getVerificationModel().getDomains()[position]);
                       dg.dismiss();
                    }
                });
                dg.show();
            }
        });
        fields.add(fieldEntry);
        fieldContainer.addView(parent, 1);
    }

    /**
     * Empty, so data-change notifications do not reload the form.
     */
    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }
}
