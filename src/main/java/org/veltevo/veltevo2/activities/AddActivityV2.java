package org.veltevo.veltevo2.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.fragments.AddActivityAnimation;
import org.veltevo.veltevo2.fragments.AddActivityBaseFragment;
import org.veltevo.veltevo2.fragments.AddActivityEdit;
import org.veltevo.veltevo2.fragments.AddActivityType;
import org.veltevo.veltevo2.fragments.AddActivityValues;
import org.veltevo.veltevo2.models.ActivityType;
import org.veltevo.veltevo2.models.AddActivity;
import org.veltevo.veltevo2.models.Location;
import org.veltevo.veltevo2.models.SimpleFriend;
import org.veltevo.veltevo2.util.Units;

/**
 * Add/Edit Activity Screen
 */
public class AddActivityV2 extends BaseActivity {

   //Private Initializations
	private AddActivityBaseFragment typeFragment;
	/**
	 * All step fragments share the single AddActivity model held in the activity field.
	 */
	private AddActivityBaseFragment valueFragment;
	private AddActivityBaseFragment detailFragment;
	private AddActivityBaseFragment animFragment;

	//Volatile Initialitions
	private volatile AddActivity activity;

	//Extra for edit purposes
	private String activityId;

	//Enumeration of flows to simplify transition of flows
	public class ActivityFlow{ public static final int TYPE = 0, VALUES = 1, CELEBRATION = 2, DETAIL = 3; }
	/**
	 * -1 means no step shown yet. From here navigateForward would go to TYPE (0).
	 */
	private int flow=-1;

	/**
	 * Obtain Arguments and Prefill data if editing or If activity based on a goal
	 */
	private void obtainArgs(){
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// An "objectId" extra means edit mode and takes priority over the goal extras. With no
		// extras at all, the type step is shown.
		if (extras!=null) {
			activityId = extras.getString("objectId");
			if(activityId != null){
				//User wanted to edit an existing activity
				launchEditActivity();
			}
			else {
				//Activity based on a goal, prefill most of the Added Activity
				if (extras.getBoolean("goal_madlib",false)) activity.isMadlib=true;
				if (extras.getBoolean("goal_activity",false)) {

					activity = new AddActivity();
					if (extras.getBoolean("goal_madlib",false)) activity.isMadlib=true;

					String at = extras.getString("goal_activity_type",null);
					activity.setActivityTypeId(at);
					// The type is matched by case-insensitive id. With no match, or no loaded type
					// list, activityType stays unset.
					List<ActivityType> types = MainActivity.activityTypes;
					if (types!=null) {
						for(ActivityType t : types) {
							if (t.ActivityTypeId.equalsIgnoreCase(activity.getActivityTypeId())) {
								activity.activityType = t;
								activity.updateOptions();
							}
						} //Type Getter
					}

					//Convert to miles
					if (extras.get("goal_distance")!=null) {
						// goal_distance arrives as a string and is converted before storing. A
						// non-numeric value throws NumberFormatException.
						float m = Float.parseFloat(extras.getString("goal_distance"));
						activity.setDistance(Units.metersToMiles(m), getString(R.string.mile_unit));
					}

					if (extras.get("goal_duration")!=null) activity.setDuration(extras.getString("goal_duration"));

					// Setting goal steps also turns the steps field on. Integer.parseInt throws on
					// a non-numeric value.
					if (extras.get("goal_steps")!=null) {activity.showSteps=true;activity.setSteps(Integer.parseInt(extras.getString("goal_steps")));}

					//Set Suggestion ID
					if (extras.get("suggested_step_id")!=null) activity.SuggestedPlanStepId = extras.getString("suggested_step_id");

					valueFragment.setModel(activity);
					detailFragment.setModel(activity);
					navigateTo(ActivityFlow.VALUES);

				} else //Navigate the user normally to type screen
					navigateTo(ActivityFlow.TYPE);
			}
		} else navigateTo(ActivityFlow.TYPE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_act_container);

		//Initialize everything
		activity = new AddActivity();
		typeFragment = new AddActivityType();
		typeFragment.setModel(activity);
		valueFragment = new AddActivityValues();
		valueFragment.setModel(activity);
		detailFragment = new AddActivityEdit();
		detailFragment.setModel(activity);
		animFragment = new AddActivityAnimation();

		//Prefill data if any
		obtainArgs();

	}


	public void navigateForward(){
		// Forward stops at DETAIL and back stops at TYPE, so flow stays within 0..3 through these
		// two methods.
		if(flow < ActivityFlow.DETAIL) { //3 is last - Should never exceed
			flow++;
			navigateTo(flow);
		}
	}

	public void navigateBack(){
		if(flow > ActivityFlow.TYPE){
			flow--;
			navigateTo(flow);
		}
	}

	/**
	 * Navigate Between Flows
	 * @param to The int referencing a fragment. this ordinal matches the one current in the flows
	 */
	public void navigateTo(int to){

        // flow is updated before the switch, so later forward/back steps continue from here. An
        // unknown value shows the type fragment but stays stored in flow.
        FragmentManager fg = getFragmentManager();
		//Update latest configurations

		flow = to;


		AddActivityBaseFragment currentFrag;
		switch (to){
			case ActivityFlow.TYPE:
				currentFrag = typeFragment;
				break;
			case ActivityFlow.VALUES:
				currentFrag = valueFragment;
				break;
			case ActivityFlow.CELEBRATION:
				currentFrag = animFragment;
				break;
			case ActivityFlow.DETAIL:
				currentFrag = detailFragment;
				break;
			default:
				currentFrag = typeFragment;
				break;
		}

		//Show new fragment
		fg.beginTransaction().replace(R.id.a_container,currentFrag).commitAllowingStateLoss();
		activity.updateOptions();
		currentFrag.setModel(activity);


	}

	/**
	 * Launches A Edit Activity Mode
	 */
	private void launchEditActivity(){
		// Both callbacks hide the progress bar again.
		showProgressBar(true);
		VelteVoAPI.sharedAPI().getActivityDetail(this, activityId, new EMAPIResponseHandler() {
			@Override
			public void onSuccess(String response) {
				showProgressBar(false);
				ObjectMapper mapper = new ObjectMapper();
				try {

					activity = mapper.readValue(response,AddActivity.class);
					activity.setActivityId(activityId); //So it can be edited later

					//Update Distance
					activity.showDistance = activity.getDistance() != null;
					if(activity.showDistance) {
						float m = Float.parseFloat(activity.getDistance());
						float mi = Units.metersToMiles(m);
						activity.setDistance(mi, getString(R.string.mile_unit));
					}

					//Update Duration
					activity.showDuration = activity.getDuration() != null && !activity.getDuration().equals("0h 0m");

					//Update Elevation
					activity.showElevation = activity.getElevation() != null;
					activity.showSteps = activity.getSteps() != null;

					List<ActivityType> types = MainActivity.activityTypes;
					if (types!=null) {
						for(ActivityType t : types) {
							if (t.ActivityTypeId.equalsIgnoreCase(activity.getActivityTypeId())) {
								activity.activityType = t;
								activity.updateOptions(); //Doublecheck
							}
						} //Type Getter
					}

					valueFragment.setModel(activity);
					detailFragment.setModel(activity);
					activity.editing = true;
					
					//Start at the values screen
					navigateTo(1);

                } catch (IOException ignored){
					// A response that fails to parse is only logged, and no step is shown.
					if(ignored.getMessage()!=null) Log.e("VelteVo",ignored.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, String response) {

				showProgressBar(false);
				if(t.getMessage()!= null) Log.e("VelteVo",t.getMessage());

			}
		});
	}





	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		//LocationInfo
		if (requestCode==LocationActivity.LOCATION_REQUEST &&
			resultCode == RESULT_OK) {
			// The location extra is assumed present whenever the result is RESULT_OK.
			Location location = (Location) intent.getParcelableExtra("location");
			Log.i("VelteVo", location.getName());
			activity.setLocation(location);
			detailFragment.setModel(activity);
		}


		//Friend Picker
		if (requestCode==FriendPickerActivity.FRIEND_REQUEST && resultCode==RESULT_OK) {
			ArrayList<SimpleFriend> friends = intent.getParcelableArrayListExtra("friends");
			// The partners array is rebuilt from the returned list at its exact size.
			activity.setActivityPartners(friends.toArray(new SimpleFriend[friends.size()]));
			detailFragment.setModel(activity);
		}



	}

	@Override
	protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

	}



}
