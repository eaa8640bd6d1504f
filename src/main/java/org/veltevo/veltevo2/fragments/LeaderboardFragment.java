/*
 * Shows a leaderboard whose filters live in the lBoardPrefs shared preferences.
 * handleSharedPreferences seeds defaults, loads the filter fields and requests data.
 * pullLeaderboardData converts the fields through Constants.LeaderboardType, calls
 * refreshLeaderboardV2 and hands the parsed model to the LeaderboardView. While visible, the
 * fragment listens for preference changes, updating the fields and logging a tracking event; the
 * next fetch happens when it resumes or is shown again. onResume also asks whether Movetastic
 * exists, and the menu passes that flag to the filter screen.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.Constants;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.LeaderboardView;
import org.veltevo.veltevo2.models.LeaderboardModel;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Taken from the inflater in onCreateView and used for every leaderboard request.
     */
    private Context context;
    private LeaderboardView leaderboardView;
    private String agg;
    private String group;
    private String duration;
    private String type;
    private SharedPreferences prefs;
    /**
     * Stays false until the getHasMovetastic reply arrives; it is passed to the filter screen as
     * HAS_MOVETASTIC.
     */
    private boolean hasMovetastic = false;

    @Override
    public void onResume() {
        super.onResume();
        final LeaderboardFragment me = this;

        // optBoolean yields false when Exists is missing; a JSON parse error leaves the previous
        // value in place.
        VelteVoAPI.sharedAPI().getHasMovetastic(getActivity(), new EMAPIResponseHandler(){
            @Override
            public void onSuccess(String content){
                super.onSuccess(content);
                try {
                    JSONObject json = new JSONObject(content);
                    me.hasMovetastic = json.optBoolean("Exists");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
        pullLeaderboardData();
    }

    @Override
    public void onHiddenChanged (boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if(!hidden) pullLeaderboardData();

        // isHidden matches the hidden argument here, so the preference listener is registered only
        // while the fragment is shown.
        if(prefs != null && isHidden())
        {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }else if(prefs != null && !isHidden()) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        setHasOptionsMenu(true);

        View v;
        showProgress(true);
        // The LeaderboardView is inflated but not returned; it is linked to the list through
        // setParentList, and the list becomes the fragment's view.
        leaderboardView = (LeaderboardView) inflater.inflate(R.layout.fragment_leaderboard, container, false);
        ListView listView = (ListView) inflater.inflate(R.layout.leaderboard_list_layout, container, false);
        leaderboardView.setParentList(listView);
        v = listView;
        handleSharedPreferences();
        return v;
    }

    /**
     * Must run before any fetch, since it sets the prefs field that onHiddenChanged checks and the
     * filter fields that pullLeaderboardData sends.
     */
    private void handleSharedPreferences(){

        prefs = getActivity().getSharedPreferences("lBoardPrefs", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);


        group = "Person";


        // Initialize prefs if they don't exist
        if(prefs.getString("lBoardAgro", "").equals("")){
            // An empty lBoardAgro is taken as first use, so the three filter keys are written with
            // defaults; lBoardGroup is not seeded.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("lBoardAgro", "Points");
            editor.putString("lBoardDuration", "30");
            editor.putString("lBoardType", "Followers");
            editor.commit();
        }

        agg = prefs.getString("lBoardAgro", "Points");
        duration = prefs.getString("lBoardDuration", "30");
        type = prefs.getString("lBoardType", "Followers");
        // An unset group reads as the empty string here, whereas onSharedPreferenceChanged uses
        // Person as its default.
        group = prefs.getString("lBoardGroup", "");

        pullLeaderboardData();
    }

    /**
     * Pulls new leaderboard data and hands it to the leaderboard view
     */
    synchronized private void pullLeaderboardData() {
        // synchronized covers only issuing the request; the callbacks run later. On a parse error
        // the view keeps its old data, while a failed request passes it a null model.
        showProgress(true);
        // Each filter string goes through its own Constants.LeaderboardType converter before being
        // sent.
        VelteVoAPI.sharedAPI().refreshLeaderboardV2(context,
                Constants.LeaderboardType.convertType(this.type),
                Constants.LeaderboardType.convertDuration(this.duration),
                Constants.LeaderboardType.convertGroup(this.group),
                Constants.LeaderboardType.convertAgg(this.agg), new EMAPIResponseHandler(){
                    @Override
                    public void onSuccess(String content) {

                        LeaderboardModel leaders = null;
                        try{
                            ObjectMapper mapper = new ObjectMapper();
                            leaders = mapper.readValue(content, LeaderboardModel.class);

                            // The raw, unconverted filter strings are passed along with the model.
                            leaderboardView.setLeaderboardData(leaders, agg, type, duration, group);
                        }catch(IOException e){
                            if(e.getMessage() != null) Log.e("VelteVo", e.getMessage());
                        }

                        showProgress(false);
                    }

                    @Override
                    public void onFailure(Throwable error, String errorScalar){
                        showProgress(false);
                        leaderboardView.setLeaderboardData(null, agg, type, duration, group);
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops items already in the menu, so only the filter menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.fragment_leaderboard_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.show_leaderboard_filter:
                Intent intent = Router.getIntentForRoute("/leaderboard_filter");
                intent.putExtra("HAS_MOVETASTIC", this.hasMovetastic);
                getActivity().startActivity(intent);
                break;
            default:break;

        }

        // Reached for every item, including the filter item, so the superclass result is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the fields but does not fetch; new filters take effect at the next onResume or when
     * the fragment is shown again.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String s) {

        agg = prefs.getString("lBoardAgro", "Points");
        group = prefs.getString("lBoardGroup", "Person");
        duration = prefs.getString("lBoardDuration", "30");
        type = prefs.getString("lBoardType", "Followers");

        try {
            JSONObject obj = new JSONObject();

            // The tracking event records period, type and group; the aggregation is left out.
            obj.put("Period", this.duration);
            obj.put("Type", this.type);
            obj.put("Who", this.group);

            // Tracking is sent only when the host activity is a BaseActivity.
            if (this.getActivity() instanceof BaseActivity)
                ((BaseActivity) this.getActivity()).mixpanelTrack("view-leaderboard", obj);


        } catch (JSONException j) {
            Log.e("VelteVo", j.toString());
        }
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }
}
