/*
 * Shows a grid of days from the spread-love API and lets the user pick friends on an active day,
 * then sends that choice when the right action-bar button is pressed. getData batches three
 * requests and reads the replies by index: 0 is connections, 1 is the days, 2 is friends. It then
 * asks for each day's very-active flag, one request per day. A grid tap sets selected, date and a
 * fresh selection model and decides which panel is visible. A successful send calls getData again
 * to reload everything.
 */
package org.veltevo.veltevo2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.adapters.STLFriendAdapter;
import org.veltevo.veltevo2.adapters.SpreadTheLoveAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.layouts.HeaderListView;
import org.veltevo.veltevo2.models.ActiveDayModel;
import org.veltevo.veltevo2.models.ConnectionsModel;
import org.veltevo.veltevo2.models.FriendsModel;
import org.veltevo.veltevo2.models.SpreadTheLoveModel;
import org.veltevo.veltevo2.models.SpreadTheLoveSelectionModel;
import org.veltevo.veltevo2.util.CustomActionBar;
import org.json.JSONException;

/**
 * Manages the Share the love functionality.
 * 
 * Makes all the API calls and handles interaction with the adapter
 */
public class ShareLoveFragment extends BaseFragment {

	// layouts
	private View v;
	/**
	 * Shown for days that are not active; the grid tap swaps it with friendSelection.
	 */
	private LinearLayout descPage;
	private HeaderListView friendSelection;
	private GridView heartGrid;
	private View header;
	/**
	 * Shown only when the tapped active day has zero remaining grants.
	 */
	private View alreadySpread;

	// action bar
	private CustomActionBar.Builder.ActionBarry barry;

	// current selection, shared across instances
	private static SpreadTheLoveSelectionModel selection;

	// adapters and data
	private SpreadTheLoveAdapter stlAdapter;
	/**
	 * Built once, on the first friend list that parses; later loads only reset its selections from
	 * the selected day.
	 */
	private STLFriendAdapter adapter;
	/**
	 * Days parsed from the second batch reply and null until then; grid positions index straight
	 * into this array, which is also handed to stlAdapter.
	 */
	private SpreadTheLoveModel[] model;
	/**
	 * The three circle images in the list header; they go to the friend adapter and to each new
	 * selection model.
	 */
	private CircleImage[] headers;
	/**
	 * Date of the last tapped day, used as the target day by spreadTheLove.
	 */
	private String date;
	/**
	 * Set when any existing connection is named "facebook", case-insensitively; while it is true,
	 * a Facebook entry is put at the top of the friend list.
	 */
	private boolean onFacebook = false;
	private SpreadTheLoveModel selected;

	@Override
	@Nullable
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_stl, container, false);
		this.barry = ((ModalActivity) getActivity()).getActionBarry();
		// The send button starts disabled, and each grid tap disables it again; its view is passed
		// to STLFriendAdapter.
		barry.setEnabled(CustomActionBar.Text.RIGHT, false);
		barry.setClickListener(CustomActionBar.Text.RIGHT, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spreadTheLove();
			}
		});

		descPage = (LinearLayout) v.findViewById(R.id.desc_page);
		friendSelection = (HeaderListView) v
				.findViewById(R.id.friends_selection);
		header = friendSelection.getHeader();
		headers = new CircleImage[3];
		headers[0] = (CircleImage) header.findViewById(R.id.selected1);
		headers[1] = (CircleImage) header.findViewById(R.id.selected2);
		headers[2] = (CircleImage) header.findViewById(R.id.selected3);

		// already spread
		alreadySpread = v.findViewById(R.id.stl_already_spread);

		heartGrid = (GridView) v.findViewById(R.id.heart_container);
		heartGrid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view,
					int position, long id) {
				// stlAdapter is null until the first batch reply is parsed.
				if (stlAdapter != null)
					stlAdapter.setSelection(position);

				// Each tap replaces the static selection, so picks from the previous day are
				// dropped; onDestroy clears it.
				selection = new SpreadTheLoveSelectionModel(getContext());
				selection.addHeaders(headers);

				barry.setEnabled(CustomActionBar.Text.RIGHT, false);

				selected = model[position];
				date = selected.getDate();

				// show or hide the friend list
				if (selected.isActiveDay()) {
					descPage.setVisibility( View.GONE );
					friendSelection.setVisibility( View.VISIBLE );
					// Restores the recipients already recorded for this day into the existing
					// friend adapter.
					if (selected.getRecipients() != null && adapter != null) {
						adapter.setSelections( selected.getRecipients(),
								selected.getRemainingGrants() );
					}
					// For example, 0 grants left shows the already-spread notice and detaches the
					// list; 2 left reloads friends and hides the notice.
					if (model[position].getRemainingGrants() == 0) {
						alreadySpread.setVisibility( View.VISIBLE );
						friendSelection.setAdapter(null);
					}
					else {
						// update the friend list and adapter based on selected
						// day
						getFriendsList(true);
						alreadySpread.setVisibility( View.GONE );
					}
				}
				else {
					descPage.setVisibility( View.VISIBLE );
					friendSelection.setVisibility( View.GONE );
					alreadySpread.setVisibility( View.GONE );
				}
			}
		});

		// Starts the batched load; the grid stays empty until it succeeds.
		getData();

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The selection is static, so it is cleared here rather than left for the next instance.
		selection = null;
	}

	@Override
	public void handleDataModified(String sourceAPI, String sourceClassId,
			String action, String objectId) {
	}

	/**
	 * Fetches friends, parses them as a JSON list, sorts them with FriendsComparator, and puts the
	 * Facebook entry first when onFacebook is set. It then creates the adapter or only resets its
	 * selections.
	 */
	private void getFriendsList(final boolean refresh) {
		VelteVoAPI.sharedAPI().refreshFriends(getContext(),
				new EMAPIResponseHandler() {
					public void onSuccess(String response) {
						try {
							ObjectMapper obj = new ObjectMapper();
							List<FriendsModel> friends = obj
									.readValue(
											response,
											new TypeReference<List<FriendsModel>>() {
											});

							if (friends != null) {
								Collections.sort(friends,
										new FriendsModel.FriendsComparator());

								if (onFacebook) {
									FriendsModel fm = new FriendsModel();
									fm.PidString = "21955048183454296";
									fm.PersonId = -1;
									fm.Name = getString(R.string.stl_facebook);
									fm.isFacebook = true;

									// Inserted after sorting so it stays at index 0.
									friends.add(0, fm);
								}

								// When the adapter already exists, the newly fetched list is not
								// passed to it; only the selected day's recipients and grants are.
								if (adapter == null)
									adapter = new STLFriendAdapter(friends, headers, barry.getView(CustomActionBar.Text.RIGHT));
								else
									adapter.setSelections(selected.getRecipients(),
											selected.getRemainingGrants());

								friendSelection.setAdapter(adapter);
							}
						}
						catch (IOException e) {
							Log.e("VelteVo", e.toString());
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						Log.e(getClass().getSimpleName(), " failed to get friends list --> onFailure");
					}
				});
	}

	/**
	 * Requests one day's details and copies IsVeryActiveDay into model[pos], then pushes the whole
	 * array to the grid adapter; pos is the day's index from the loop in getData.
	 */
	private void getActiveDay(String day, final int pos) {
		VelteVoAPI.sharedAPI().getActiveDays( getContext(), day,
				new EMAPIResponseHandler() {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// The reply can arrive while model is still null, so it is skipped then.
						if (model != null) {
							try {
								ObjectMapper map = new ObjectMapper();
								ActiveDayModel acm = map.readValue(response,
										ActiveDayModel.class);
								model[pos].setVeryActiveDay(acm.IsVeryActiveDay);
								stlAdapter.updateAdapter(model);
							}
							catch (IOException e) {
								Log.e("VelteVo", e.toString());
							}
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						super.onFailure(e, response);
						Log.e("VelteVo", e.toString());
					}
				});
	}

	/**
	 * Queues three requests with null handlers between beginBatch and endBatch, so all three
	 * replies come back together in a single array, in the order they were queued.
	 */
	private void getData() {
		VelteVoAPI.sharedAPI().beginBatch();
		VelteVoAPI.sharedAPI().getConnections(getContext(), null);
		VelteVoAPI.sharedAPI().getSpreadLove(getContext(), null);
		VelteVoAPI.sharedAPI().refreshFriends(getContext(), null);

		VelteVoAPI.sharedAPI().endBatch(getContext(),
				new VelteVoAPI.BatchRequestHandler() {

					@Override
					public void onSuccess(String[] responses) {
						// The fragment may be detached by the time the batch returns; getString
						// and views would then be unusable.
						if (getContext() == null) {
							Log.d("asyncHTTP", "context is null aborting");
							return;
						}

						try {
							ObjectMapper mapper = new ObjectMapper();
							ConnectionsModel cons = mapper.readValue(
									responses[0], ConnectionsModel.class);

							// This only ever sets onFacebook to true; it never clears it.
							if (cons.getExisting() != null) {
								for (ConnectionsModel.Connected connected : cons.getExisting()) {
									if (connected.getConnection().getName().toLowerCase().equals("facebook"))
										onFacebook = true;
								}
							}

							model = mapper.readValue(responses[1],
									SpreadTheLoveModel[].class);

							// For example, days [inactive; active with 0 grants; active with 1
							// grant] make active true and switch the header texts to the congrats
							// strings.
							boolean active = false;
							for (SpreadTheLoveModel day : model) {
								if (day.isActiveDay()
										&& day.getRemainingGrants() > 0)
									active = true;
							}

							if (active) {
								((TextView) v.findViewById(
										R.id.header_title)).setText(header
										.getResources().getString(
												R.string.stl_congrats));

								((TextView) v.findViewById(
										R.id.inactive_prompt)).setText(header
										.getResources().getString(
												R.string.stl_congrats_prompt));
							}

							// The grid adapter is created on the first load; reloads after a send
							// only update it with the new array.
							if (stlAdapter == null) {
								stlAdapter = new SpreadTheLoveAdapter(
										getContext(), model);
								heartGrid.setAdapter(stlAdapter);
							}
							else {
								stlAdapter.updateAdapter(model);
							}

							// ask the api which of the days were very active
							for (int i = 0; i < model.length; i++) {
								getActiveDay(model[i].getDate(), i);
							}

							// The third reply is handled like getFriendsList, except that the
							// Facebook entry gets no PidString.
							List<FriendsModel> friends = mapper
									.readValue(
											responses[2],
											new TypeReference<List<FriendsModel>>() {
											});
							if (friends != null) {
								Collections.sort(friends,
										new FriendsModel.FriendsComparator());

								if (onFacebook) {
									FriendsModel fm = new FriendsModel();
									fm.PersonId = -1;
									fm.Name = getString(R.string.stl_facebook);
									fm.isFacebook = true;

									friends.add(0, fm);
								}

								if (adapter == null)
									adapter = new STLFriendAdapter(friends,
											headers, barry.getView(CustomActionBar.Text.RIGHT));
								else
									adapter.setSelections(selected.getRecipients(),
											selected.getRemainingGrants());

								friendSelection.setAdapter(adapter);
							}
						}
						catch (IOException e) {
							Log.e("VelteVo", e.toString());
						}
					}

					@Override
					public void onFailure(Throwable t, String response) { }
				});
	}

	/**
	 * Sends the last tapped date and the adapter's selections. A promotional message is included
	 * only when adapter.sendFacebook() is true; otherwise an empty string is sent.
	 */
	private void spreadTheLove() {
		try {
			VelteVoAPI.sharedAPI().spreadLove(
					getContext(),
					date,
					adapter.sendFacebook() ? "Be the first to respond and get 5 VelteVo points!" : "",
					"",
					adapter.getSelections(),

					new EMAPIResponseHandler() {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							// Stops if the fragment is already detached, since views and getString
							// need it.
							if (getContext() == null)
								return;
							friendSelection.setVisibility( View.GONE );
							Toast.makeText( getContext(),
									getString(R.string.shared), Toast.LENGTH_LONG).show();
							// Reloading refreshes remaining grants, so the day just used can show
							// as already spread.
							getData();
						}

						@Override
						public void onFailure(Throwable e, String response) {
							super.onFailure(e, response);
							// A toast appears only when the error has a message; otherwise the
							// failure is silent apart from the base handler.
							if (e.getLocalizedMessage() != null) {
								Toast.makeText( getContext(),
										e.getLocalizedMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					} );
		}
		catch (JSONException e1) {
			Log.e("VelteVo", e1.toString());
		}
	}

}
