/*
 * A fragment that shows a summary of the AddActivity model being edited and lets the user add a
 * comment, photo, location and tagged friends, then send the changes to the server. setModel and
 * onResume call setState once the view exists, and setState binds the click listeners and fills
 * the summary views from the model. Location and friend pickers are started from the host
 * activity, and their results reach the model through the public setLocation and setFriends.
 * Pressing done runs updateActivity, which serializes the model with Jackson and posts it. After a
 * successful post it notifies listeners, requests a share, uploads any pending bitmap and finishes
 * the host.
 */
package org.veltevo.veltevo2.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.AddActivityV2;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.activities.FriendPickerActivity;
import org.veltevo.veltevo2.activities.LocationActivity;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.AddActivity;
import org.veltevo.veltevo2.models.Location;
import org.veltevo.veltevo2.models.SimpleFriend;
import org.veltevo.veltevo2.util.DataUtils;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.StringUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class AddActivityEdit extends AddActivityBaseFragment implements View.OnClickListener {

    /**
     * Model being edited, supplied through setModel either before or after the view is inflated;
     * setState does nothing while it is null.
     */
    private AddActivity activity;
    private View root;
    private EditText msg;

    private ImageView photoHolder;

    /**
     * Photo the user picked but has not uploaded yet. It is drawn in place of the model's picture
     * URL and is only posted after the activity update succeeds.
     */
    private Bitmap bitty;

    @Override
    public void setModel(AddActivity activity){
        this.activity = activity;
        if(root != null){
            setState();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(root != null){
            setState();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_add_activity_edit, container, false);

        setState();

        if(activity != null){
            activity.editing = true;
        }
        return root;
    }

    /**
     * May run many times: from setModel, onResume and onCreateView. Attachment is required because
     * the keyboard is hidden through getActivity() at the end.
     */
    private void setState(){
        if(activity == null || root == null || !isAdded()){
            return;
        }

        root.findViewById(R.id.skip).setOnClickListener(this);
        root.findViewById(R.id.done).setOnClickListener(this);
        root.findViewById(R.id.activity_type_edit).setOnClickListener(this);
        root.findViewById(R.id.add_photo).setOnClickListener(this);
        root.findViewById(R.id.camera_small).setOnClickListener(this);
        root.findViewById(R.id.location).setOnClickListener(this);
        root.findViewById(R.id.tag).setOnClickListener(this);

        msg = (EditText)root.findViewById(R.id.activity_msg);
        photoHolder = (ImageView)root.findViewById(R.id.photo_holder);
        TextView name = (TextView)root.findViewById(R.id.activity_name);
        TextView value = (TextView)root.findViewById(R.id.activity_values);
        TextView date = (TextView)root.findViewById(R.id.activity_date);
        TextView personsOfInterest = (TextView)root.findViewById(R.id.persons_of_interest);

        setText(StringUtil.uppercaseFirst(activity.getVerbPast()), name);

        // Each part is added only when its fields are set, in the order distance, steps,
        // elevation, duration, points; a distance of "0" or "0.0" is skipped. For example,
        // distance "5.2" km with 1200 steps gives "5.2 km &bull; 1200 steps", which Html.fromHtml
        // turns into a bullet separator.
        ArrayList<String> values = new ArrayList<>();
        if(activity.getDistance() != null && activity.getDistanceUnits() != null && !activity.getDistance().equals("0") && !activity.getDistance().equals("0.0")){
            values.add(activity.getDistance() + " " + activity.getDistanceUnits());
        }
        if(activity.getSteps() != null){
            values.add(activity.getSteps() + " steps");
        }
        if(activity.getElevation() != null){
            values.add(activity.getElevation() + activity.getElevationUnits());
        }
        if(activity.getDurationHours() != null && activity.getDurationMinutes() != null){
            values.add(activity.getDurationHours() + "hr " + activity.getDurationMinutes() + "min");
        }
        if(activity.points != null){
            values.add(activity.points + " points");
        }
        String valueBullet = StringUtil.join(values.toArray(new String[0]), " &bull; ");
        value.setText(Html.fromHtml(valueBullet));

        // The comment is copied only into an empty box, so repeated redraws on resume do not
        // overwrite what the user has typed.
        if(activity.getComment() != null && msg.length() == 0){
            msg.setText(Html.fromHtml(activity.getComment()));
        }

        // A pending bitmap takes precedence over the server picture URL, so a newly chosen photo
        // stays visible across redraws.
        if(activity.getPictureURL() != null && bitty == null){
            DrawingUtils.setImageUrl(photoHolder, activity.getPictureURL());
        }
        else if(bitty != null){
            photoHolder.setImageBitmap(bitty);
        }

        // At most three partner names are shown, and " ..." is appended when there are more. For
        // example, five partners A to E give "<name> with A, B, C ...".
        if(activity.getActivityPartners() != null && activity.getActivityPartners().size() > 0){
            int partners = activity.getActivityPartners().size() > 3 ? 3 : activity.getActivityPartners().size();
            String[] names = new String[partners];

            for(int i=0; i<partners; i++){
                names[i] = activity.getActivityPartners().get(i).getName();
            }
            String more = "";
            if(activity.getActivityPartners().size() > 3){
                more = " ...";
            }
            // The person's name is left out when MainActivity.person is not set.
            personsOfInterest.setText((MainActivity.person != null ? MainActivity.person.getName() : "") + " with " + StringUtil.join(names, ", ") + more);
        }
        else{
            personsOfInterest.setText(MainActivity.person != null ? MainActivity.person.getName() : "");
        }

        Log.d("VelteVo", activity.getPartners() == null ? "null" : Arrays.toString(activity.getPartners()));

        // The location name, when known, is appended to the time text with " @ ".
        String where = "";
        if(activity.getLocationNameOrNull() != null){
            where = " @ " + activity.getLocationNameOrNull();
        }
        setText(activity.getHumanReadableWhen() + where, date);

        if(MainActivity.person != null){
            CircleImage person = (CircleImage)root.findViewById(R.id.person_img);
            person.setImageUrl(MainActivity.person.getPictureUri(), R.drawable.unknown_avatar);
        }

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msg.getWindowToken(), 0);
    }

    /**
     * A null value leaves the view's current text unchanged.
     */
    private void setText(String val, TextView text){
        if(val != null){
            text.setText(val);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.location:
                // Started from the host activity, so the result with LOCATION_REQUEST is delivered to the
                // activity, not to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), LocationActivity.class), LocationActivity.LOCATION_REQUEST);
                break;
            case R.id.skip:
                getActivity().finish();
                break;
            case R.id.done:
                updateActivity();
                break;
            case R.id.activity_type_edit:
                ((AddActivityV2)getActivity()).navigateTo(1);
                break;
            case R.id.camera_small:
            case R.id.add_photo:
                // The first argument tells choosePhoto whether a pending bitmap already exists.
                if(getActivity() != null){
                    ((BaseActivity)getActivity()).choosePhoto(bitty == null ? false : true,
                        new BaseActivity.ChoosePhotoHandler() {
                            @Override
                            public void onGotPhoto(Bitmap photo) {
                                if(photo != null){
                                    bitty = photo;
                                    photoHolder.setImageBitmap(photo);
                                }
                            }

                            @Override
                            public void onDeletePhoto(){
                                if(activity.getPictureURL() != null){
                                    VelteVoAPI.sharedAPI().deletePhoto(getContext(),
                                        activity.getActivityId(),
                                        new EMAPIResponseHandler(){
                                            @Override
                                            public void onSuccess(String response){
                                                activity.setPictureURL(null);
                                                bitty = null;
                                                photoHolder.setImageBitmap(null);
                                            }

                                            @Override
                                            public void onFailure(Throwable e, String response){
                                                Toast.makeText(getContext(),
                                                        getString(R.string.photo_delete_error),
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                }
                                else{
                                    bitty = null;
                                    photoHolder.setImageBitmap(null);
                                }
                            }
                    });
                }
                break;
            case R.id.tag:
                {
                    Intent intent = new Intent(getActivity(), FriendPickerActivity.class);
                    // The current partners are passed as a parcelable list under "friends" so the
                    // picker receives the existing selection.
                    if(activity.getActivityPartners() != null){
                        intent.putParcelableArrayListExtra("friends",
                                new ArrayList<Parcelable>(activity.getActivityPartners()));
                    }
                    // FRIEND_REQUEST is returned to the host activity's onActivityResult.
                    getActivity().startActivityForResult(intent, FriendPickerActivity.FRIEND_REQUEST);
                }
                break;
        }
    }

    /**
     * Only the model changes; the screen shows the new location on the next setState, for example
     * on resume.
     */
    public void setLocation(Location location){
        activity.setLocation(location);
    }

    /**
     * Keeps the friend objects and derives the partner ID array from their object IDs in the same
     * order. A null list clears friends but leaves the previous partner IDs in place.
     */
    public void setFriends(List<SimpleFriend> friends){
        activity.friends = friends;

        if(friends != null){
            String[] partners = new String[friends.size()];
            int i=0;
            for(SimpleFriend f : friends){
                partners[i++] = f.getObjectId();
            }

            activity.setPartners(partners);
        }
    }

    private void updateActivity(){
        // An empty box does not clear an existing comment, because the model is only written when
        // there is text.
        if(msg.length() > 0){
            activity.setComment(msg.getText().toString());
        }

        final Context ctx = getContext();
        // Nothing is sent when the fragment has no context.
        if(ctx != null){
            showProgress(true);
            VelteVoAPI.sharedAPI().updateActivity(getActivity(), activity.getActivityId(),
                    activityToJson(), new EMAPIResponseHandler(){
                        @Override
                        public void onSuccess(String response){
                            showProgress(false);

                            // Announces the change to "v1/activities" with this activity's ID so
                            // other parts of the app can refresh.
                            DataUtils.notifyDataChanged(
                                    ctx,
                                    "v1/activities",
                                    getClass().getName(),
                                    "new",
                                    activity.getActivityId());

                            // The share request's failure is only logged, and nothing waits for it
                            // to finish.
                            VelteVoAPI.sharedAPI().shareActivity(ctx,
                                activity.getActivityId(),
                                new EMAPIResponseHandler(){
                                    @Override
                                    public void onFailure(Throwable e, String response){
                                        Log.d("VelteVo",
                                                "Activity already shared, or invalid");
                                    }
                                });

                            // The pending photo is uploaded only after the update succeeds; a
                            // failure shows a toast using the saved context.
                            if(bitty != null){
                                VelteVoAPI.sharedAPI().postPhoto(ctx,
                                    bitty,
                                    activity.getActivityId(),
                                    new EMAPIResponseHandler() {
                                        @Override
                                        public void onFailure(Throwable t, String response){
                                            Toast.makeText(ctx,
                                                    R.string.post_photo_failed,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                            }

                            // The host is finished right away, without waiting for the share or
                            // photo callbacks.
                            Activity act = getActivity();
                            if(act != null){
                                act.finish();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String response){
                            showProgress(false);
                            // The error dialog is skipped when the fragment is no longer attached.
                            if(!isAdded()){
                                return;
                            }

                            DialogGeneric dg = new DialogGeneric(getActivity());
                            dg.setMessage(getString(R.string.api_action_failed));
                            dg.show();
                        }
                    });
        }
    }

    /**
     * Serializes the model with Jackson and reparses the string into an org.json JSONObject for
     * the API call. Either exception is logged with its message, or "<NONE>", and null is
     * returned.
     */
    private JSONObject activityToJson(){
        JSONObject json = null;

        ObjectMapper mapper = new ObjectMapper();

        mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
        // NON_NULL omits unset model fields from the JSON entirely.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        try{
            json = new JSONObject(mapper.writer().writeValueAsString(activity));
        }
        catch(IOException e){
            String err = "<NONE>";
            if(e.getMessage() != null){
                err = e.getMessage();
            }
            Log.e("VelteVo", String.format("IO Error writing/parsing post" +
                            " activity json: %s",
                    err));
        }
        catch(JSONException je){
            String err = "<NONE>";
            if(je.getMessage() != null){
                err = je.getMessage();
            }
            Log.e("VelteVo", String.format("Json exception writing/parsing " +
                            "post activity json: %s",
                    err));
        }

        return json;
    }
}
