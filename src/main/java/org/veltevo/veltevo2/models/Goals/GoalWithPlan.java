/*
 * Shows one goal that has a plan as a scrolling list. Header rows sit above the activity stream:
 * the goal header, an optional invite card, a tab strip, and then either the plan list (tab 0) or
 * the teammates panel plus a comment entry (tab 1). Choosing a tab rebuilds the header rows and
 * calls refresh(). refresh() sends one batched request whose four responses fill the stream,
 * header, teammates and plan, in that order. Stream items are only filled on tab 1, and scrolling
 * to the bottom pages in more of them with the server's skip token. Clicks on header controls
 * either open routes through Router intents or call the parent's invite actions.
 */
package org.veltevo.veltevo2.models.Goals;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.adapters.GoalPlanActiveAdapter;
import org.veltevo.veltevo2.adapters.GoalPlanPreviewAdapter;
import org.veltevo.veltevo2.adapters.StreamAdapter;
import org.veltevo.veltevo2.adapters.TabAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.layouts.GoalParticipantInjector;
import org.veltevo.veltevo2.layouts.HeaderListView;
import org.veltevo.veltevo2.models.GoalHeaderModel;
import org.veltevo.veltevo2.models.GoalParticipantsModel;
import org.veltevo.veltevo2.models.GoalPlan;
import org.veltevo.veltevo2.models.GoalPlanActive;
import org.veltevo.veltevo2.models.GoalStreamModel;
import org.veltevo.veltevo2.models.StreamItemModel;
import org.veltevo.veltevo2.streamCache.StreamItemBase;
import org.veltevo.veltevo2.streamCache.StreamItemFactory;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.StreamUtil;

public class GoalWithPlan extends GoalView implements View.OnClickListener{

    /**
     * Holds first+visible from the last time the list bottom was reached, so one bottom position
     * starts paging only once; it is also reset to the stream size after each load.
     */
    private int lastItem = 0;
    /**
     * Replaced with a new instance on each tab setup and each stream refresh; loadMoreStream
     * compares against this instance to tell whether its response is stale.
     */
    private ArrayList<Object> streamItems;
    /**
     * Paging cursor from the last stream response; loadMoreStream sends it and stops appending
     * once the server returns the same token again.
     */
    private String skipToken;
    /**
     * 0 shows the plan list and 1 shows teammates plus the stream; setStream and setPlan each act
     * on only one of these values.
     */
    private int currentTab = 0;
    private boolean showInvite = false;
    /**
     * Ordered header rows given to every StreamAdapter; the order of this list is the order shown
     * above the stream.
     */
    private ArrayList<View> headers;

    /**
     * Built in code rather than inflated, and added to the list as a header row like the inflated
     * views below.
     */
    final private LinearLayout tabs;
    final private View planList;
    final private View header;
    final private View invites;
    final private View teammates;
    final private View comment;
    /**
     * Taken from the goal header response and sent as the event extra when opening the comment
     * screen.
     */
    private String groupingId;

    public GoalWithPlan(Context context) {
        this(context, null);
    }

    public GoalWithPlan(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.em_white));
        tabs = new LinearLayout(getContext());
        tabs.setOrientation(LinearLayout.HORIZONTAL);

        // AbsListView layout params are used because the strip is placed inside the list as a
        // header row.
        tabs.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        tabs.setPadding(0, 0, 0, 0);
        TabAdapter tabber = new TabAdapter(tabs,R.array.goal_detail_plan_tabs);
        tabber.setOnTabSelectedListener(new TabAdapter.OnTabSelected() {
            @Override
            public void onSelected(int i) {
                onTabSelected(i);
            }
        });
        LayoutInflater inflater = LayoutInflater.from(getContext());
        headers = new ArrayList<>();
        planList = inflater.inflate(R.layout.adapter_goal_plan,this,false);
        header = inflater.inflate(R.layout.adapter_goal_header,this,false);
        invites = inflater.inflate(R.layout.adapter_goal_invite,this,false);
        teammates = inflater.inflate(R.layout.adapter_goal_teammates,this,false);
        comment = inflater.inflate(R.layout.adapter_goal_comments,this,false);
        // The comment row reaches onClick, which routes it only if the row's id matches
        // R.id.comment.
        comment.setOnClickListener(this);
        this.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(final AbsListView view, int first, int visible, int total) {
                // Keeps the floating date header in step with the first visible row; the helper
                // returns the header state to keep for the next scroll event.
                headerDate = StreamUtil.handleOnScrollForDateHeader(GoalWithPlan.this, streamAdapter, streamViewParent, headerDate, first);

                // The bottom is reached when first+visible equals total, e.g. first=5, visible=6,
                // total=11 gives 11. It fires once per distinct value, and only when more than 9
                // stream items are loaded, so a short first page never pages.
                int mask = first + visible;
                if (mask == total && lastItem != mask) {
                    lastItem = mask;
                    if (streamItems.size() > 9) {
                        loadMoreStream();
                    }
                }
            }
        });
        // Builds the initial header rows for the plan tab; data arrives only once refresh() runs.
        setupForTab(0);
    }


    /**
     * Index 1 puts the invite card directly under the goal header, the same position setupForTab
     * gives it. The adapter is rebuilt so the list picks up the changed header rows.
     */
    @Override
    public void showInvites(boolean show) {
        if(show) {
            headers.add(1,invites);
            Button accept = (Button)invites.findViewById(R.id.accept);
            accept.setOnClickListener(this);
            View joinCheerSquad = invites.findViewById(R.id.btnJoinCheerSquad);
            joinCheerSquad.setOnClickListener(this);
            TextView decline = (TextView)invites.findViewById(R.id.decline);
            decline.setOnClickListener(this);
        } else {
            headers.remove(invites);
        }
        showInvite = show;
        invites.setVisibility(showInvite ? View.VISIBLE : View.GONE);
        setAdapter(new StreamAdapter(streamItems, headers));
    }

    @Override
    public void refresh() {
        // Without a parent there is no progress bar to drive and no activity for the adapters, so
        // nothing is fetched.
        if(parent != null){
            parent.showProgressBar(true);
            // The four calls between beginBatch and endBatch are sent together, and the responses
            // array follows the order of the calls: 0 stream, 1 header, 2 participants, 3 plan
            // steps.
            VelteVoAPI.sharedAPI().beginBatch();
            VelteVoAPI.sharedAPI().getInitChallengeStream(getContext(), eventId, "false", null, null);
            VelteVoAPI.sharedAPI().getChallengeEventsByModule(getContext(), "false", "goals/goalheader", eventId, null);
            VelteVoAPI.sharedAPI().getChallengeEventsByModule(getContext(), "false", "goals/goalparticipants", eventId, null);
            VelteVoAPI.sharedAPI().getChallengeEventsByModule(getContext(), "false", "goals/goalplansteps", eventId, null);
            VelteVoAPI.sharedAPI().endBatch(getContext(), new VelteVoAPI.BatchRequestHandler() {
                @Override
                public void onSuccess(String[] responses) {
                    try {
                        ObjectMapper map = new ObjectMapper();
                        GoalStreamModel stream = map.readValue(responses[0], GoalStreamModel.class);
                        setStream(stream);
                        GoalHeaderModel ghm = map.readValue(responses[1], GoalHeaderModel.class);
                        setHeader(ghm);
                        GoalParticipantsModel parties = map.readValue(responses[2], GoalParticipantsModel.class);
                        setTeammates(parties);
                        GoalPlanActive plan = map.readValue(responses[3], GoalPlanActive.class);
                        // A user who is not an active participant sees the plan in preview form,
                        // without interactive steps.
                        setPlan(plan, !ghm.getGoalHeader().IsActiveParticipant);
                    } catch (IOException e) {
                        // A parse failure stops the remaining models from being applied; those
                        // before it stay applied, and the progress bar is still hidden below.
                        Log.e("GoalWithPlan", "Could not parse goal batch response", e);
                    }
                    parent.showProgressBar(false);
                }

                @Override
                public void onFailure(Throwable t, String response) {
                    parent.showProgressBar(false);
                }
            });
        }
    }

    /**
     * Starts with a new stream list and new header rows, so a tab switch drops the old stream
     * until the next refresh. For tab 1 without invites the rows are header, tabs, teammates,
     * comment. A position other than 0 or 1 leaves only the header and tab rows.
     */
    private void setupForTab(int pos){
        streamItems = new ArrayList<>();
        headers = new ArrayList<>();
        headers.add(header);
        if(showInvite){
            headers.add(invites);
        }
        headers.add(tabs);
        switch(pos){
            case 0:
                headers.add(planList);
                break;
            case 1:
                headers.add(teammates);
                headers.add(comment);
                break;
        }
        // Must be set before refresh(), because setStream and setPlan check it to decide whether
        // to apply their data.
        currentTab = pos;
        streamAdapter = new StreamAdapter(streamItems,headers);
        setAdapter(streamAdapter);
    }

    /**
     * Each tab change rebuilds the rows and refetches all four batch parts, not just the part for
     * that tab.
     */
    @Override
    public void onTabSelected(int pos) {
        setupForTab(pos);
        refresh();
    }

    private void setHeader(GoalHeaderModel hModel){
        // A null model leaves the header as it was. A null title also leaves the earlier text in
        // place.
        if(hModel != null) {
            groupingId = hModel.getGoalHeader().GroupingId;
            ImageView headerImg = (ImageView) header.findViewById(R.id.goal_img);
            DrawingUtils.setImageUrl(headerImg, hModel.getGoalHeader().PictureUrl);
            ImageView backArrow = (ImageView) header.findViewById(R.id.goal_back);
            backArrow.setOnClickListener(this);
            ImageView options = (ImageView) header.findViewById(R.id.goal_options);
            options.setOnClickListener(this);

            TextView title = (TextView) header.findViewById(R.id.goal_title);
            if(hModel.getGoalHeader().Title != null){
                title.setText(hModel.getGoalHeader().Title);
            }

            if(hModel.getGoalHeader().Author != null){
                GoalHeaderModel.Author author = hModel.getGoalHeader().Author;
                View authorCont = header.findViewById(R.id.author);
                // The author block is only made visible here and is never hidden again when a
                // later header has no author.
                authorCont.setVisibility(VISIBLE);
                CircleImage authorImg = (CircleImage)authorCont.findViewById(R.id.author_icon);
                authorImg.setImageUrl(author.AvatarLink, R.drawable.unknown_avatar);
                TextView authorName = (TextView)authorCont.findViewById(R.id.author_name);
                authorName.setText(author.Name);
            }
        }
    }

    private void setTeammates(GoalParticipantsModel parties){
        TextView title = (TextView)teammates.findViewById(R.id.goal_teammates_title);
		LinearLayout teamContainer = (LinearLayout)teammates.findViewById(R.id.goal_teammates_container);
        Button inviteTeam = (Button)teammates.findViewById(R.id.goal_invite_teammates);
        inviteTeam.setOnClickListener(this);
        LinearLayout leaderboardButton = (LinearLayout)teammates.findViewById(R.id.goal_teammates_leaderboard);
        leaderboardButton.setOnClickListener(this);
        // getTitle() must not be null, or the uppercase call throws.
        title.setText(parties.getTitle().toUpperCase());
        GoalParticipantsModel.LatestUpdates[] update = parties.getLatestUpdates();
        if (update != null && parent != null) {
			// The injector is given the total count, the activity, the container and the updates;
			// the constructed object is not kept.
			GoalParticipantInjector goi = new GoalParticipantInjector(parties.getTotalParticipants(),parent.getActivity(),false,teamContainer, update);
            // Exactly one update passes the invite button true and the leaderboard false; any
            // other count swaps both flags.
            if(update.length == 1){
                DrawingUtils.show(inviteTeam, true);
                DrawingUtils.hide(leaderboardButton, false);
            } else {
                DrawingUtils.show(inviteTeam, false);
                DrawingUtils.hide(leaderboardButton, true);
            }
        }
        // In cheer-squad or invite mode the invite button is removed afterwards, whatever the
        // update count set above.
        if(isCheerSquad || showInvite){
            inviteTeam.setVisibility(View.GONE);
        }

    }

    private void setPlan(GoalPlanActive plan, boolean isPreview){
        // The plan list is a header row only on tab 0, so plan data that arrives on the other tab
        // is dropped.
        if(currentTab == 0) {
            HeaderListView pList = (HeaderListView) planList;
            // The preview adapter needs only resources. The active adapter takes the parent, so it
            // is skipped when there is no parent.
            if (showInvite || isCheerSquad || isPreview) { // from the invite screen or preview we don't want check boxes etc...
                pList.setAdapter(new GoalPlanPreviewAdapter(getResources(), plan.ViewModels.goalplansteps));
            } else {
                if(parent != null){
                    pList.setAdapter(new GoalPlanActiveAdapter(parent, getContext(), plan.ViewModels.goalplansteps));
                }

            }
        // Rebuilding the outer adapter makes the list lay out the plan header row again with its
        // new content.
        setAdapter(new StreamAdapter(streamItems,headers));
        }
    }

    @Override
    public void onClick(View v){
        Intent intent = null;
        switch(v.getId()){
            case R.id.goal_back:
                // The back arrow acts like the system back key on the hosting activity.
                if(parent.getActivity() != null){
                    parent.getActivity().onBackPressed();
                }
                break;
            case R.id.goal_options:
                intent = Router.getIntentForRoute("/goal_settings");
                intent.putExtra("eventId",eventId);
                // Inviting is offered in settings only when the user is neither in the cheer squad
                // nor viewing an invite.
                intent.putExtra("can_invite",isCheerSquad || showInvite ? false : true);
                break;
            case R.id.accept:
                parent.acceptInvite();
                break;
            case R.id.btnJoinCheerSquad:
                parent.joinCheerSquad();
                break;
            case R.id.decline:
                parent.declineInvite();
                break;
            case R.id.goal_teammates_leaderboard:
                intent = Router.getIntentForRoute("/goals_leaderboard");
                intent.putExtra("eventId", eventId);
                intent.putExtra("challenge_name", "false");
                break;
            case R.id.goal_invite_teammates:
                intent = Router.getIntentForRoute("/goalinvites");
                intent.putExtra("eventId",eventId);
                break;
            case R.id.comment:
                intent = Router.getIntentForRoute("/statusUpdates/add");
                intent.putExtra("goal",true);
                intent.putExtra("/event",groupingId);
                break;
        }
        if(intent != null) {
            // The view's context may not be an Activity, and Android needs the new-task flag to
            // start an activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * Only tab 1 shows the stream. Its skip token is saved even when the response has no items,
     * but the list and adapter are replaced only when items exist.
     */
    private void setStream(GoalStreamModel streamData) {
        if (currentTab == 1) {
            streamItems = new ArrayList<>();
            GoalStreamModel.ActivityStreamParent ste = streamData.ViewModels.activitystream;
            if (ste != null) {
                GoalStreamModel.ActivityStreamChild asc = ste.ActivityStream;
                if (asc != null) {
                    skipToken = asc.SkipToken;
                    if (asc.StreamItems != null) {
                        StreamItemModel steI[] = asc.StreamItems;
                        for (StreamItemModel m : steI) {
                            StreamItemBase sib = StreamItemFactory.createStreamItem(m);
                            streamItems.add(sib);
                        }
                        // Starts the bottom-reached guard at the loaded count; each scroll that
                        // reaches a different end total can then page again.
                        lastItem = streamItems.size();
                        streamAdapter = new StreamAdapter(streamItems, headers);
                        setAdapter(streamAdapter);
                    }
                }
            }
		}
    }

    @Override
    public void loadMoreStream(){
        // Keeps the list instance from request time; if a tab switch or refresh replaces
        // streamItems before the reply arrives, the reply is discarded.
        final ArrayList<Object> requestItems = streamItems;
        VelteVoAPI.sharedAPI().getInitChallengeStream(getContext(), eventId, "false", skipToken, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper map = new ObjectMapper();
                    GoalStreamModel streamData = map.readValue(response, GoalStreamModel.class);

                    //to handle continuous "load more" call when end not reached.
                    {
                        GoalStreamModel.ActivityStreamParent ste = streamData.ViewModels.activitystream;
                        GoalStreamModel.ActivityStreamChild asc = ste.ActivityStream;
                        // Items are appended only while the list is still current, a token is
                        // held, and the server returned a new token. A repeated token means the
                        // end was reached, which stops endless load-more calls.
                        if(requestItems == streamItems && skipToken != null && !skipToken.equals(asc.SkipToken)){
                            skipToken = asc.SkipToken;
                            if (asc.StreamItems != null) {
                                StreamItemModel steI[] = asc.StreamItems;
                                for (StreamItemModel m : steI) {
                                    StreamItemBase sib = StreamItemFactory.createStreamItem(m);
                                    streamItems.add(sib);
                                }
                                streamAdapter = new StreamAdapter(streamItems, headers);
                                setAdapter(streamAdapter);
                                // Jumps back to the last row seen before paging, e.g. lastItem 10
                                // selects position 9, and then records the new size, e.g. 20, as
                                // the guard.
                                setSelection(lastItem == -1 ? 0 : lastItem - 1);
                                lastItem = streamItems.size();
                            }
                        }
                    }
                } catch (IOException e) {
                }

            }
            @Override
            public void onFailure(Throwable e, String response) {
            }
        });
    }

    @Override
    public void logActivity(GoalPlan.Step step){

        if(step != null) {
            // Type 2 steps are also reported to the server as a step update before the
            // add-activity screen opens; that call's result does not affect the steps below.
            if(step.Type == 2) {
                VelteVoAPI.sharedAPI().setGoalPlanStep(getContext(), step.GoalPlanStepId, "21", false, new EMAPIResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                    }

                    @Override
                    public void onFailure(Throwable t, String s) {
                        super.onFailure(t, s);
                    }
                });
            }
            // Prefills the add-activity screen from the step's default activity, which must not be
            // null here.
            Intent addIntent = Router.getIntentForRoute("/activities/add");
            addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            addIntent.putExtra("goal_activity", true);
            addIntent.putExtra("goal_plan_id", step.GoalPlanStepId);
            addIntent.putExtra("suggested_step_id", step.DefaultActivity.SuggestedPlanStepId);
            addIntent.putExtra("goal_activity_type", step.DefaultActivity.ActivityTypeId);
            addIntent.putExtra("goal_activity_name", step.DefaultActivity.ActivityTypeVerbPast);

            // Distance and duration are sent only when present, and steps only when non-zero;
            // steps go as a string, not a number.
            if(step.DefaultActivity.TotalDistance != null) {
                addIntent.putExtra("goal_distance", step.DefaultActivity.TotalDistance);
            }
            if(step.DefaultActivity.TotalDuration != null) {
                addIntent.putExtra("goal_duration", step.DefaultActivity.TotalDuration);
            }
            if(step.DefaultActivity.TotalSteps != 0) {
                addIntent.putExtra("goal_steps", step.DefaultActivity.TotalSteps + "");
            }
            getContext().startActivity(addIntent);
        }

    }

}
