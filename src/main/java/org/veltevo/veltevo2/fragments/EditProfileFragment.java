/*
 * Lets the signed-in user edit name, tagline, city, photo and profile visibility inside a
 * ModalActivity, whose right action-bar button triggers the save. On creation it batches two API
 * requests and fills the views from the first batch response. City and photo choices made through
 * onClick are held in cityId and bitty until saving. saveAndExit sends the profile fields first;
 * only after that succeeds does it upload the photo if one was picked and save privacy, and it
 * closes the screen once privacy succeeds. The host must be a ModalActivity, and a BaseActivity
 * for photo picking, because both casts are unchecked and would throw ClassCastException
 * otherwise.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.activities.WebViewActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.CitySearchDialog;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.Person;
import org.veltevo.veltevo2.util.CustomActionBar;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that supports editing a Profile
 */
public class EditProfileFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Jackson-mappable privacy model in which unknown JSON properties are skipped. Its static
     * helpers translate between option names and spinner positions 0 and 1.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PrivacySettings
    {
        /**
         * Filled from the JSON "Profile" property by matching the field name.
         */
        public String Profile;

        /**
         * The comparison ignores case, so "public" and "PUBLIC" both give 1, and every other
         * string, including "OnlyMe", gives 0. A null option throws NullPointerException.
         */
        @JsonIgnore
        public static int getOptionID(String option)
        {
            return option.equalsIgnoreCase("Public") ? 1 : 0;
        }

        /**
         * Reverses getOptionID for indices 0 and 1: 0 gives "OnlyMe" and 1 gives "Public". Any
         * other index throws ArrayIndexOutOfBoundsException, so callers must pass a position in
         * that range.
         */
        @JsonIgnore
        public static String getOptionString(int idx)
        {
            String []strings = new String[] { "OnlyMe", "Public" };
            return strings[idx];
        }
    }

    /**
     * Set only when the photo picker returns a non-null bitmap; tells saveAndExit whether to
     * upload bitty.
     */
    private boolean photoModified = false;

    private CircleImage editPic;
    private EditText editName;
    private EditText tagLine;
    private TextView editCity;
    /**
     * City identifier sent on save. It is seeded from the loaded Person and replaced when the city
     * dialog reports a selection, so it stays null if loading fails and nothing is picked.
     */
    private String   cityId;
    private Spinner visibilitySpin;
    /**
     * Last picked photo, uploaded on save only while photoModified is true.
     */
    private Bitmap   bitty;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Casts the host to ModalActivity to reach its custom action bar, so the right text button
        // saves and exits.
        CustomActionBar.Builder.ActionBarry barry = ((ModalActivity) getActivity()).getActionBarry();
        barry.setClickListener(CustomActionBar.Text.RIGHT, new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                saveAndExit();
            }
        });

        View root = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        TextView filterTitle = (TextView) root.findViewById(R.id.filter_title);
        filterTitle.setText("PROFILE");

        editPic = (CircleImage) root.findViewById(R.id.photo);
        editPic.setOnClickListener(this);
        editName = (EditText) root.findViewById(R.id.name);
        tagLine = (EditText) root.findViewById(R.id.tagline);
        editCity = (TextView) root.findViewById(R.id.city);
        editCity.setOnClickListener(this);
        visibilitySpin = (Spinner) root.findViewById(R.id.visibility);
        // updateMe selects positions in this adapter by index (0 or 1), and saveAndExit converts
        // the selected position with getOptionString, so the array order must correspond to
        // "OnlyMe" then "Public".
        ArrayAdapter<CharSequence> visVals =
            new ArrayAdapter<>(getContext(), R.layout.spinner_layout, getResources().getStringArray(R.array.visibility));
        visibilitySpin.setAdapter(visVals);
        visibilitySpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected (AdapterView<?> adapterView, View view, int i, long l)
            {
            }

            public void onNothingSelected (AdapterView<?> adapterView)
            {
            }
        });

        // The FAQ row opens WebViewActivity and hands it a fixed page through the "extra_path"
        // extra.
        root.findViewById(R.id.settings_faq).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_path", "https://app.example/profile-visibility?render=ncr");
                getActivity().startActivity(intent);
            }
        });

        // Starts the asynchronous load last, because its batch callback writes into every view
        // bound above.
        updateMe();

        return root;
    }

    /**
     * Queues two requests between beginBatch and endBatch so they are sent as one batch. The
     * per-request handlers are empty, and results arrive as an array in queue order, with the
     * refreshMe response at index 0.
     */
    private void updateMe ()
    {
        showProgress(true);
        VelteVoAPI.sharedAPI().beginBatch();
        VelteVoAPI.sharedAPI().refreshMe(getContext(), true, new EMAPIResponseHandler()
        {
        });

        VelteVoAPI.sharedAPI().getProfilePrivacy(getContext(), new EMAPIResponseHandler()
        {
        });
        VelteVoAPI.sharedAPI().endBatch(getContext(), new VelteVoAPI.BatchRequestHandler()
        {
            @Override
            public void onSuccess (String []responses)
            {
                showProgress(false);
                // Any count other than two, one per queued request, is treated as a failed load
                // and shows a dialog without touching the views.
                if (responses.length != 2) {
                    DialogGeneric gen = new DialogGeneric(getActivity());
                    gen.setMessage("Unable to retrieve settings. Please try again later.");
                    gen.show();
                    return;
                }
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Parses responses[0] into a Person. The spinner follows Person.Visibility: 0
                    // selects position 0 and any other value selects 1, so Visibility 2 selects 1.
                    Person me = mapper.readValue(responses[0], Person.class);
                    cityId = me.getCityId();
                    editPic.setImageUrl(me.getPictureUri(), 0);
                    editName.setText(me.getName());
                    tagLine.setText(me.TagLine == null ? "" : me.TagLine);
                    editCity.setText(me.getCityName());
                    visibilitySpin.setSelection(me.Visibility == 0 ? 0 : 1);
                } catch (Exception e) {
                    Log.w("VelteVo", e.toString());
                }
            }

            @Override
            public void onFailure (Throwable t, String response)
            {
                showProgress(false);
                // A null response body shows no dialog, so the user just sees the unfilled form.
                if (response != null) {
                    DialogGeneric gen = new DialogGeneric(getActivity());
                    gen.setMessage(response);
                    gen.show();
                }
            }
        });
    }
    /**
     * Chains three calls: the text fields and cityId first, then, inside that success handler, the
     * optional photo upload and the privacy update. finish runs only when the privacy update
     * succeeds. ctx is captured so later callbacks can build dialogs, and if the fragment is
     * detached when the button is tapped, nothing is sent.
     */
    private void saveAndExit ()
    {
        final Context ctx = getActivity();
        if (ctx != null) {
            VelteVoAPI.sharedAPI().updateProfileInformation(ctx,
                                                              editName.getText().toString(),
                                                              tagLine.getText().toString(),
                                                              "Unknown", "", cityId, "", "",
                                                              new EMAPIResponseHandler()
                                                              {
                                                                  @Override
                                                                  public void onSuccess (String response) {
                                                                      // Notifies the profile screen through a static hook
                                                                      // so it can refresh once the text fields are saved.
                                                                      if (ProfileFragmentV2.updater != null) {
                                                                          ProfileFragmentV2.updater.onUpdated();
                                                                      }
                                                                      // The photo upload is started without waiting for
                                                                      // it; saving privacy and closing the screen do not
                                                                      // depend on its outcome.
                                                                      if (photoModified) {
                                                                          VelteVoAPI.sharedAPI().updateProfilePicture(ctx, bitty, new EMAPIResponseHandler()
                                                                          {
                                                                          });
                                                                      }
                                                                      // Converts the selected spinner position to an
                                                                      // option name; for example, position 1 sends
                                                                      // "Public".
                                                                      VelteVoAPI.sharedAPI().updateProfilePrivacy(ctx,
                                                                                                                    PrivacySettings.getOptionString(visibilitySpin.getSelectedItemPosition()),
                                                                                                                    "Public", new EMAPIResponseHandler()
                                                                              {
                                                                                  @Override
                                                                                  public void onSuccess (String response)
                                                                                  {
                                                                                      finish();
                                                                                  }

                                                                                  @Override
                                                                                  public void onFailure (Throwable e, String response)
                                                                                  {
                                                                                      // On a privacy failure the screen stays open, so
                                                                                      // tapping save again repeats the whole chain.
                                                                                      DialogGeneric diag = new DialogGeneric(ctx);
                                                                                      diag.setMessage("Unable to save privacy settings. Please check your connection and "
                                                                                                      + "try again.");
                                                                                      diag.show();
                                                                                  }
                                                                              });
                                                                  }

                                                                  @Override
                                                                  public void onFailure (Throwable e, String response) {
                                                                      DialogGeneric diag = new DialogGeneric(ctx);
                                                                      // Starts from the generic error string and replaces
                                                                      // it with the "message" field of a JSON error body
                                                                      // when one is present. A body that is not JSON keeps
                                                                      // the generic text.
                                                                      String err = ctx.getString(R.string.generic_error);
                                                                      try {
                                                                          if (response != null) {
                                                                              JSONObject obj = new JSONObject(response);
                                                                              err = obj.optString("message", err);
                                                                          }
                                                                      } catch (JSONException ex) {
                                                                      }
                                                                      diag.setMessage(err);
                                                                      diag.show();
                                                                  }
                                                              });
        }
    }

    @Override
    public void onClick (View view)
    {
        // Only the photo and city views are handled here; other view ids do nothing.
        switch (view.getId()) {
        case R.id.photo:
            if (getActivity() != null) {
                BaseActivity act = ((BaseActivity) getActivity());
                // Photo picking is delegated to the host BaseActivity. A null bitmap, such as from
                // a cancelled pick, leaves the shown picture and photoModified untouched.
                act.choosePhoto(false, new BaseActivity.ChoosePhotoHandler()
                    {
                        @Override
                        public void onGotPhoto (Bitmap photo)
                        {
                            if (photo != null) {
                                photoModified = true;
                                editPic.setImageBitmap(photo);
                                bitty = photo;
                            }
                        }
                    });
            }
            break;
        case R.id.city:
            // The dialog result updates both the id sent on save and the visible city name.
            CitySearchDialog dlg = new CitySearchDialog(getActivity());
            dlg.setSelectionHandler(new CitySearchDialog.CitySearchSelectionHandler()
                {
                    @Override
                    public void onCitySelected (String name, String cityID)
                    {
                        cityId = cityID;
                        editCity.setText(name);
                    }
                });
            dlg.show();
            break;
        }
    }

    /**
     * Closes through the activity's back handling instead of removing the fragment directly, and
     * does nothing once the fragment is detached.
     */
    private void finish ()
    {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Empty override: data-change notifications do not reload this screen.
     */
    @Override
    public void handleDataModified (String sourceAPI, String sourceClassId, String action, String objectId)
    {
    }
}
