/*
 * Shows a challenge event's goal leaderboard: the top three entrants as podium avatars and all
 * records in a list. It reads the event id and challenge name from the hosting intent and requests
 * the leaderboard module with them. The parsed model is then bound to the title, subtitle, list
 * and podium, and the podium animations start. If the event id is missing, it asks the base
 * fragment to go back.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.adapters.GoalLeaderboardAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.GoalLeaderboardModel;
import org.veltevo.veltevo2.util.NavigationHelper;

public class GoalLeaderboardFragment extends BaseFragment {
    private String eventId;
    /**
     * The "challenge_name" extra, sent as the first argument of the module request.
     */
    private String streamType;
    private View root;
    /**
     * Podium avatar views, looked up only after a successful response; null before that.
     */
    private CircleImage leader;
    private CircleImage second;
    private CircleImage third;
    /**
     * Both record arrays come from the same parsed leaderboard and go to the list adapter
     * together; topRecords also fills the podium.
     */
    private GoalLeaderboardModel.Record[] records;
    private GoalLeaderboardModel.Record[] topRecords;
    private GoalLeaderboardModel leaderboard;

    private void obtainArgs() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            this.eventId = intent.getStringExtra("eventId");
            this.streamType = intent.getStringExtra("challenge_name");
        }
        if (this.eventId == null) {
            validOnBackPressed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        validShowActionBar(false);
        root = inflater.inflate(R.layout.fragment_goal_leaderboard, container, false);
        // Runs before the request so that eventId and streamType are set.
        obtainArgs();
        showProgress(true);
        VelteVoAPI.sharedAPI().getChallengeEventsByModule(getContext(), streamType, "goals/goalleaderboard", this.eventId, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    leaderboard = mapper.readValue(response, GoalLeaderboardModel.class);
                    records = leaderboard.getGoalLeaderboard().getRecords();
                    topRecords = leaderboard.getGoalLeaderboard().getTopRecords();

                    // The action bar can be null, so the title is set only when one exists.
                    if(getActivity().getActionBar() != null){
                        getActivity().getActionBar().setTitle(leaderboard.getGoalLeaderboard().Title);
                    }

                    TextView subtitle = (TextView) root.findViewById(R.id.leaderboard_subtitle);
                    // A null description throws NullPointerException, which is caught below along
                    // with parse errors.
                    subtitle.setText(leaderboard.getGoalLeaderboard().getDescription().toUpperCase());

                    leader = (CircleImage) root.findViewById(R.id.lLeader);
                    second = (CircleImage) root.findViewById(R.id.lSecond);
                    third = (CircleImage) root.findViewById(R.id.lThird);

                    ListView lList = (ListView) root.findViewById(R.id.leaderboard_list);
                    // The cast requires the host to be a BaseActivity.
                    lList.setAdapter(new GoalLeaderboardAdapter(leaderboard, (BaseActivity) getActivity(), records, topRecords));

                    setLeaders(topRecords);
                    animate(root);

                } catch (IOException|NullPointerException tIOE) {
                    // Parse errors and any null in the model end up here: the error is logged, and
                    // a short toast appears if the fragment is still attached. Views bound before
                    // the failure keep their content.
                    Log.e("GoalLeaderboardFragment", "Could not read goal leaderboard", tIOE);
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Could not load the leaderboard", Toast.LENGTH_SHORT).show();
                    }
                }
                showProgress(false);
            }

            @Override
            public void onFailure(final Throwable tError, String response) {
                showProgress(false);
            }
        });
        return root;
    }

    /**
     * Fills the podium slots in rank order, each only if that rank exists. With two records, the
     * third avatar keeps its default image and gets no profile link.
     */
    private void setLeaders(GoalLeaderboardModel.Record... ents) {
        if (ents.length > 0) {
            leader.setImageUrl(ents[0].Avatar, R.drawable.unknown_avatar);
            NavigationHelper.viewUserProfile(leader, ents[0].ObjectId);
        }

        if (ents.length > 1) {
            second.setImageUrl(ents[1].Avatar, R.drawable.unknown_avatar);
            NavigationHelper.viewUserProfile(second, ents[1].ObjectId);
        }

        if (ents.length > 2) {
            third.setImageUrl(ents[2].Avatar, R.drawable.unknown_avatar);
            NavigationHelper.viewUserProfile(third, ents[2].ObjectId);
        }
    }

    /**
     * One bubble-pop animation is shared by all three avatars, and each label gets its own
     * slide-up. The holder is made visible so that the animated views can be seen.
     */
    private void animate(View root) {
        Animation bubblePop = AnimationUtils.loadAnimation(getActivity(), R.anim.bubble_pop);
        leader.setAnimation(bubblePop);
        second.setAnimation(bubblePop);
        third.setAnimation(bubblePop);

        Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        Animation slideUp2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_two);
        Animation slideUp3 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_three);

        root.findViewById(R.id.third_label).setAnimation(slideUp3);
        root.findViewById(R.id.second_label).setAnimation(slideUp2);
        root.findViewById(R.id.leader_label).setAnimation(slideUp);

        root.findViewById(R.id.leaders_holder).setVisibility(View.VISIBLE);

        bubblePop.start();
        slideUp.start();
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }
}
