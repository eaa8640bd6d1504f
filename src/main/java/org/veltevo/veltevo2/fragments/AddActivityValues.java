/*
 * Fragment for the detail step of adding or editing an activity: it binds an `AddActivity` model
 * to duration, number and date inputs. On Next it writes the inputs back into the model and
 * serializes it to JSON. It then posts a new activity, updates an existing one, or, for madlib
 * models, creates a madlib challenge and posts a challenge event before routing to the challenge
 * plan screen. `setState` runs from both `onResume` and `setModel` and returns early until the
 * fragment is added, the view is inflated and a model is set, so whichever call comes last fills
 * the screen. The shared `handler` copies the server's id, points and update time onto the model,
 * marks it as editing, announces a data change and moves the host forward.
 */
package org.veltevo.veltevo2.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.AddActivityV2;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DatePicker;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.dialogs.TimePicker;
import org.veltevo.veltevo2.layouts.InputDurationContainer;
import org.veltevo.veltevo2.layouts.InputNumberContainer;
import org.veltevo.veltevo2.models.AddActivity;
import org.veltevo.veltevo2.models.ChallengeEventModel;
import org.veltevo.veltevo2.util.DataUtils;
import org.veltevo.veltevo2.util.StringUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own back, name, Next and date views; the name click and the success
 * handler cast the host to `AddActivityV2`, so the fragment expects to live inside that activity.
 */
public class AddActivityValues extends AddActivityBaseFragment implements View.OnClickListener {
    /**
     * Inflated layout; stays null until `onCreateView`, which is one of the conditions `setState`
     * waits for.
     */
    private View root;

    @Override
    public void onResume() {
        super.onResume();
        // Refills the screen after the fragment returns to the foreground, covering the case where
        // `setModel` ran before the view existed.
        setState();
    }

    @Override
    public void setModel(AddActivity activity) {
        this.activity = activity;
        setState();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (false); the fragment framework adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment_add_activity_detail,container, false);
        return root;
    }

    private void setState() {
        // Any missing piece makes this a no-op; the later of `onResume` and `setModel` completes
        // the binding.
        if (isAdded() == false || root == null || activity == null) {
            return;
        }

        // Steps are cleared before `updateOptions` runs, so the steps container stays hidden
        // unless `updateOptions` turns it back on.
        activity.showSteps = false;
        activity.updateOptions();

        if (activity.isMadlib) {
            TextView butNext = (TextView)root.findViewById(R.id.btnNext);
            butNext.setText(R.string.start);
        }

        InputDurationContainer durationContainer = (InputDurationContainer)root.findViewById(R.id.durationContainer);
        durationContainer.setVisibility(activity.showDuration?View.VISIBLE:View.GONE);
        // Each duration change is written straight into the model, and Next is enabled only while
        // the model reports a valid duration.
        durationContainer.setValueChangeListener(new InputDurationContainer.ValueChangeListener() {
            @Override
            public void OnValueChanged(InputDurationContainer container, int hours, int minutes) {
                activity.setDuration(hours, minutes);
                TextView btnNext = (TextView)root.findViewById(R.id.btnNext);
                btnNext.setEnabled(activity.ValidDuration());
            }
        });

        frequencyContainer = (InputNumberContainer)root.findViewById(R.id.frequencyContainer);
        frequencyContainer.setVisibility(activity.showAchieveCount ? View.VISIBLE : View.GONE);

        stepsContainer = (InputNumberContainer)root.findViewById(R.id.stepsContainer);
        stepsContainer.setVisibility(activity.showSteps ? View.VISIBLE : View.GONE);

        elevationContainer = (InputNumberContainer)root.findViewById(R.id.elevationContainer);
        elevationContainer.setVisibility(activity.showElevation ? View.VISIBLE : View.GONE);

        distanceContainer = (InputNumberContainer)root.findViewById(R.id.distanceContainer);
        distanceContainer.setVisibility(activity.showDistance?View.VISIBLE:View.GONE);

        // Madlib models have no date row, so `date` is left unbound in that case.
        if (activity.isMadlib) {
            root.findViewById(R.id.date_container).setVisibility(View.GONE);
        } else {
            date = (TextView) root.findViewById(R.id.date);
            date.setOnClickListener(this);

            // A model without a time yet is seeded by `initDate` before the readable text is
            // shown.
            if (activity.getHumanReadableWhen() != null) {
                date.setText(activity.getHumanReadableWhen());
            } else {
                activity.initDate();
                date.setText(activity.getHumanReadableWhen());
            }
        }

        TextView activityName = (TextView) root.findViewById(R.id.activity_name);
        String verbPast = activity.getActivityType();
        if (verbPast != null) {
            activityName.setText(StringUtil.uppercaseFirst(verbPast));
        }
        root.findViewById(R.id.activity_name).setOnClickListener(this);

        root.findViewById(R.id.add_activity_back).setOnClickListener(this);
        root.findViewById(R.id.btnNext).setOnClickListener(this);

        // Durations are held as strings; absent parts count as zero, so a model with only minutes
        // "30" shows 0 h 30 m. A non-numeric string makes `parseInt` throw
        // `NumberFormatException`.
        int hours = 0;
        int min = 0;
        if (activity.getDurationHours() != null) {
            hours = Integer.parseInt(activity.getDurationHours());
        }
        if (activity.getDurationMinutes() != null) {
            min = Integer.parseInt(activity.getDurationMinutes());
        }
        durationContainer.setValue(hours,min);

        // Elevation, distance and steps are pushed into their containers only when the model has a
        // value; otherwise the container keeps its current state.
        if (activity.getElevation() != null) {
            elevationContainer.setValue(Integer.parseInt(activity.getElevation()));
        }

        if (activity.getDistance() != null) {
            distanceContainer.setValue(Float.parseFloat(activity.getDistance()));
        }

        if (activity.getSteps() != null) {
            stepsContainer.setValue(Integer.parseInt(activity.getSteps()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_activity_back:
                getActivity().onBackPressed();
                break;
            case R.id.activity_name:
                AddActivityV2 act = (AddActivityV2)getActivity();
                // Tapping the activity name returns to the previous step through the host rather
                // than the system back stack.
                act.navigateBack();
                break;

            case R.id.btnNext:
                // Madlib path: two chained API calls, with the progress indicator kept on until
                // the second one finishes.
                if (activity.isMadlib) {
                    showProgress(true);
                    VelteVoAPI.sharedAPI().createMadLibChallenge(getContext(),
                            activityToJson(), new EMAPIResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            // Runs only after the madlib challenge was created and uses the
                            // model's `GoalId` to post the challenge event.
                            VelteVoAPI.sharedAPI().postChallengeEvent(getContext(),
                                    activity.GoalId, new EMAPIResponseHandler() {
                                @Override
                                public void onSuccess(String response) {
                                    showProgress(false);

                                    try {
                                        ObjectMapper map = new ObjectMapper();
                                        // Jackson reports malformed JSON as an `IOException`
                                        // subtype, which the catch below turns into a log line and
                                        // a toast.
                                        ChallengeEventModel se = map.readValue(response, ChallengeEventModel.class);
                                        if (se != null) {
                                            // we are set to navigate to the challenge plan screen
                                            Intent intent = Router.getIntentForRoute("/challengeplan");
                                            // The route intent is started with
                                            // `FLAG_ACTIVITY_NEW_TASK`, and the hosting screen is
                                            // finished right after starting it.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            intent.putExtra("eventId", se.ChallengeEventId);
                                            intent.putExtra("invite", false);
                                            intent.putExtra("goalId", se.GoalId);

                                            // The response can arrive after the fragment is
                                            // detached; then the host is null and no navigation
                                            // happens.
                                            Activity host = getActivity();
                                            if (host != null) {
                                                host.startActivity(intent);
                                                host.finish();
                                            }
                                        }
                                    } catch (IOException ex) {
                                        Log.i("VelteVo", response, ex);
                                        if (getContext() != null) {
                                            Toast.makeText(getContext(), R.string.api_action_failed, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e, String response) {
                                    // A failure with a null response shows the default message.
                                    showProgress(false);
                                    // A non-null response body is shown as the toast text as it
                                    // stands, and `validOnBackPressed` runs afterwards.
                                    if (response != null) {
                                        Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();
                                        validOnBackPressed();
                                    } else if (getContext() != null) {
                                        Toast.makeText(getContext(), R.string.api_action_failed, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Throwable e, String response) {
                            // A failure of the first call only clears progress here; any message
                            // is left to the base handler.
                            super.onFailure(e, response);
                            showProgress(false);
                        }
                    });
                    // Returning keeps the madlib path from falling through into posting or
                    // updating a regular activity.
                    return;
                }


                // After a successful post the handler sets `editing` to true, so pressing Next
                // again updates that activity rather than posting a second one.
                if (activity.editing == false) {
                    postActivity();
                } else {
                    updateActivity();
                }
                break;
            case R.id.date: {
                // Date then time: the time picker opens only after a date is accepted, and the
                // model changes only after both are accepted.
                DatePicker dp = new DatePicker(getActivity());
                dp.setLimitToPastDates(true);
                dp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // A cancelled picker or an empty readable selection leaves the stored time
                        // unchanged.
                        if (dp.wasCancelled() || dp.getReadable().length() == 0) return;

                        // One is added to the picker month before formatting, so a picker month of
                        // 2 is written as "03".
                        final int month = dp.getMonth()+1;
                        final int day = dp.getDay();
                        final int year = dp.getYear();

                        // The date dialog can be dismissed after the fragment is detached, in
                        // which case no time picker opens.
                        Activity act = getActivity();
                        if (act == null) {
                            return;
                        }

                        final TimePicker tp = new TimePicker(act);
                        tp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                if (tp.wasCancelled()) {
                                    return;
                                }

                                int hours = tp.getHour();
                                int min = tp.getMinute();

                                setWhen(year, month, day, hours, min);
                            }
                        });

                        tp.show();
                    }
                });
                dp.show();
                break;
            }
        }
    }
    /**
     * View references filled in by `setState`; `date` is set only for non-madlib models.
     */
    private TextView date;
    private InputNumberContainer frequencyContainer;
    private InputNumberContainer stepsContainer;
    private InputNumberContainer elevationContainer;
    private InputNumberContainer distanceContainer;

    private void setWhen(int year, int month, int day, int hours, int mins) {
        // Builds minute-precision text with no seconds or zone, zero-padded to a four-digit year
        // and two-digit fields, e.g. hour 7 and minute 5 become "T07:05".
        String format = String.format("%04d-%02d-%02dT%02d:%02d",year,month,day,hours,mins);

        activity.setWhen(format);
        date.setText(activity.getHumanReadableWhen());
    }

    private void postActivity() {
        // A missing model or an invalid duration shows a dialog instead of sending anything.
        if (activity != null && activity.ValidDuration()) {
            showProgress(true);
            VelteVoAPI.sharedAPI().postActivity(getContext(), activityToJson(), handler);
        } else {
            DialogGeneric dg = new DialogGeneric(getActivity());
            dg.setMessage(getString(R.string.invalid_activity_duration));
            dg.show();
        }
    }

    private void updateActivity() {
        if (activity != null && activity.ValidDuration()) {
            showProgress(true);
            // Updates reuse the model's existing activity id and pass the host activity as the
            // context.
            VelteVoAPI.sharedAPI().updateActivity(getActivity(), activity.getActivityId(), activityToJson(), handler);
        } else {
            DialogGeneric dg = new DialogGeneric(getActivity());
            dg.setMessage(getString(R.string.invalid_activity_duration));
            dg.show();
        }
    }

    /**
     * Shared by post and update, so both paths end the same way: model refreshed from the
     * response, then the host moves forward.
     */
    private EMAPIResponseHandler handler = new EMAPIResponseHandler() {

        @Override
        public void onSuccess(String response) {
            showProgress(false);

            try {
                JSONObject json = new JSONObject(response);
                // A response without `ActivityId` yields an empty id rather than an exception.
                String objectId = json.optString("ActivityId", "");

                if (json.has("DateUpdated")) {
                    activity.setDateUpdated(json.getString("DateUpdated"));
                } else {
                    // Without a server `DateUpdated`, the current time is formatted in GMT in the
                    // same minute-precision shape that `setWhen` produces.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    df.setTimeZone(TimeZone.getTimeZone("GMT"));
                    activity.setDateUpdated(df.format(new Date()));
                }

                if (json.has("ZeroPointsExplanation")) {
                    activity.serverZeroPointReason = json.getString("ZeroPointsExplanation");
                }
                activity.setActivityId(objectId);
                activity.editing = true;
                // getString throws if Points is absent. The catch below then skips the data-change
                // notice and navigation.
                activity.points = json.getString("Points");

                // Always reports the change as "new", even after an update; `this` is the
                // anonymous handler, so its class name, not the fragment's, is passed.
                DataUtils.notifyDataChanged(getActivity(), "v1/activities", this.getClass().getName(), "new", objectId);

                AddActivityV2 act = (AddActivityV2)getActivity();
                if (act != null) {
                    act.navigateForward();
                }

            } catch (JSONException e) {
                // The error dialog is skipped when the fragment is no longer attached.
                if (getActivity() != null) {
                    DialogGeneric dg = new DialogGeneric(getActivity());
                    dg.setMessage(getString(R.string.api_action_failed));
                    dg.show();
                }
            }
        }

        @Override
        public void onFailure(Throwable e, String response) {
            showProgress(false);

            // The default message is replaced by a "message" field from a JSON error body; a body
            // that is not JSON keeps the default.
            String errorMessage = getString(R.string.api_action_failed);
            if (response != null) {
                try {
                    errorMessage = new JSONObject(response).optString("message", errorMessage);
                } catch (JSONException ex) {
                    // nop.. with failure we'll use the default error message
                }
            }

            DialogGeneric dg = new DialogGeneric(getActivity());
            dg.setMessage(errorMessage);
            dg.show();
        }
    };

    private JSONObject activityToJson() {
        // Values are copied back only for containers that are shown and differ from their default;
        // elevation is tagged "ft", distance "mi", and steps are truncated to an int.
        if (activity.showSteps && (stepsContainer.isDefault() == false)) {
            activity.setSteps((int)stepsContainer.getValue());
        }

        if (activity.showElevation && (elevationContainer.isDefault() == false)) {
            activity.setElevation((int) elevationContainer.getValue(), "ft");
        }

        if (activity.showDistance && (distanceContainer.isDefault() == false)) {
            activity.setDistance(distanceContainer.getValue(), "mi");
        }

        // The achieved count is written whenever its container is shown, even if the user left it
        // at its default.
        if (activity.showAchieveCount) {
            activity.achievedcount = (int)frequencyContainer.getValue();
        }

        JSONObject json = null;
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
        // With NON_NULL inclusion, unset model fields are left out of the JSON entirely instead of
        // being sent as null.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        try {
            // The model is serialized by Jackson and re-parsed into an org.json object; if either
            // step fails the error is logged and null is returned to the caller, which passes it
            // on to the API.
            json = new JSONObject(mapper.writer().writeValueAsString(activity));
        } catch (IOException e) {
            String err = "<NONE>";
            if (e.getMessage() != null) err = e.getMessage();
            Log.e("VelteVo", String.format("IO Error writing/parsing post activity json: %s", err));
        } catch (JSONException e) {
            String err = "<NONE>";
            if (e.getMessage() != null) err = e.getMessage();
            Log.e("VelteVo", String.format("Json exception writing/parsing post activity json: %s", err));
        }

        return json;
    }

    /**
     * Model set by `setModel`; every handler here reads it and writes server results back into it.
     */
    private AddActivity activity;
}
