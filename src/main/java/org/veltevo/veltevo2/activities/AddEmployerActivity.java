/*
 * Collects the user's employer during sign-up, either by searching or by skipping; every exit
 * leads to onboarding as a fresh task. Each non-empty edit in the search field hides the prompt,
 * shows the result list and a clear icon, and sends a search request. Only a response matching the
 * current text is parsed into the model array, which feeds EmployerListAdapter. Tapping a list row
 * either skips, picks a server result with its location id, or submits the typed name on its own.
 * Both submit paths send the same fixed arguments to addDetailedMembershipData; success goes to
 * onboarding, and failure shows the server response in a dialog. The text watcher is detached in
 * onPause and attached again in onResume.
 */
package org.veltevo.veltevo2.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.EmployerListAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.layouts.SearchEditText;
import org.veltevo.veltevo2.models.MembershipListModel;

/**
 * # Add Employer Activity
 * Handles added the employer information of a user via search or
 * by skipping.
 */
public class AddEmployerActivity extends BaseActivity implements TextWatcher {

	private ListView list;
	private Drawable cancel;
	private LinearLayout listHolder;
	private TextView prompt;
	private SearchEditText search;
	/**
	 * Replaced by each accepted search response; list rows from position 2 onward map onto it.
	 */
	private MembershipListModel[] model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_employer);


		// Skip option
		TextView skip = (TextView) findViewById(R.id.employer_skip);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToOnboarding();
			}
		});

		//instantiations
		prompt = (TextView) findViewById(R.id.employer_prompt);
		search = (SearchEditText) findViewById(R.id.employer_search);
		list = (ListView) findViewById(R.id.employer_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 acts like the skip button; row 1 matches no branch, so tapping it does
				// nothing.
				if (position == 0) {
					goToOnboarding();
				}else if(model.length > 0 && position >1 && position < EmployerListAdapter.just_add){
					addDetailedMembershipData(model[position - 2], search.getText().toString());
				}else if(position == EmployerListAdapter.just_add_selection){
					addDetailedMembershipData(search.getText().toString());
				}
			}
		});


		listHolder = (LinearLayout) findViewById(R.id.employer_list_holder);
		cancel = getApplicationContext().getResources().getDrawable(R.drawable.icon_clear);
		// The clear icon takes the bounds of the field's right-hand compound drawable (index 2) so
		// it fits the same space.
		cancel.setBounds(search.getCompoundDrawables()[2].getBounds());
		search.addTextChangedListener(this);


	}

	/**
	 * TextChangeListener
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Every non-empty change sends a new search; clearing the text restores the prompt and
		// removes all compound drawables.
		if (editable.length() > 0) {
			prompt.setVisibility(View.GONE);
			listHolder.setVisibility(View.VISIBLE);
			search.setCompoundDrawablesWithIntrinsicBounds(null, null, cancel, null);
			searchMemberShips();
		} else {
			prompt.setVisibility(View.VISIBLE);
			listHolder.setVisibility(View.GONE);
			search.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}


	/**
	 * Pause/Resume Listeners
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Detaching the watcher while paused stops text changes from starting searches; onResume
		// attaches it again.
		search.removeTextChangedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		search.addTextChangedListener(this);
	}


	/**
	 * Adds Employer Data From Searches
	 * @param nameEntered Name Of Company Entered
	 */
	private void addDetailedMembershipData(String nameEntered) {
		// Free-text entry sends the same fixed "1" and "2" arguments as the list variant, but with
		// an empty location id.
		VelteVoAPI.sharedAPI().addDetailedMembershipData(getApplicationContext(),
				"1",
				"",
				"2",
				nameEntered,
				new EMAPIResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						goToOnboarding();
					}

					@Override
					public void onFailure(Throwable e, String response) {
						super.onFailure(e, response);
						DialogGeneric generic = new DialogGeneric(AddEmployerActivity.this);
						// The failure dialog shows the raw response body as its message.
						generic.setMessage(response);
						generic.show();
					}
				});
	}

	/**
	 * Adds Employer Data From Server Populated List
	 * @param model Employer selected from the list
	 * @param nameEntered Name Of Company Entered
	 */
	private void addDetailedMembershipData(MembershipListModel model, String nameEntered) {

		// The location id comes from the chosen result, while nameEntered is still the text typed
		// in the field.
		VelteVoAPI.sharedAPI().addDetailedMembershipData(this.getApplicationContext(), "1",
				model.LocationId, "2", nameEntered, new EMAPIResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						goToOnboarding();
					}

					@Override
					public void onFailure(Throwable e, String response) {
						super.onFailure(e, response);
						DialogGeneric generic = new DialogGeneric(AddEmployerActivity.this);
						generic.setMessage(response);
						generic.show();
					}
				});
	}


	private void searchMemberShips() {
		// Every call sends its own request; only a response for the current text fills the list.
		final String query = search.getText().toString();
		VelteVoAPI.sharedAPI().searchMemberships(this, "1", query, new EMAPIResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// A late response is dropped: if "ab" is sent and then "abc", the "ab" reply
				// arrives after the text is already "abc", so it leaves the list as it is.
				if (!query.equals(search.getText().toString())) {
					return;
				}
				try {
					ObjectMapper mapper = new ObjectMapper();
					model = mapper.readValue(response, MembershipListModel[].class);
					list.setAdapter(new EmployerListAdapter(model, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), search.getText().toString()));
				} catch (JsonParseException jpe) {
					// JsonParseException is caught before its parent IOException; both are only
					// logged, and the list keeps its previous adapter.
					Log.e(getClass().getSimpleName(), "JsonParseException");
				} catch (IOException ignored) {
					Log.e(getClass().getSimpleName(), "IOException");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				super.onFailure(e, response);
				// A failed search is only logged, and the list keeps its earlier results.
				Log.e(getClass().getSimpleName(), "searchMemberships Failure");
			}
		});
	}




	/**
	 * Go to the onboarding screen
	 */
	private void goToOnboarding() {
		// The new-task and clear-task flags with finish() make onboarding the only screen left, so
		// back cannot return here.
		Intent intent = new Intent(this, OnboardingActivity.class);
		//Utilizing the flags to clear the task stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}


	/**
	 * This screen ignores data-change notifications.
	 */
	@Override
	protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

	}
}
