/*
 * Lists the goals of one challenge mechanic that the user may pick. The mechanic id and name come
 * from the activity's intent, and without the id the activity is closed. getData fetches the
 * goals, drops those whose CanSelect is false, and hands the rest to a ChallengeSelectorAdapter
 * that is given this fragment as its parent. The list loads when the view is created and again
 * each time the fragment is shown after being hidden.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.ChallengeSelectorAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.HeaderListView;
import org.veltevo.veltevo2.models.GoalSelectionModel;

public class GoalSelectionFragment extends BaseFragment {

	private String challengeMechanicId = null;
	private HeaderListView sv;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if(!hidden) {
			obtainArgs();
			getData();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_goal_selection, container, false);
		sv = (HeaderListView) root.findViewById(R.id.goal_selection_list);
		obtainArgs();
		getData();


		return root;
	}

	private void obtainArgs() {
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			challengeMechanicId = intent.getStringExtra("challenge_mechanic");
			String name = intent.getStringExtra("challenge_name");
			// The challenge name becomes the action bar title only when the activity has an action
			// bar.
			if(getActivity().getActionBar() != null)
				getActivity().getActionBar().setTitle(name);

			if(challengeMechanicId == null){
				Toast.makeText(getContext(), getString(R.string.goal_nonexistant), Toast.LENGTH_LONG).show();
				getActivity().finish();
			}
		}

	}

	public void getData(){

		VelteVoAPI.sharedAPI().getChallengeGoals(getContext(), challengeMechanicId, new EMAPIResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try{
					ObjectMapper map = new ObjectMapper();
					GoalSelectionModel.Goals[] gm = map.readValue(response, GoalSelectionModel.Goals[].class);
					if(gm != null) {
						// Copied into an ArrayList because the list from Arrays.asList is
						// fixed-size and rejects remove.
						List<GoalSelectionModel.Goals> gml = new ArrayList<GoalSelectionModel.Goals>(Arrays.asList(gm));
						// Walking backwards keeps each removal from shifting entries not yet
						// checked: for A, B, C with only B unselectable, index 1 is removed and A,
						// C remain.
						for(int i = gml.size()-1; i > -1; i--) {
							if(!gml.get(i).CanSelect)
								gml.remove(i);
						}
						ChallengeSelectorAdapter csa = new ChallengeSelectorAdapter(getActivity(), gml, challengeMechanicId);
						csa.addParent(GoalSelectionFragment.this);
						sv.setAdapter(csa);
					}
				}catch(IOException e){
					// A parse error only logs the raw response and leaves any earlier adapter in
					// place.
					Log.i("VelteVo", response, e);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Log.i("VelteVo", response, e);
			}
		});
	}

	@Override
	public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

	}
}
