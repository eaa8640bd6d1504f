/*
 * Shows one goal from a challenge event. It reads ids from the hosting intent, requests the goal
 * header from the API and picks a goal view subclass by the header's goal type. The chosen view is
 * added to the stream container with this fragment as its parent, which lets it call back into
 * logActivity, showDateHeader, showProgressBar and the invite actions. Accepting an invite,
 * joining the cheer squad and declining each post to the API with the invite id taken from the
 * header. Progress display is reference counted, so the header load and an invite request can
 * overlap.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.stream.IStreamViewParent;
import org.veltevo.veltevo2.models.GoalHeaderModel;
import org.veltevo.veltevo2.models.GoalPlan;
import org.veltevo.veltevo2.models.Goals.GoalView;
import org.veltevo.veltevo2.models.Goals.GoalWithPlan;
import org.veltevo.veltevo2.models.Goals.MovetasticView;
import org.veltevo.veltevo2.models.Goals.Snackable;
import org.veltevo.veltevo2.util.StreamUtil;

public class GoalFragment extends BaseFragment implements IStreamViewParent {

    private TextView logActivity;
    private RelativeLayout streamContainer;
    private View dateHeaderView;
    /**
     * Taken from the intent first, then overwritten by the id in the loaded goal header.
     */
    private String goalId;
    private String eventId;
    /**
     * Set only from the goal header; while it is null the invite actions do nothing.
     */
    private String inviteId;
    private boolean isCheerSquad = false;
    /**
     * Created once the header arrives; it stays null before that, or when the goal type is not one
     * of the handled values.
     */
    private GoalView gView;

    /**
     * Fills eventId, goalId and the cheer-squad flag from the hosting activity's intent.
     */
    private void obtainArgs() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            this.eventId = intent.getStringExtra("eventId");
            this.goalId = intent.getStringExtra("goalId");
            this.isCheerSquad = intent.getBooleanExtra("is_cheersquad", false);
            // Fallback for routes that pass ids as a parameter list: if neither id is given, the
            // first entry of "extra_parameters" becomes the event id, so ["42"] yields event "42".
            if (eventId == null && goalId == null) {
                ArrayList<String> params = intent.getStringArrayListExtra("extra_parameters");
                if (params != null && params.size() != 0) {
                    this.eventId = params.get(0);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The goal view exists only after the header response, so a resume that comes before it
        // refreshes nothing.
        if(gView !=null){
            gView.refresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Counts as one hold on the progress indicator; the header callbacks release it on each
        // path.
        showProgress(true);
        validShowActionBar(false);
        // Must run before the request below, which needs eventId.
        obtainArgs();

        View root = inflater.inflate(R.layout.fragment_goal_container, container, false);
        this.streamContainer = (RelativeLayout) root.findViewById(R.id.container);
        this.logActivity = (TextView) root.findViewById(R.id.activity);
        this.logActivity.setVisibility(View.GONE);
        VelteVoAPI.sharedAPI().getChallengeEventsByModule(getContext(), "false", "goals/goalheader", this.eventId, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(final String dataResponse) {
                super.onSuccess(dataResponse);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    final GoalHeaderModel ghm = mapper.readValue(dataResponse,GoalHeaderModel.class);
                    // The header's goal id and invite id replace whatever came from the intent.
                    goalId = ghm.getGoalHeader().GoalId;
                    inviteId = ghm.getGoalHeader().ChallengeEventInviteId;

                    // Types 1 and 2 share one view. Any other value releases progress and returns
                    // without adding a view, so gView stays null.
                    switch(ghm.GoalType){
                        case 1:
                        case 2:
                            gView = new Snackable(getContext());
                            break;
                        case 3:
                            gView = new GoalWithPlan(getContext());
                            break;
                        case 4:
                            logActivity.setVisibility(View.GONE);
                            gView = new MovetasticView(getContext());
                            break;
                        default:
                            showProgress(false);
                            return;
                    }

                    if(inviteId!=null) {
                        gView.showInvites(true);
                    }
                    gView.isCheerSquad = isCheerSquad;
                    gView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                    streamContainer.addView(gView);
                    // Parent data is set before initialize, so the view knows its event and
                    // callback target when it starts. The person id passed is null when nobody is
                    // signed in.
                    gView.setParentData(eventId, GoalFragment.this);
                    gView.initialize(GoalFragment.this, MainActivity.person == null ? null : MainActivity.person.getPersonId(),true);
                }
                catch(IOException tIOE){

                }
                // Also reached after a parse error, because the empty catch falls through to here.
                showProgress(false);
            }

            @Override
            public void onFailure(final Throwable tError, String dataResponse) {
                showProgress(false);
            }
        });
        return root;
    }


    /**
     * Labels the log button with the step's name, for example "Log It: Walk".
     */
    public void updateSteps(GoalPlan.Step step){
        logActivity.setText("Log It: "+step.Name);
    }

    /**
     * Forwards to the goal view; does nothing before that view is created.
     */
    public void logActivity(GoalPlan.Step step){
        if(gView!=null)
            gView.logActivity(step);
    }

    public void refresh(){
        gView.refresh();
    }

    /**
     * Accepts the pending invite for the signed-in user, then hides the invite controls and
     * reloads the goal view.
     */
    public void acceptInvite(){
        if(inviteId!=null && MainActivity.person != null) {
            showProgress(true);
            VelteVoAPI.sharedAPI().acceptChallengeInvite(getActivity(), inviteId, MainActivity.person.getPersonId(), new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    showProgress(false);
                    gView.showInvites(false);
                    gView.refresh();
                }

                @Override
                public void onFailure(Throwable error, String response) {
                    super.onFailure(error, response);
                    Log.i("VelteVo", response, error);
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Like acceptInvite, but joins as a cheer-squad member and sets the view's flag before
     * refreshing, so the view redraws in that role.
     */
    public void joinCheerSquad(){
        if(inviteId!=null && MainActivity.person != null) {
            showProgress(true);
            VelteVoAPI.sharedAPI().joinCheerSquad(getActivity(), inviteId, MainActivity.person.getPersonId(), new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    showProgress(false);
                    gView.isCheerSquad=true;
                    gView.showInvites(false);
                    gView.refresh();
                }

                @Override
                public void onFailure(Throwable error, String response) {
                    super.onFailure(error, response);
                    Log.i("VelteVo", response, error);
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Ignores the invite and leaves the screen whether the request succeeds or fails.
     */
    public void declineInvite(){
        if(inviteId!=null && MainActivity.person != null) {
            showProgress(true);
            VelteVoAPI.sharedAPI().ignoreChallengeInvite(getActivity(), inviteId, MainActivity.person.getPersonId(), new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    showProgress(false);
                    getActivity().onBackPressed();
                }

                @Override
                public void onFailure(Throwable error, String response) {
                    showProgress(false);
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }

    /**
     * Lets the goal view drive the same counted indicator the fragment uses.
     */
    @Override
    public void showProgressBar(boolean visible) {
        showProgress(visible);
    }

    @Override
    public ArrayList<View> getHeaderViews(boolean b) {
        return null;
    }

    /**
     * The floating date view is built on first use and reused for later dates.
     */
    @Override
    public void showDateHeader(Date date) {
        if (this.streamContainer != null) {
            if (this.dateHeaderView == null) {
                this.dateHeaderView = StreamUtil.setupFloatingDateView(this.streamContainer, date);
            }
            StreamUtil.showDateHeader(this.streamContainer, this.dateHeaderView, date);
        }
    }

    /**
     * Number of showProgress(true) calls not yet matched by a showProgress(false).
     */
    private int showProgRefCnt = 0;

    // Reference-counted so overlapping requests keep the progress indicator up until all finish
    @Override
    protected void showProgress(boolean visible) {

        // Only the step from 0 to 1 shows the indicator, and only reaching zero hides it. With two
        // requests the count goes 1, 2, then 1 (still shown), then 0 (hidden). An extra hide is
        // clamped at zero rather than going negative.
        if (visible) {
            showProgRefCnt++;
            if (showProgRefCnt == 1) super.showProgress(true);
        } else {
            showProgRefCnt--;
            if (showProgRefCnt <= 0) {
                showProgRefCnt = 0;
                super.showProgress(false);
            }
        }
    }

}
