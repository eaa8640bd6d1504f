/*
 * Fragment that shows the result of a logged activity: points earned and progress rows fetched
 * from the server's celebration endpoint. The points and activity id come from setModel or from
 * the host activity's intent extras. getCelebration uses the id to load an array of celebrations,
 * writing the first element's points to the rewards text and turning later elements into streak or
 * percentage rows. When the array is empty, the locally known points string is shown instead. The
 * Next button moves the add-activity flow forward, or falls back to the back action in other
 * hosts.
 */
package org.veltevo.veltevo2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.AddActivityV2;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.ActivityCelebrations;
import org.veltevo.veltevo2.models.AddActivity;

public class AddActivityAnimation extends AddActivityBaseFragment {

    /**
     * Both templates wrap the value in two big tags; the int one needs an integer argument for %d,
     * the string one takes the raw points string.
     */
    private final String POINTS_INT_TEXT = "<big><big>%d</big></big>";
    private final String POINTS_STR_TEXT = "<big><big>%s</big></big>";
    private String points;
    private String activityId;
    private View view;

    @Override
    public void setModel(AddActivity model) {
        if (model != null) {
            points = model.points;
            activityId = model.getActivityId();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_add_animation,
                container, false);

        view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof AddActivityV2) {
                    ((AddActivityV2) getActivity()).navigateForward();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        // Extras override whatever setModel stored; a missing key sets the field to null, and a
        // null activityId makes getCelebration return without a request.
        Bundle extras = getActivity().getIntent().getExtras();
        points = extras.getString("POINTS", null);
        activityId = extras.getString("ACTIVITY_ID", null);

        getCelebration();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fires the fetch as soon as a context exists; onCreateView calls it again, so the
        // celebration can be requested twice.
        getCelebration();
    }

    private void getCelebration() {
        // Both a context and an activity id are needed; otherwise no request is made and the
        // layout keeps its defaults.
        if (getContext() == null || activityId == null)
            return;

        VelteVoAPI.sharedAPI().getActivityCelebration(getContext(), activityId, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String string) {
                try {
                    ObjectMapper map = new ObjectMapper();
                    // A body that does not parse as a celebration array throws IOException, caught
                    // below, leaving the views as they were.
                    ActivityCelebrations[] ac = map.readValue(string, ActivityCelebrations[].class);

                    LinearLayout progContainer = (LinearLayout) view.findViewById(R.id.progress_container);
                    // Cleared first so a repeated fetch replaces the progress rows instead of
                    // appending a second set.
                    progContainer.removeAllViews();

                    TextView reward = (TextView) view.findViewById(R.id.rewards);

                    // The progress header appears only when there is at least one entry beyond the
                    // first, which is used for points.
                    if (ac.length > 1) {
                        view.findViewById(R.id.has_progress).setVisibility(View.VISIBLE);
                    }

                    if (ac.length != 0) {
                        for (int i = 0; i < ac.length; i++) {
                            ActivityCelebrations.ActivityMessage am = ac[i].Message;

                            // Element 0 supplies the points figure; e.g. PointsEarned 25 renders
                            // as a large 25 above the word Points.
                            if (i == 0) {
                                String html = String.format(POINTS_INT_TEXT, am.AdditionalProperties.PointsEarned);

                                reward.setText(Html.fromHtml(html + "<br>Points"));
                            } else {
                                // GoalTypes 1 and 2 both use the streak layout with a title and
                                // optional description; 3 uses the percentage layout; any other
                                // value adds no row.
                                switch (am.AdditionalProperties.GoalType) {
                                    case 1: {
                                        //current day streak
                                        View dayP = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_active_streak, progContainer, false);
                                        TextView dayTitle = (TextView) dayP.findViewById(R.id.title);
                                        TextView daySub = (TextView) dayP.findViewById(R.id.streak);
                                        dayTitle.setText(am.Title);
                                        progContainer.addView(dayP);
                                        if (am.Description != null) {
                                            daySub.setText(am.Description);
                                        }

                                        break;
                                    }
                                    case 2: {
                                        View streakView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_active_streak, progContainer, false);
                                        TextView streakTitle = (TextView) streakView.findViewById(R.id.title);
                                        TextView streakSubtitle = (TextView) streakView.findViewById(R.id.streak);
                                        streakTitle.setText(am.Title);
                                        progContainer.addView(streakView);

                                        if (am.Description != null) {
                                            streakSubtitle.setText(am.Description);
                                        }

                                        break;
                                    }
                                    case 3: {
                                        //percentage progress
                                        View planP = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_active_percent, progContainer, false);
                                        TextView planTitle = (TextView) planP.findViewById(R.id.title);
                                        TextView percent = (TextView) planP.findViewById(R.id.percent);
                                        ProgressBar bar = (ProgressBar) planP.findViewById(R.id.progress);
                                        planTitle.setText(am.Title);
                                        progContainer.addView(planP);
                                        int percentProgress = am.AdditionalProperties.PercentProgress;
                                        // The same number drives both the label and the bar, e.g.
                                        // 40 shows "40%" and sets progress to 40.
                                        percent.setText(percentProgress + "%");
                                        bar.setProgress(percentProgress);

                                        TextView lblDescription = (TextView) planP.findViewById(R.id.description);
                                        if (am.Description != null) {
                                            lblDescription.setText(am.Description);
                                        }

                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // With no celebrations the points string from the model or extras is shown
                        // unchanged; if it is null, the rewards text keeps its layout default.
                        if (points != null) {
                            String html = String.format(POINTS_STR_TEXT, points);

                            reward.setText(Html.fromHtml(html + "<br>Points"));
                        }
                    }

                } catch (IOException e) {
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                // Failures are only logged, and only when a response body exists; the views are
                // left untouched.
                if (response != null)
                    Log.d("VelteVo", response);
            }
        });

    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
    }
}
