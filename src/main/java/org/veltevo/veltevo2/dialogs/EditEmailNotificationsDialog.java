/*
 * Loads the user's notification settings, shows each category as a header followed by one checkbox
 * per setting, and sends the checkbox states back when Save is pressed. show() starts the fetch,
 * and the parsed NotificationsResponse is kept to drive saveAndDismiss. saveAndDismiss walks the
 * container children in the same order refresh added them, so the two methods must build and read
 * the same layout. A setting with an empty Modes array gets no checkbox and is skipped by both
 * methods. The dialog closes only after the server accepts the update.
 */
package org.veltevo.veltevo2.dialogs;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.ScrollViewElements.CheckboxScrollViewElement;
import org.veltevo.veltevo2.models.ScrollViewElements.SectionHeaderScrollViewElement;
import org.json.JSONException;
import org.json.JSONObject;

public class EditEmailNotificationsDialog extends ModalDialog {
    private final BaseActivity baseActivity;
    /**
     * Parsed settings from the last fetch; it stays null until a fetch succeeds, and while it is
     * null saveAndDismiss does nothing.
     */
    private NotificationsResponse notificationsResponse;
    private LayoutInflater inflater;

    public EditEmailNotificationsDialog(BaseActivity baseActivity) {
        super(baseActivity);
        this.baseActivity = baseActivity;
        context = baseActivity;
    }

    @Override
    public void show() {
        super.show();
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        refresh();
    }

    @Override
    public View populateInnerView(LayoutInflater inflater) {
        // Set title for what this section is regarding
        title.setText("Edit Privacy");

        // Hide the back arrow and set up the save action.
        back_img.setVisibility(View.GONE);
        // The action button in the header is the only way to save; the previous button keeps
        // ModalDialog's plain dismiss.
        action.setText("Save");
        action.setOnClickListener
        (
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAndDismiss();
                }
            }
        );

        // Kept so the fetch callback can inflate headers and checkboxes after onCreate.
        this.inflater = inflater;
        return inflater.inflate(R.layout.edit_profile, null);
    }

    private void refresh()
    {
        if (baseActivity != null) {
            baseActivity.showProgressBar(true);
        }

        VelteVoAPI.sharedAPI().getNotificationSettings(getContext(), new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d("DEBUG", response);

                if (baseActivity != null) {
                    baseActivity.showProgressBar(false);
                }

                ObjectMapper mapper = new ObjectMapper();
                try {
                    // This mapper keeps Jackson's default of failing on unknown properties, so any
                    // extra field in the response goes to the catch branch and shows the read
                    // error.
                    notificationsResponse = mapper.readValue(response, NotificationsResponse.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    DialogGeneric generic = new DialogGeneric(EditEmailNotificationsDialog.this.getContext());
                    generic.setMessage("Unable to read notification settings. Please try again.");
                    generic.show();
                    return;
                }

                if (notificationsResponse != null) {
                    // child is the view that populateInnerView returned and that
                    // ModalDialog.onCreate attached.
                    final LinearLayout ll = (LinearLayout) child.findViewById(R.id.contentContainer);

                    if (ll != null) {
                        for (NotificationsResponse.NotificationCategory c : notificationsResponse.Categories) {
                            ll.addView(SectionHeaderScrollViewElement.Create(inflater, c.Name));
                            for (NotificationsResponse.NotificationCategory.NotificationSetting s : c.Settings) {
                                // The checkbox takes its state only from the first mode's Enabled
                                // flag. A setting with no modes adds no row, and saveAndDismiss
                                // skips it in the same way.
                                if (s.Modes.length != 0) {
                                    ll.addView(CheckboxScrollViewElement.Create(inflater,
                                            s.Description, s.Modes[0].Enabled));
                                }
                            }
                        }
                    }
                } else {
                    DialogGeneric generic = new DialogGeneric(EditEmailNotificationsDialog.this.getContext());
                    generic.setMessage("Unable to fetch notification settings. Please check connection and try again.");
                    generic.show();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                if (baseActivity != null) {
                    baseActivity.showProgressBar(false);
                }

                DialogGeneric generic = new DialogGeneric(EditEmailNotificationsDialog.this.getContext());
                generic.setMessage("Unable to fetch notification settings. Please check connection and try again.");
                generic.show();
            }
        });
    }

    private void saveAndDismiss()
    {
        if (notificationsResponse != null && notificationsResponse.Categories != null) {
            JSONObject json = new JSONObject();

            // i is the index of the container child being read: each category header takes one
            // slot and each checkbox takes one more, in the same order refresh used. Example:
            // category A with two settings and category B with one give children 0 A header, 1 and
            // 2 checkboxes, 3 B header, 4 checkbox; i becomes 1 before A's settings, reads 1 and
            // 2, becomes 4 for B and reads 4.
            int i = 0;
            LinearLayout ll = (LinearLayout)child.findViewById(R.id.contentContainer);
            if (ll != null) {
                for (NotificationsResponse.NotificationCategory c : notificationsResponse.Categories) {
                    ++i;
                    for (NotificationsResponse.NotificationCategory.NotificationSetting s : c.Settings) {
                        if (s.Modes.length != 0) {
                            View v = ll.getChildAt(i);

                            // If the expected child is missing or is not a checkbox, the layout no
                            // longer matches the model, so nothing is sent and an error is shown.
                            if (v != null && v instanceof CheckboxScrollViewElement) {
                                try {
                                    // Each key is a setting id and each value is its checked
                                    // state, with one entry for every checkbox shown.
                                    json.put(s.NotificationSettingId, ((CheckboxScrollViewElement) v).isChecked());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                DialogGeneric generic = new DialogGeneric(getContext());
                                generic.setMessage("Unable to save notification settings. Please check connection and try again.");
                                generic.show();
                                return;
                            }

                            ++i;
                        }
                    }
                }
            }

            if (baseActivity != null) {
                baseActivity.showProgressBar(true);
            }

            // The dialog is dismissed only on success; on failure it stays open with the user's
            // choices so the save can be retried.
            VelteVoAPI.sharedAPI().updateNotificationSettings(getContext(), json, new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    if (baseActivity != null) {
                        baseActivity.showProgressBar(false);
                    }

                    EditEmailNotificationsDialog.this.dismiss();
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    if (baseActivity != null) {
                        baseActivity.showProgressBar(false);
                    }

                    DialogGeneric generic = new DialogGeneric(EditEmailNotificationsDialog.this.getContext());
                    generic.setMessage("Unable to save notification settings. Please check connection and try again.");
                    generic.show();
                }
            });
        }
    }

    /**
     * Jackson binding classes for the settings response, nested as categories, then settings, then
     * modes; field names must match the JSON property names.
     */
    public static class NotificationsResponse
    {
        public NotificationCategory[] Categories;

        public static class NotificationCategory
        {
            public String Name;
            public NotificationSetting[] Settings;

            public static class NotificationSetting
            {
                public String Description;
                public String NotificationSettingId;
                public NotificationMode[] Modes;

                public static class NotificationMode
                {
                    public boolean Applicable;
                    public boolean Enabled;
                    public int NotificationMode;
                }
            }
        }
    }
}
