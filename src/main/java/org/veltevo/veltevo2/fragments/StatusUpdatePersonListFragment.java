/*
 * Fills a list of people for one status update, using the person id, status type and date taken
 * from the host activity's intent each time the fragment resumes. The type chooses one of three
 * API calls, all sharing one handler that parses PersonListItem[] into a PersonListAdapter and
 * hides the progress indicator.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.PersonListAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.PersonListItem;

public class StatusUpdatePersonListFragment extends BaseFragment {

	/**
	 * These three values are accepted in the "status_type" intent extra.
	 */
	public final static int statusFollowed = 0;
	public final static int statusActiveDay = 1;
	public final static int statusVeryActiveDay = 2;
	
	private ListView list;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so it is returned unattached.
		LinearLayout root = (LinearLayout) inflater.inflate(
				R.layout.fragment_follow, null);
		list = (ListView) root.findViewById(R.id.list);
		list.setDivider(new ColorDrawable( getResources().getColor(
				R.color.em_wolf_grey) ));
		list.setDividerHeight(1);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent intent = getActivity().getIntent();
		String personId = intent.getStringExtra("person_id");
		// If no type is given, the followed list is loaded.
		int statusType = intent.getIntExtra("status_type", statusFollowed);
		String date = intent.getStringExtra("date");
		// Both the success and failure paths hide this again.
		showProgress(true);
		EMAPIResponseHandler handler = new EMAPIResponseHandler() {
			public void onSuccess(String response) {
				showProgress(false);
				ObjectMapper map = new ObjectMapper();
				try {
					PersonListItem[] people = map.readValue(response,
							PersonListItem[].class);
					list.setAdapter(new PersonListAdapter(people));
				}
				catch (IOException e) {
					Log.e("VelteVo",
							"Error parsing JSON response in FollowersFragment: "
									+ e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				showProgress(false);
				Log.e("VelteVo",
						"Failed to get followers in FollowersFragment: "
								+ e.getMessage());
			}
		};

		// Only the followed call uses personId; a type outside the three constants makes no
		// request.
		if (statusType == statusFollowed) {
			VelteVoAPI.sharedAPI().getFollowedStatusUpdate(getContext(),
					personId, date, handler);
		} else if (statusType == statusActiveDay) {
			VelteVoAPI.sharedAPI().getActiveDayStatusUpdate(getContext(),
					date, handler);
		} else if (statusType == statusVeryActiveDay) {
			VelteVoAPI.sharedAPI().getVeryActiveDayStatusUpdate(getContext(),
					date, handler);
		}
	}

	@Override
	public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
	}
}
