/*
 * Shows a preview of a goal plan before the user starts or joins it, and picks one of two loading
 * paths from the intent extras. When eventId is absent, empty or "0", getPlanPreview batches a
 * plan preview request and a plan list request. It then fills the title, picture, description,
 * participant count and info line from the matching selection, and lists the plan's steps.
 * Otherwise getChallengePreview batches the header and step data of the existing challenge and
 * hides the description, info and participant views. Both paths wire the start button to
 * startGoal, which creates or joins a challenge event and then routes to the challenge plan
 * screen.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.NumberFormat;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.adapters.GoalPlanPreviewAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.HeaderListView;
import org.veltevo.veltevo2.models.ChallengeEventModel;
import org.veltevo.veltevo2.models.GoalHeaderModel;
import org.veltevo.veltevo2.models.GoalPlan;
import org.veltevo.veltevo2.models.GoalPlanActive;
import org.veltevo.veltevo2.models.GoalsPlanSelection;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.StringUtil;

public class GoalPlanPreviewFragment extends BaseFragment {

	/**
	 * Read from the hosting activity's intent by obtainArgs; EventId decides between the new-plan
	 * and existing-challenge paths, both here and in startGoal.
	 */
	private String GoalId, EventId;
	private View root;
	/**
	 * Set only on the new-plan path, from the first batch response.
	 */
	private GoalPlan plan;
	/**
	 * The entry from the plan list whose GoalId matches GoalId; it supplies the title, picture,
	 * description, participant count and infos.
	 */
	private GoalsPlanSelection selection;

	/**
	 * Reads extras from the activity's intent rather than from fragment arguments, so both ids
	 * stay null when the intent lacks them.
	 */
	private void obtainArgs(){
		Intent intent = getActivity().getIntent();
		if (intent != null){
			GoalId = intent.getStringExtra("goalId");
			EventId = intent.getStringExtra("eventId");
		}
		Log.d("VelteVo", "Previewing Goal Plan: " + GoalId);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		validShowActionBar(false);
		root = inflater.inflate(R.layout.fragment_goal_plan_preview, container, false);
		root.findViewById(R.id.btnHeaderBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				validOnBackPressed();
			}
		});
		((TextView) root.findViewById(R.id.lblHeaderTitle)).setText("Plan Preview");
		// Must run before the branch below, which tests EventId.
		obtainArgs();


		// An id of "0" counts as no event, the same test startGoal uses, so preview and start take
		// matching paths.
		if(EventId == null || EventId.isEmpty() || EventId.equals("0")){
			getPlanPreview();
		}else{
			getChallengePreview();
		}
		return root;
	}

	private void getChallengePreview(){
		//This is for Existing Challenges



		showProgress(true);
		// Requests queued between beginBatch and endBatch come back together, and onSuccess reads
		// them by index, so responses[0] must stay the header request and responses[1] the steps
		// request.
		VelteVoAPI.sharedAPI().beginBatch();

		//get the challenge details from the existing challenge
		VelteVoAPI.sharedAPI().getChallengeEventsByModule(getContext(), "false", "goals/goalheader", EventId, null);

		//goal plan active
		VelteVoAPI.sharedAPI().getChallengeEventsByModule(getContext(), "false", "goals/goalplansteps", EventId, null);


		VelteVoAPI.sharedAPI().endBatch(getContext(), new VelteVoAPI.BatchRequestHandler() {
			@Override
			public void onSuccess(String[] responses) {
				// Progress is hidden before parsing, so it is cleared whether or not the parse
				// below succeeds.
				showProgress(false);
				ObjectMapper map = new ObjectMapper();

				try{

					GoalHeaderModel ghm = map.readValue(responses[0], GoalHeaderModel.class);
					GoalHeaderModel.GoalHeader header = ghm.getGoalHeader();

					TextView title = (TextView) root.findViewById(R.id.plan_title);
					title.setText(header.Title);
					ImageView imgHeader = (ImageView) root.findViewById(R.id.goal_bk);
					DrawingUtils.setImageUrl(imgHeader, header.PictureUrl);
					((TextView) root.findViewById(R.id.plan_parties)).setVisibility(View.GONE);
					// This local GoalPlanActive is separate from the plan field; only its
					// goalplansteps reach the list adapter.
					GoalPlanActive plan = map.readValue(responses[1], GoalPlanActive.class);

					HeaderListView hlv = (HeaderListView) root.findViewById(R.id.goal_plan_list);
					hlv.setAdapter(new GoalPlanPreviewAdapter(getResources(), plan.ViewModels.goalplansteps));

					TextView startGoal = (TextView) root.findViewById(R.id.plan_start);
					startGoal.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startGoal();
						}
					});

					// An existing challenge shows only its title, picture, steps and start button;
					// the description, info line and participant count belong to the new-plan
					// path.
					root.findViewById(R.id.plan_infos).setVisibility(View.GONE);
					root.findViewById(R.id.plan_desc).setVisibility(View.GONE);
					root.findViewById(R.id.plan_more).setVisibility(View.GONE);
					root.findViewById(R.id.plan_parties).setVisibility(View.GONE);

				}catch(IOException e){e.printStackTrace();}

			}

			@Override
			public void onFailure(Throwable t, String response) {
				showProgress(false);
			}
		});

		

	}


	private void getPlanPreview(){
		//This is for New Challenges

		showProgress(true);
		// onSuccess depends on this order: responses[0] is the preview of GoalId and responses[1]
		// is the list of all plans.
		VelteVoAPI.sharedAPI().beginBatch();

		//get the plan details
		VelteVoAPI.sharedAPI().getGoalPlanPreview(getContext(), GoalId, null);

		//get the plans which will now have the description
		VelteVoAPI.sharedAPI().getGoalPlans(getContext(), null);

		VelteVoAPI.sharedAPI().endBatch(getContext(), new VelteVoAPI.BatchRequestHandler() {
			@Override
			public void onSuccess(String[] responses) {
				try{
					ObjectMapper map = new ObjectMapper();
					plan = map.readValue(responses[0], GoalPlan.class);
					GoalsPlanSelection[] plans = map.readValue(responses[1], GoalsPlanSelection[].class);

					// The loop does not stop on a match, so if several entries share GoalId, the
					// last one is kept.
					for(GoalsPlanSelection s : plans){
						if(s.GoalId.equals(GoalId)){
							selection = s;
						}
					}
					// Throwing here sends the no-match case into the same catch as a parse error,
					// so none of the views below are filled in.
					if(selection == null){
						throw new IOException("No plan matches goal " + GoalId);
					}

					final TextView more = (TextView) root.findViewById(R.id.plan_more);
					final TextView desc = (TextView) root.findViewById(R.id.plan_desc);

					if(selection.Description != null){
						desc.setText(selection.Description);
						// The expand link is wired only if the layout shows it; tapping it raises
						// the description to ten lines and hides the link.
						if(more.getVisibility() == View.VISIBLE) {

							more.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									desc.setMaxLines(10);
									more.setVisibility(View.GONE);
								}
							});
						}
					}else{
						// Without a description, both the text and its expand link are hidden.
						more.setVisibility(View.GONE);
						desc.setVisibility(View.GONE);
					}

					TextView title = (TextView) root.findViewById(R.id.plan_title);
					title.setText(selection.Title);
					ImageView imgHeader = (ImageView) root.findViewById(R.id.goal_bk);
					DrawingUtils.setImageUrl(imgHeader, selection.PictureUrl);
					TextView parties = (TextView) root.findViewById(R.id.plan_parties);
					// Formats with the default locale's grouping, so in an English locale 1234
					// becomes "1,234".
					String potty = NumberFormat.getInstance().format(selection.NumParticipants);

					// Calculate the correct words for Singular and Plural
					if (selection.NumParticipants == 1){
						// Only a count of exactly one takes the singular word; zero takes the
						// plural like any other count.
						potty = potty + " " + getString(R.string.singular_participants);
					}
					else {
						potty = potty + " " + getString(R.string.plural_participants);
					}

					parties.setText(potty);

					TextView infos = (TextView) root.findViewById(R.id.plan_infos);
					String[] info_ = selection.Infos;
					// Only the first info entry gets the highlight colour. The array on selection
					// is changed in place. Entries are joined with a bullet entity and rendered as
					// HTML, e.g. {"A","B"} becomes "<font ...>A</font> &bull; B".
					info_[0] = "<font color=\"#FD802D\">"+info_[0]+"</font>";
					String html = StringUtil.join(info_, " &bull; ");
					infos.setText(Html.fromHtml(html));


					HeaderListView hlv = (HeaderListView) root.findViewById(R.id.goal_plan_list);
					// The new-plan adapter takes the whole GoalPlan, while the challenge path
					// passes only the step list.
					hlv.setAdapter(new GoalPlanPreviewAdapter(getResources(), plan));


					TextView startGoal = (TextView) root.findViewById(R.id.plan_start);
					startGoal.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startGoal();
						}
					});

				}catch(IOException e){Log.e("VelteVo", "Plan preview could not be read", e);}

				// Progress is hidden after the parse attempt, including when parsing throws,
				// because the exception is caught and logged.
				showProgress(false);
			}

			@Override
			public void onFailure(Throwable t, String response) {
				showProgress(false);
			}
		});
	}

	/**
	 * Creates a new challenge event from GoalId when there is no EventId, or joins the existing
	 * event otherwise; either response is parsed as a ChallengeEventModel and used to open the
	 * challenge plan screen.
	 */
	private void startGoal(){
		final Context ctx = getContext();
		// getContext returns null once the fragment is detached, so a tap in that state does
		// nothing.
		if(ctx != null){

			EMAPIResponseHandler handler = new EMAPIResponseHandler() {
				public void onSuccess(String response) {
					showProgress(false);
					try {
						ObjectMapper map = new ObjectMapper();
						ChallengeEventModel se = map.readValue(response, ChallengeEventModel.class);
						if (se != null) {
							// The event and goal ids come from the response, not from this
							// fragment, so a newly created event's id is passed on.
							Intent intent = Router.getIntentForRoute("/challengeplan");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("eventId", se.ChallengeEventId);
							intent.putExtra("invite",false);
							intent.putExtra("goalId",se.GoalId);
							ctx.startActivity(intent);
							// Leaves the preview once the plan screen has been started.
							validOnBackPressed();
						}

					} catch (IOException e) {
						Log.i("VelteVo", response, e);
					}
				}
				@Override
				public void onFailure(Throwable e, String response) {
					showProgress(false);
					// The server's response body is shown as the toast text; with no body, the
					// only visible effect of the failure is that progress is hidden.
					if(response != null) {
						Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();
					}
				}
			};

			showProgress(true);
			if(EventId == null || EventId.isEmpty() || EventId.equals("0")){
				VelteVoAPI.sharedAPI().postChallengeEvent(ctx, GoalId, handler);
			}else{
				VelteVoAPI.sharedAPI().joinChallenge(getContext(), EventId, handler);
			}

		}
	}

	/**
	 * Data-change notifications are ignored; the preview loads once per view creation.
	 */
	@Override
	public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

	}
}
