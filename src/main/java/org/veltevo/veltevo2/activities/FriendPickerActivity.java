/*
 * Shows the full friends list fetched from the server as a multi-select list and returns the
 * friends the user ticks to the calling activity. loadData requests the list, drops entries
 * without an object id, and preselects rows whose id matches either the current adapter's
 * selection or a friends list passed in the launching intent. It then installs a fresh adapter.
 * Row taps toggle selection in the adapter, the set button hands the chosen friends back under the
 * FRIENDS key with RESULT_OK, and cancel returns RESULT_CANCELED. The adapter field stays null
 * until the first response arrives, so buttons, taps and onResume reloads all check it first.
 */
package org.veltevo.veltevo2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.FriendPickerAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.SimpleFriend;

public class FriendPickerActivity extends BaseActivity
{
    /**
     * Replaced on every successful load and null until the first one; it holds which friends are
     * ticked.
     */
    private FriendPickerAdapter adapter;
    private ListView choices;
    public static final int FRIEND_REQUEST = 4321;
    public static final String FRIENDS = "friends";

    /**
     * Parsed friends that have an object id, in server order; index i lines up with row i and with
     * selections[i].
     */
    private ArrayList<SimpleFriend> friends;

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the friends list every time the screen comes back to the foreground. The guard
        // skips this until the load started by onCreate has built the adapter.
        if (choices != null && adapter != null) {
            loadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_friend_picker);

        final View searchBox = findViewById(R.id.search_box);
        searchBox.setVisibility(View.GONE);

        Button cancel = (Button) findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Button set = (Button) findViewById(R.id.set_button);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first load finishes there is nothing to return, so the tap is ignored
                // and the screen stays open.
                if (adapter != null) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(FRIENDS, adapter.buildFriendsList());

                    setResult(RESULT_OK, intent);
                    finish();

                }
            }
        });

        choices = (ListView) findViewById(R.id.picker_choices);
        choices.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        choices.setItemsCanFocus(false);
        // Taps toggle the adapter's selection state, which buildFriendsList later reads; positions
        // map directly to indexes in friends.
        choices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    adapter.toggleSelection(position);
                }
            }
        });

        loadData();
    }

    @Override
    protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }

    /**
     * Shows the progress bar, fetches every friend through the shared API and rebuilds the list in
     * the success callback; onFailure only hides the bar, leaving any earlier list in place.
     */
    private void loadData() {

        showProgressBar(true);

        EMAPIResponseHandler handler = new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                showProgressBar(false);
                try {
                    ObjectMapper MAPPER = new ObjectMapper();
                    List<SimpleFriend> retrieved = MAPPER.readValue(response, new TypeReference<List<SimpleFriend>>(){});
                    friends = new ArrayList<>();
                    // Entries without an object id are skipped because preselection matches rows
                    // by that id.
                    for (SimpleFriend f: retrieved){
                        if (f.getObjectId() != null){
                            friends.add(f);
                        }
                    }

                    // Starts all false; a slot becomes true when its friend's id appears in the
                    // prior selection, e.g. friends [A, B, C] with prior [C] gives [false, false,
                    // true]. Duplicate ids in the prior list just set the same slot again.
                    boolean [] selections = new boolean[friends.size()];

                    try {
                        Bundle extras = getIntent().getExtras();
                        // On a reload, the friends currently selected in the list stay selected.
                        ArrayList<SimpleFriend> parceled = adapter != null
                                ? adapter.buildFriendsList()
                                : extras.<SimpleFriend>getParcelableArrayList(FRIENDS);

                        if (parceled != null) {
                            for (int i = 0; i < friends.size(); i++) {
                                SimpleFriend f = friends.get(i);
                                for (SimpleFriend p: parceled) {
                                    if (f.getObjectId() != null && f.getObjectId().equals(p.getObjectId())) {
                                        selections[i] = true;
                                    }
                                }
                            }
                        }
                    } catch (NullPointerException e){
                        // Reached on the first load when the launching intent has no extras, since
                        // extras is then null; every row then starts unticked.
                        Log.i("VelteVo", "no friends already");
                    }

                    // A new adapter is built on every load instead of updating the old one, so the
                    // previous selection must be read out above, before this assignment.
                    adapter = new FriendPickerAdapter(
                                    friends
                                    , selections);
                    choices.setAdapter(adapter);

                } catch (IOException e) {
                    Log.e("VelteVo", "IO Error parsing locations json");
                }
            }

            @Override
            public void onFailure(Throwable t, String response) {
                showProgressBar(false);
            }
        };
        VelteVoAPI.sharedAPI().getAllFriends(getApplicationContext(), handler);

    }

}
