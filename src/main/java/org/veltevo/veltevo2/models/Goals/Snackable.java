/*
 * Shows one goal's detail screen as a scrolling list in which a fixed set of header views (goal
 * header, tab row, teammates, comment box, and optionally an invite bar) sits above a paged
 * activity stream, all handed to a StreamAdapter. refresh sends four API requests as one batch and
 * fills the stream, the header, the teammates block and the participant count on the second tab
 * from the replies. The scroll listener asks for the next page with the saved skip token when the
 * list end is reached. A tab switch swaps the stream type, clears the stream and refreshes. Clicks
 * either open other screens through Router intents or call actions on the inherited parent.
 */
package org.veltevo.veltevo2.models.Goals;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.adapters.StreamAdapter;
import org.veltevo.veltevo2.adapters.TabAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.layouts.GoalParticipantInjector;
import org.veltevo.veltevo2.models.GoalHeaderModel;
import org.veltevo.veltevo2.models.GoalParticipantsModel;
import org.veltevo.veltevo2.models.GoalPlan;
import org.veltevo.veltevo2.models.GoalStreamModel;
import org.veltevo.veltevo2.models.StreamItemModel;
import org.veltevo.veltevo2.streamCache.StreamItemBase;
import org.veltevo.veltevo2.streamCache.StreamItemFactory;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.StreamUtil;
import org.veltevo.veltevo2.util.StringUtil;

public class Snackable extends GoalView implements View.OnClickListener {
    /**
     * Replaced with a new list by setupForTab and setStream; loadMoreStream compares list identity
     * to notice that replacement.
     */
    private ArrayList<Object> streamItems;
    /**
     * Passed to the API as a string; tab 0 sets "false" and tab 1 sets "true".
     */
    private String streamType;
    /**
     * Paging token from the latest stream reply; loadMoreStream only appends when it is non-null
     * and the reply brings a different one.
     */
    private String skipToken;
    private String groupingId;
    /**
     * End position already handled by the scroll listener, so one list end triggers at most one
     * page request.
     */
    private int lastItem;
    private GoalHeaderModel ghm;
    /**
     * Set by showInvites; setTeammates and onClick read it to hide the invite button and to send
     * can_invite as false.
     */
    private boolean showInvite;

    private final LinearLayout tabs;
    /**
     * Order here is the order shown above the stream; showInvites inserts and removes the invite
     * view in this list.
     */
    private final ArrayList<View> headers;
    private final View header, invites, teammates, comment;

    public Snackable(Context context, AttributeSet attrs){
        super(context, attrs);

        streamType = "false";
        lastItem = 0;
        showInvite = false;

        tabs = new LinearLayout(getContext());
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        // AbsListView params because the tab row is given to the adapter as a list header, not
        // added to a plain layout.
        tabs.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        int dp = DrawingUtils.dpToPx(getContext(),10);
        tabs.setPadding(dp,0,dp,0);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        headers = new ArrayList<>();

        // Inflated without attaching, since the adapter places these views as rows instead of this
        // view owning them as children.
        header = inflater.inflate(R.layout.adapter_goal_header, this, false);
        invites = inflater.inflate(R.layout.adapter_goal_invite, this, false);
        teammates = inflater.inflate(R.layout.adapter_goal_teammates, this, false);
        comment = inflater.inflate(R.layout.adapter_goal_comments, this, false);

        comment.setOnClickListener(this);

        // Order is header, tabs, teammates, comment; an invite bar shown later goes in at index 1,
        // between header and tabs.
        headers.add(header);
        headers.add(tabs);
        headers.add(teammates);
        headers.add(comment);

        // The tab labels come from the string array; the label of the second child is later
        // overwritten with the participant count.
        TabAdapter tabber = new TabAdapter(tabs, R.array.goal_detail_tabs);
        tabber.setOnTabSelectedListener(new TabAdapter.OnTabSelected() {
            @Override public void onSelected(int position) {
                Snackable.this.onTabSelected(position);
            }
        });

        this.setOnScrollListener(new OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                headerDate = StreamUtil.handleOnScrollForDateHeader(Snackable.this, streamAdapter, streamViewParent, headerDate, firstVisibleItem);

                // Example: firstVisibleItem 8 and visibleItemCount 5 give 13; with totalItemCount
                // 13 the end is visible, and storing 13 in lastItem stops later callbacks at the
                // same position from asking again.
                int currentLast = firstVisibleItem+visibleItemCount;
                if (currentLast == totalItemCount && lastItem != currentLast) {
                    lastItem = currentLast;

                    // With nine or fewer stream items loaded, no further page is requested.
                    if (streamItems.size() > 9) {
                        loadMoreStream();
                    }
                }
            }
        });

        // Builds an empty adapter so the header rows show before any data; no request is made
        // here.
        setupForTab(0);
    }

    public Snackable(Context context) {
        this(context, null);
    }

    @Override
    public void showInvites(boolean show) {
        if (show) {
            //insert the view and add the handler
            headers.add(1, invites);

            Button accept = (Button) invites.findViewById(R.id.accept);
            accept.setOnClickListener(this);

            invites.findViewById(R.id.btnJoinCheerSquad).setOnClickListener(this);

            TextView decline = (TextView) invites.findViewById(R.id.decline);
            decline.setOnClickListener(this);
        } else {
            headers.remove(invites);
        }

        showInvite = show;
        invites.setVisibility(show? VISIBLE : GONE);

        // A new adapter is set so the list picks up the changed header list.
        setAdapter(new StreamAdapter(streamItems, headers));
    }

    @Override
    public void refresh(){
        // Without a parent nothing is requested, since both the progress bar and the invite
        // actions go through it.
        if (parent != null) {
            parent.showProgressBar(true);
            // Replies arrive in call order: 0 stream, 1 goal header, 2 participants for the
            // current stream type, 3 participants with "true".
            VelteVoAPI.sharedAPI().beginBatch();
            VelteVoAPI.sharedAPI().getInitChallengeStream(this.getContext(),eventId,streamType,null,null);
            VelteVoAPI.sharedAPI().getChallengeEventsByModule(this.getContext(),streamType,"goals/goalheader", eventId, null);
            VelteVoAPI.sharedAPI().getChallengeEventsByModule(this.getContext(),streamType, "goals/goalparticipants", eventId, null);
            VelteVoAPI.sharedAPI().getChallengeEventsByModule(this.getContext(),"true", "goals/goalparticipants", eventId, null);
            VelteVoAPI.sharedAPI().endBatch(this.getContext(), new VelteVoAPI.BatchRequestHandler() {
                @Override
                public void onSuccess(String[] responses) {
                    try {
                        ObjectMapper map = new ObjectMapper();

                        // Each of the first three replies is applied only when present, so a
                        // missing one leaves that part of the screen as it was.
                        if (responses[0] != null) {
                            GoalStreamModel stream = map.readValue(responses[0], GoalStreamModel.class);
                            setStream(stream);
                        }

                        if (responses[1] != null) {
                            ghm = map.readValue(responses[1], GoalHeaderModel.class);
                            setHeader(ghm);
                        }

                        if(responses[2] != null){
                            GoalParticipantsModel parties = map.readValue(responses[2], GoalParticipantsModel.class);
                            setTeammates(parties);
                        }

                        // The fourth reply's total becomes the second tab's label, formatted with
                        // the default locale's grouping (1234 shows as "1,234" in a US locale) and
                        // with singular or plural text chosen from the count.
                        GoalParticipantsModel parties = map.readValue(responses[3],GoalParticipantsModel.class);

                        TextView allTab = (TextView)tabs.getChildAt(1);
                        String total = NumberFormat.getInstance().format(parties.getTotalParticipants());
                        StringUtil.pluralOrSingular(allTab,total,parties.getTotalParticipants(),R.string.singular_participants,R.string.plural_participants);
                    } catch (IOException e) { }
                    // Reached after a parse IOException too, which skips the remaining updates but
                    // still hides the progress bar.
                    parent.showProgressBar(false);
                }

                @Override
                public void onFailure(Throwable error, String response) {
                    parent.showProgressBar(false);
                }
            });
        }
    }

    private void setupForTab(int pos){
        // A new list means a page request still in flight sees a different list and drops its
        // reply.
        streamItems = new ArrayList<>();

        // Positions other than 0 and 1 keep the previous stream type.
        switch (pos) {
            case 0:
                streamType = "false";
                break;
            case 1:
                streamType = "true";
                break;
        }

        streamAdapter = new StreamAdapter(streamItems, headers);
        setAdapter(streamAdapter);
    }

    @Override
    public void onTabSelected(int pos){
        setupForTab(pos);
        // Clearing comes first so the old tab's items never show under the new tab.
        refresh();
    }

    private void setHeader(GoalHeaderModel hModel){
        if(hModel != null){
            // Kept for the comment click, which sends it as the "/event" extra.
            groupingId = hModel.getGoalHeader().GroupingId;
            ImageView header_image = (ImageView) header.findViewById(R.id.goal_img);
            DrawingUtils.setImageUrl(header_image, hModel.getGoalHeader().PictureUrl);

            ImageView header_back = (ImageView) header.findViewById(R.id.goal_back);
            header_back.setOnClickListener(this);

            ImageView header_option = (ImageView) header.findViewById(R.id.goal_options);
            header_option.setOnClickListener(this);

            TextView header_title = (TextView) header.findViewById(R.id.goal_title);
            // A null title leaves the layout's existing text in place.
            setTextNullCheck(header_title,hModel.getGoalHeader().Title);

            // The author row is only made visible here, never hidden again, so it stays up once
            // shown.
            if (hModel.getGoalHeader().Author != null) {
                GoalHeaderModel.Author author = hModel.getGoalHeader().Author;
                View authorCont = header.findViewById(R.id.author);
                authorCont.setVisibility(VISIBLE);

                CircleImage authorImg = (CircleImage) authorCont.findViewById(R.id.author_icon);
                authorImg.setImageUrl(author.AvatarLink, R.drawable.unknown_avatar);

                TextView authorName = (TextView) authorCont.findViewById(R.id.author_name);
                authorName.setText(author.Name);
            }
        }
    }

    private void setTeammates(GoalParticipantsModel parties){
        TextView title = (TextView) teammates.findViewById(R.id.goal_teammates_title);

        LinearLayout teamContainer = (LinearLayout) teammates.findViewById(R.id.goal_teammates_container);

        Button inviteTeam = (Button) teammates.findViewById(R.id.goal_invite_teammates);
        inviteTeam.setOnClickListener(this);

        LinearLayout leaderboardButton = (LinearLayout) teammates.findViewById(R.id.goal_teammates_leaderboard);
        leaderboardButton.setOnClickListener(this);

        // The title is shown in upper case.
        title.setText(parties.getTitle().toUpperCase());

        GoalParticipantsModel.LatestUpdates[] update = parties.getLatestUpdates();
        if(update != null && parent != null && parent.getActivity() != null) {
            new GoalParticipantInjector(parties.getTotalParticipants(), parent.getActivity(), false,
                                        teamContainer, update);

            // A single update and several updates pass opposite show/hide arguments for the invite
            // button and the leaderboard row.
            if (update.length == 1) {
                DrawingUtils.show(inviteTeam, true);
                DrawingUtils.hide(leaderboardButton, false);
            } else {
                DrawingUtils.show(inviteTeam, false);
                DrawingUtils.hide(leaderboardButton, true);
            }
        }
        // Being in the cheer squad or having an open invite hides the invite button whatever the
        // branch above chose.
        if (isCheerSquad || showInvite)
            inviteTeam.setVisibility(GONE);
    }

    private void setTextNullCheck(TextView v, String potentialNull){
        if(potentialNull != null){
            v.setText(potentialNull);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for back, accept, join and decline, which act directly; only the route cases
        // start an activity.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.comment:
                intent = Router.getIntentForRoute("/statusUpdates/add");
                intent.putExtra("goal",true);
                intent.putExtra("/event", groupingId);
                break;
            case R.id.goal_back:
                if(parent.getActivity() != null)
                    parent.getActivity().onBackPressed();
                break;
            case R.id.goal_options:
                intent = Router.getIntentForRoute("/goal_settings");
                intent.putExtra("eventId", eventId);
                boolean canInvite = true;
                // canInvite is always true, so can_invite is false exactly when the user is in the
                // cheer squad or has an open invite.
                intent.putExtra("can_invite", isCheerSquad || showInvite? !canInvite : canInvite);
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
                // The leaderboard gets the current stream type string under challenge_name.
                intent.putExtra("challenge_name",streamType);
                break;
            case R.id.goal_invite_teammates:
                intent = Router.getIntentForRoute("/goalinvites");
                intent.putExtra("eventId", eventId);
                break;
        }

        if(intent != null) {
            // getContext() is a view's context, which need not be an Activity, and starting an
            // activity from such a context needs NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    private void setStream(GoalStreamModel streamData){
        if (streamData != null) {
            // Replacing the list also makes any pending loadMoreStream reply be dropped by its
            // identity check.
            streamItems = new ArrayList<>();

            GoalStreamModel.ActivityStreamParent ste = streamData.ViewModels.activitystream;
            GoalStreamModel.ActivityStreamChild asc = ste.ActivityStream;
            if (asc != null) {
                // The token is stored even when the reply carries no items.
                skipToken = asc.SkipToken;

                if (asc.StreamItems != null) {
                    StreamItemModel[] steI = asc.StreamItems;

                    for(StreamItemModel m : steI){
                        StreamItemBase sib = StreamItemFactory.createStreamItem(m);
                        streamItems.add(sib);
                    }

                    // Reset to the loaded count so the scroll listener compares against the new
                    // list.
                    lastItem = streamItems.size();
                    streamAdapter = new StreamAdapter(streamItems, headers);
                    setAdapter(streamAdapter);
                }
            }
        }
    }

    @Override
    public void loadMoreStream(){
        // Captures the current list so the reply can tell whether a tab switch or refresh replaced
        // it meanwhile.
        final ArrayList<Object> requestItems = streamItems;
        VelteVoAPI.sharedAPI().getInitChallengeStream(getContext(), eventId, streamType, skipToken,
                new EMAPIResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ObjectMapper map = new ObjectMapper();
                            GoalStreamModel streamData = map.readValue(response, GoalStreamModel.class);
                            GoalStreamModel.ActivityStreamParent ste = streamData.ViewModels.activitystream;
                            GoalStreamModel.ActivityStreamChild asc = ste.ActivityStream;

                            // A reply with the same token as the one sent holds no new page;
                            // appending it again would duplicate items. Example: token "A" sent,
                            // reply token "A" is ignored, reply token "B" is appended and stored.
                            if (requestItems == streamItems && skipToken != null && !skipToken.equals(asc.SkipToken)) {
                                skipToken = asc.SkipToken;
                                if (asc.StreamItems != null) {
                                    StreamItemModel[] steI = asc.StreamItems;

                                    for(StreamItemModel m : steI){
                                        StreamItemBase sib = StreamItemFactory.createStreamItem(m);
                                        streamItems.add(sib);
                                    }

                                    streamAdapter = new StreamAdapter(streamItems, headers);
                                    setAdapter(streamAdapter);
                                    // Keeps the view at the item before the old end instead of the
                                    // top; lastItem 20 selects row 19, and -1 selects row 0.
                                    setSelection(lastItem == -1 ? 0 : lastItem - 1);
                                    lastItem = streamItems.size();
                                }
                            }
                        } catch (IOException e) {
                            // A reply that fails to parse still moves lastItem to the current
                            // count.
                            lastItem = streamItems.size();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String response) {
                    }
                });
    }

    @Override
    public void logActivity(GoalPlan.Step step) {
        // Nothing happens until the goal header has loaded.
        if(ghm != null){

            GoalHeaderModel.DefaultActivity act = ghm.getGoalHeader().DefaultActivity;

            Intent intent = Router.getIntentForRoute("/activities/add");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without a default activity the add screen opens with no goal extras.
            if(act != null) {
                intent.putExtra("goal_activity", true);
                intent.putExtra("goal_activity_type", act.ActivityTypeId);
                intent.putExtra("goal_activity_name",act.ActivityTypeName);
                if(act.TotalDuration != null)
                    intent.putExtra("goal_duration",act.TotalDuration);
                if(act.TotalDistance != null)
                    intent.putExtra("goal_distance",act.TotalDistance);
                // Duration and distance are sent only when non-null, steps only when non-zero, and
                // steps go as a String built by concatenation.
                if(act.TotalSteps != 0)
                    intent.putExtra("goal_steps",act.TotalSteps+"");
            }

            getContext().startActivity(intent);
        }
    }
}
