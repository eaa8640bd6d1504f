/*
 * Builds the settings screen of one goal event as two titled lists, options and teammates. The
 * event id and the invite and can_invite flags come through obtainArgs. The options list offers
 * leaving the plan, email notification settings, the FAQ page and, when inviting is allowed, a
 * route to invite teammates. When an event id is present, getData loads the event's invites, keeps
 * those with a real person id, then rebuilds both lists. Per-event boolean preferences are kept in
 * a SharedPreferences file named after the event id.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.activities.WebViewActivity;
import org.veltevo.veltevo2.adapters.GoalSettingsAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.dialogs.EditEmailNotificationsDialog;
import org.veltevo.veltevo2.layouts.HeaderListView;
import org.veltevo.veltevo2.models.GoalSettingsInviteModel;

public class GoalSettingsFragment extends BaseFragment {

	private String eventId;
	private HeaderListView options;
	private HeaderListView team;
	/**
	 * Invites of the event, reduced by getData to entries with a usable InvitedPersonId; null
	 * until loaded.
	 */
	private GoalSettingsInviteModel[] gim;
	private boolean canInvite = false;

	/**
	 * Set outside this class; after a successful leave it is started once and then cleared, so a
	 * later leave does not reuse it.
	 */
	public static Intent LeavePlanIntent = null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_goal_settings, container, false);
		// Inflated without a parent because it becomes a list header rather than part of the root
		// layout.
		TextView oTview = (TextView) inflater.inflate(R.layout.generic_blue_title, null);
		oTview.setText(getString(R.string.goal_settings_options));
		oTview.setBackgroundColor(getResources().getColor(R.color.em_light_grey));

		options = (HeaderListView) root.findViewById(R.id.options);
		options.setHeader(oTview);

		TextView tTview = (TextView) inflater.inflate(R.layout.generic_blue_title, null);
		tTview.setText(getString(R.string.goal_settings_team));
		tTview.setBackgroundColor(getResources().getColor(R.color.em_light_grey));

		team = (HeaderListView) root.findViewById(R.id.teammates);
		team.setHeader(tTview);

		// Needs the eventId, invite and can_invite
		HashMap<String,Object> args = obtainArgs("eventId","invite", "can_invite");

		// A missing can_invite means no invite row; a present value is cast to Boolean.
		if(args.get("can_invite") == null)
			canInvite = false;
		else
			canInvite = (Boolean)args.get("can_invite");

		eventId = (String) args.get("eventId");

		// The team list is hidden only when invite is present and false; a missing flag keeps it
		// visible.
		if(args.get("invite") != null && !(Boolean)args.get("invite")){
			team.setVisibility(View.GONE);
		}

		// Built here so the options show at once; getData builds them again after the invites
		// arrive.
		buildNotificationOptions();

		// With no event id, nothing is fetched and the team list never gets an adapter.
		if(eventId != null)
			getData();

		return root;
	}

	/**
	 * Each call creates a new adapter and replaces the one on options, so a repeat call just
	 * rebuilds the list with the current canInvite.
	 */
	private void buildNotificationOptions() {

		GoalSettingsAdapter notificationSettings = new GoalSettingsAdapter(getActivity());
		notificationSettings.addTextOnly(getString(R.string.goal_settings_end), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final DialogGeneric dg = new DialogGeneric(getActivity());
				dg.setMessage(null);
				dg.setPositiveButton("Leave Plan", new View.OnClickListener() {
					public void onClick(View view) {
						// Without an event id, the Leave Plan button does nothing and the dialog
						// stays open.
						if (eventId != null) {
							showProgress(true);
							VelteVoAPI.sharedAPI().deleteChallengeMembership(getActivity(), eventId, new EMAPIResponseHandler() {
								@Override
								public void onSuccess(String response) {
									super.onSuccess(response);

									showProgress(false);
									Toast.makeText(getActivity(), getString(R.string.goal_delete), Toast.LENGTH_LONG).show();
									dg.dismiss();
									if (LeavePlanIntent != null) {
										startActivity(LeavePlanIntent);
									}
									LeavePlanIntent = null;
									// The activity is closed after any LeavePlanIntent has been
									// started.
									getActivity().finish();
								}

								@Override
								public void onFailure(Throwable e, String response) {
									super.onFailure(e, response);

									Toast.makeText(getActivity(), getString(R.string.goal_cnb_deleted), Toast.LENGTH_LONG).show();
									dg.dismiss();
									// On failure the dialog closes but the activity stays open.
									showProgress(false);
								}
							});
						}
					}
				});
				dg.setNegativeButton("Cancel", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dg.dismiss();
					}
				});
				dg.show();
			}
		});

		notificationSettings.addGeneric(getString(R.string.goal_settings_notifications), false, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditEmailNotificationsDialog dlg = new EditEmailNotificationsDialog((BaseActivity) getActivity());
				dlg.show();
			}
		});

		notificationSettings.addGeneric(getString(R.string.goal_settings_faq), false, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("extra_path", "https://fitness-app.example/goals/faq?render=ncr");
				getActivity().startActivity(intent);
			}
		});

		if(canInvite) {
			notificationSettings.addGeneric(getString(R.string.goal_invite_teammates), false, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = Router.getIntentForRoute("/goalinvites");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("eventId", eventId);
					startActivity(intent);
				}
			});
		}

		options.setAdapter(notificationSettings);
	}

	private void buildTeammateOptions() {
		GoalSettingsAdapter teamSettings = new GoalSettingsAdapter(getActivity());

		if(gim != null){
			for(GoalSettingsInviteModel f : gim){

				// Each invite row combines the person's name with the invited status through
				// goal_status_format, and the result is rendered as HTML.
				String format = String.format(getString(R.string.goal_status_format), f.InvitedPersonName, getString(R.string.goal_status_invited));
				teamSettings.addPerson(f.InvitedAvatarLink,
						Html.fromHtml(format),f.InvitedPersonId);
			}
		}

		team.setAdapter(teamSettings);
	}

	private void getData(){

		VelteVoAPI.sharedAPI().getChallengeEventInvites(getActivity(), eventId, new EMAPIResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);

				try{
					ObjectMapper map = new ObjectMapper();
					gim = map.readValue(response, GoalSettingsInviteModel[].class);
					ArrayList<GoalSettingsInviteModel> tmp = new ArrayList<GoalSettingsInviteModel>();
					for(GoalSettingsInviteModel g : gim){
						// Drops invites whose person id is null, empty or "0"; for ids "12", "0"
						// and null, only "12" is kept.
						if(g.InvitedPersonId != null && !g.InvitedPersonId.isEmpty() && !g.InvitedPersonId.equals("0"))
							tmp.add(g);
					}
					gim = tmp.toArray(new GoalSettingsInviteModel[tmp.size()]);
					buildNotificationOptions();
					buildTeammateOptions();
				}catch(IOException e){
					Log.e("GoalSettingsFragment", "Could not parse invites", e);
					buildNotificationOptions();
					buildTeammateOptions();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				super.onFailure(e, response);
			}
		});
	}


	private void changePreferences(String key, boolean value){
		if(eventId != null){
			// Mode 0 is MODE_PRIVATE, each event has its own preferences file, and commit writes
			// synchronously.
			SharedPreferences prefs = getActivity().getSharedPreferences(eventId, 0);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(key, value);
			edit.commit();
		}
	}

	private boolean getPreferences(String key){

		// Defaults to true both when there is no event id and when the key was never stored.
		boolean result = true;
		if(eventId != null){
			SharedPreferences prefs = getActivity().getSharedPreferences(eventId, 0);
			result = prefs.getBoolean(key, true);
		}
		return result;
	}

	@Override
	public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
	}
}
