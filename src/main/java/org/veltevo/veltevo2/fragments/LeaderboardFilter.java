/*
 * Lets the user choose leaderboard filters from four header lists (who, what, when and challenge),
 * each backed by its own adapter. onCreateView reads the saved choices from the lBoardPrefs
 * preferences and preselects them. Each item click updates the matching field, and savePrefs
 * writes all choices back, where LeaderboardFragment picks them up through its preference
 * listener. The challenge list and a Movetastic entry in the when list appear only when the who
 * choice is Employer and the launching intent's HAS_MOVETASTIC extra is true.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.veltevo.veltevo2.Constants;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.LeaderboardFilterAdapter;
import org.veltevo.veltevo2.layouts.HeaderListView;

public class LeaderboardFilter extends BaseFragment implements HeaderListView.OnItemClickListener {

    private HeaderListView what;
    private HeaderListView who;
    private HeaderListView when;
    private HeaderListView challenge;
    private LeaderboardFilterAdapter whatAdapt;
    private LeaderboardFilterAdapter whoAdapt;
    private LeaderboardFilterAdapter whenAdapt;
    private LeaderboardFilterAdapter challengeAdapt;
    /**
     * Current choice for each list; savePrefs writes every one of them on each click, not only the
     * one that changed.
     */
    private String groupPref;
    private String whenPref;
    private String whatPref;
    private String whoPref;
    private boolean hasMovetastic = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_leaderboard_filter, container, false);

        who = (HeaderListView)root.findViewById(R.id.who);
        ((TextView) who.getHeader()).setText("WHO");
        who.getHeader().setBackgroundColor(getResources().getColor(R.color.em_verify_bk));
        whoAdapt = new LeaderboardFilterAdapter(Constants.filteredWho);
        who.setAdapter(whoAdapt);
        who.setOnItemClickListener(this);

        what = (HeaderListView)root.findViewById(R.id.what);
        ((TextView) what.getHeader()).setText("WHAT");
        what.getHeader().setBackgroundColor(getResources().getColor(R.color.em_verify_bk));
        whatAdapt = new LeaderboardFilterAdapter(Constants.filteredWhat);
        what.setAdapter(whatAdapt);
        what.setOnItemClickListener(this);

        when = (HeaderListView)root.findViewById(R.id.when);
        ((TextView) when.getHeader()).setText("WHEN");
        when.getHeader().setBackgroundColor(getResources().getColor(R.color.em_verify_bk));
        whenAdapt = new LeaderboardFilterAdapter(Constants.filteredWhen);
        when.setAdapter(whenAdapt);
        when.setOnItemClickListener(this);

        // This is the same preference file, with the same keys, that LeaderboardFragment reads.
        SharedPreferences prefs = getContext().getSharedPreferences("lBoardPrefs", Context.MODE_PRIVATE);

        challenge = (HeaderListView)root.findViewById(R.id.challenge);
        ((TextView) challenge.getHeader()).setText("CHALLENGE");
        challenge.getHeader().setBackgroundColor(getResources().getColor(R.color.em_verify_bk));
        challengeAdapt = new LeaderboardFilterAdapter(new String[]{"Individual", "Team"});
        challenge.setAdapter(challengeAdapt);
        // Defaults to Individual here, but showMovetastic below may read it again with a Team
        // default.
        this.groupPref = prefs.getString("lBoardGroup", "Individual");
        challengeAdapt.setPreSelected(groupPref);
        challenge.setOnItemClickListener(this);

        // Set by LeaderboardFragment from its last Movetastic lookup; false when the extra is
        // absent.
        hasMovetastic = getActivity().getIntent().getBooleanExtra("HAS_MOVETASTIC", false);

        whatPref = prefs.getString("lBoardAgro", "Points");
        whenPref = prefs.getString("lBoardDuration", "30");
        whoPref = prefs.getString("lBoardType", "Followers");

        // Must run before whenAdapt is preselected. When shown, it adds the Movetastic item so a
        // saved Movetastic duration can be preselected; when hidden, it replaces whenPref with
        // whatever RemoveItem returns.
        showMovetastic(whoPref.equals("Employer") && hasMovetastic);

        // Changes only the preselection; the stored value stays CollegeClass until a click makes
        // savePrefs write Followers. It runs after the Employer check, so it cannot affect that
        // check.
        if(whoPref.equals("CollegeClass")) whoPref = "Followers";

        whoAdapt.setPreSelected(whoPref);
        whenAdapt.setPreSelected(whenPref);
        whatAdapt.setPreSelected(whatPref);

        return root;
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }

    @Override
    public void onHeaderClicked(HeaderListView parent) {
    }

    /**
     * Lists are matched by reference. selectItem returns the chosen value, which becomes that
     * list's preference, and a change to who re-evaluates Movetastic visibility.
     */
    @Override
    public void onItemClicked(HeaderListView parent, View child, int pos)
    {
        if(parent == who){
            whoPref = whoAdapt.selectItem(pos);
            showMovetastic(whoPref.equals("Employer") && hasMovetastic);
        }else if(parent == what){
            whatPref = whatAdapt.selectItem(pos);
        }else if(parent == when){
            whenPref = whenAdapt.selectItem(pos);
        }else if(parent == challenge){
            groupPref = challengeAdapt.selectItem(pos);
        }

        savePrefs();
    }

    /**
     * Hiding resets groupPref to Individual, so the next save stores Individual whatever was saved
     * before.
     */
    private void showMovetastic(boolean show)
    {
        if(show){
            challenge.setVisibility(View.VISIBLE);
            whenAdapt.AddItem("Movetastic");
            // Reads the saved group again, defaulting to Team when none is stored.
            groupPref = getContext().getSharedPreferences("lBoardPrefs", Context.MODE_PRIVATE).getString("lBoardGroup", "Team");
            challengeAdapt.setPreSelected(groupPref);
        }else{
            challenge.setVisibility(View.GONE);
            whenPref = whenAdapt.RemoveItem("Movetastic");

            groupPref = "Individual";
        }
    }

    /**
     * commit writes synchronously, and registered listeners such as LeaderboardFragment are
     * notified. lBoardGroup is left as stored when groupPref is null.
     */
    private void savePrefs()
    {
        SharedPreferences prefs = getContext().getSharedPreferences("lBoardPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("lBoardAgro", whatPref);
        edit.putString("lBoardType", whoPref);
        edit.putString("lBoardDuration", whenPref);

        if(groupPref != null){
            edit.putString("lBoardGroup", groupPref);
        }

        edit.commit();
    }
}
