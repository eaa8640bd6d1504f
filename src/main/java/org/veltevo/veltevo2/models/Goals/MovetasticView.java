/*
 * Shows a team step challenge goal as one scrolling list: a goal header, a tab strip, then rows
 * for the chosen tab, followed by activity stream items. refresh() sends five requests in one
 * batch and reads the replies by position in call order: 0 is the stream, 1 the header, 2 the
 * participants, 3 the team picker and 4 the podium. From the podium's join status it either fills
 * the tab rows (weeks, podium, leaderboard, teammates, stream) or replaces the list with a join
 * page. Changing tabs rebuilds the header rows and then refreshes, and reaching the list's end
 * pages in more stream items with a skip token.
 */
package org.veltevo.veltevo2.models.Goals;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.adapters.MoveLeaderboardAdapter;
import org.veltevo.veltevo2.adapters.StreamAdapter;
import org.veltevo.veltevo2.adapters.TabAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.MovetasticTeamPicker;
import org.veltevo.veltevo2.layouts.GoalParticipantInjector;
import org.veltevo.veltevo2.layouts.HeaderListView;
import org.veltevo.veltevo2.layouts.MovePodium;
import org.veltevo.veltevo2.layouts.MoveWeek;
import org.veltevo.veltevo2.models.GoalHeaderModel;
import org.veltevo.veltevo2.models.GoalParticipantsModel;
import org.veltevo.veltevo2.models.GoalPlan;
import org.veltevo.veltevo2.models.GoalStreamModel;
import org.veltevo.veltevo2.models.MovetasticLeaderboardModel;
import org.veltevo.veltevo2.models.MovetasticPodiumModel;
import org.veltevo.veltevo2.models.MovetasticTeamPickerModel;
import org.veltevo.veltevo2.models.StreamItemModel;
import org.veltevo.veltevo2.streamCache.StreamItemBase;
import org.veltevo.veltevo2.streamCache.StreamItemFactory;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.StreamUtil;

public class MovetasticView extends GoalView implements View.OnClickListener {
    /**
     * Taken from the goal header in setHeader and sent as the "/event" extra when the comment row
     * opens the status update screen.
     */
    private String groupingId;


    /**
     * Rows shown above the stream items; rebuilt by setupForTab, and every later StreamAdapter
     * reuses this same list.
     */
    private ArrayList<View> headers;
    /**
     * Replaced with a new list on each tab setup and each setStream, so loadMoreStream can compare
     * identity to spot replies that belong to an older list.
     */
    private ArrayList<Object> streamItems;
    /**
     * Paging token from the latest stream reply; while it is null, loadMoreStream appends nothing.
     */
    private String skipToken;

    /**
     * Lets the scroll listener fire a page load only once for each distinct list end, and gives
     * the row to reselect after a page is added.
     */
    private int lastItem = 0;


    /**
     * True only on tab 1; refresh parses the stream on both tabs but applies it only when this is
     * set.
     */
    private boolean showStream = false;

    private int currentTab = 0;
    /**
     * Set when the goal settings screen opens, so the next refresh returns at once and clears it,
     * skipping one reload.
     */
    private boolean fromOptions = false;

    /**
     * Filled by the TabAdapter from a string array and placed second in the header rows of every
     * tab.
     */
    private final LinearLayout tabs = new LinearLayout(getContext());
    private final View headerView, dateView, weekView, podiumView, leaderboardView;
    private final TextView leaderboardTitle;
    private final View teammatesView, commentView;


    public MovetasticView(Context context) {
        this(context, null);
    }

    public MovetasticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        // List rows need AbsListView layout params, because the tab strip is added to the list as
        // a header row.
        tabs.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        // 10 dp is turned into pixels for the current screen density.
        final int dp = DrawingUtils.dpToPx(getContext(), 10);
        tabs.setPadding(dp, dp, dp, dp);


        // Each row is inflated with attachToRoot false, so it can be handed to the adapter as a
        // list row and reused across tab changes.
        LayoutInflater inflater = LayoutInflater.from(getContext());

        //Inflate the headers
        headerView = inflater.inflate(R.layout.adapter_goal_header, this, false);

        dateView = inflater.inflate(R.layout.stream_date_header, this, false);
        dateView.setBackgroundColor(getResources().getColor(R.color.em_blue));

        weekView = inflater.inflate(R.layout.adapter_goal_week, this, false);

        podiumView = inflater.inflate(R.layout.adapter_goal_podium, this, false);

        leaderboardView = inflater.inflate(R.layout.adapter_goal_plan, this, false);
        leaderboardView.setBackgroundColor(getResources().getColor(R.color.em_lt_grey));
        // The title is inflated against the leaderboard's HeaderListView to get matching layout
        // params, then set as that list's header.
        leaderboardTitle = (TextView) inflater.inflate(R.layout.filter_title, (HeaderListView) leaderboardView, false);
        ((HeaderListView) leaderboardView).setHeader(leaderboardTitle);

        teammatesView = inflater.inflate(R.layout.adapter_goal_teammates, this, false);

        commentView = inflater.inflate(R.layout.adapter_goal_comments, this, false);
        commentView.setOnClickListener(this);
        //End inflation

        TabAdapter tabber = new TabAdapter(tabs, R.array.goal_movetastic_tabs);
        // Tab clicks go through onTabSelected, which rebuilds the rows for the tab and then
        // reloads data.
        tabber.setOnTabSelectedListener(new TabAdapter.OnTabSelected() {
            @Override
            public void onSelected(int position) {
                MovetasticView.this.onTabSelected(position);
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItemIndex, int visibleItemCount, int totalItemCount) {
                // Keeps the floating date header in step with the first visible row.
                headerDate = StreamUtil.handleOnScrollForDateHeader(MovetasticView.this,
                        streamAdapter, streamViewParent, headerDate, firstVisibleItemIndex);
                // One past the last visible row; it equals totalItemCount at the bottom. Example:
                // first 5, visible 6, total 11 gives 11, so a load fires unless lastItem is
                // already 11.
                int currentLast = firstVisibleItemIndex + visibleItemCount;
                if (currentLast == totalItemCount && lastItem != currentLast) {
                    lastItem = currentLast;
                    // With ten or fewer stream items loaded, reaching the end fetches nothing.
                    if (streamItems.size() > 9)
                        loadMoreStream();
                }
            }
        });

        // The list starts on tab 0 with empty rows until the first refresh fills them.
        setupForTab(0);
    }

    @Override
    public void refresh() {
        // With no parent there is no progress bar or activity, so nothing is loaded.
        if (parent != null) {

            if (fromOptions) {
                fromOptions = false;
                return;
            }

            parent.showProgressBar(true);

            // Requests between beginBatch and endBatch go out as one batch; onSuccess reads
            // data[0] to data[4] in this same order.
            VelteVoAPI.sharedAPI().beginBatch();
            VelteVoAPI.sharedAPI().getInitChallengeStream
                    (getContext(), eventId, "false", null, null);
            VelteVoAPI.sharedAPI().getChallengeEventsByModule
                    (getContext(), "false", "goals/goalheader", eventId, null);
            VelteVoAPI.sharedAPI().getChallengeEventsByModule
                    (getContext(), "false", "goals/goalparticipants", eventId, null);
            VelteVoAPI.sharedAPI().getChallengeEventsByModule
                    (getContext(), "false", "presetteampicker", eventId, null);
            VelteVoAPI.sharedAPI().getChallengeEventsByModule
                    (getContext(), "false", "podium", eventId, null);
            VelteVoAPI.sharedAPI().endBatch(getContext(), new VelteVoAPI.BatchRequestHandler() {
                @Override
                public void onSuccess(String[] data) {
                    if (data != null) {
                        try {
                            ObjectMapper map = new ObjectMapper();
                            GoalHeaderModel header = map.readValue(data[1], GoalHeaderModel.class);
                            setHeader(header);
                            final MovetasticTeamPickerModel picker =
                                    map.readValue(data[3], MovetasticTeamPickerModel.class);
                            final MovetasticPodiumModel podium =
                                    map.readValue(data[4], MovetasticPodiumModel.class);
                            // && binds tighter than ||, so tab content shows when the podium has
                            // no view model, no podium, or JoinStatus 2 with IsVisible. Example:
                            // JoinStatus 2 with IsVisible false goes to the join page with the
                            // join team button.
                            if (podium != null && (
                                    podium.ViewModels == null ||
                                    podium.ViewModels.podium == null ||
                                    podium.ViewModels.podium.JoinStatus == 2 &&
                                            podium.ViewModels.podium.IsVisible)) {

                                // The join page may be showing: the tab's own rows come back.
                                setupForTab(currentTab);
                                // Parsed on every refresh, but only tab 1 turns it into stream
                                // rows.
                                GoalStreamModel stream = map.readValue(data[0], GoalStreamModel.class);
                                if (showStream)
                                    setStream(stream);
                                GoalParticipantsModel parties =
                                        map.readValue(data[2], GoalParticipantsModel.class);
                                setTeammates(parties);
                                // While the preset team picker is marked visible, the dialog is
                                // shown, and closing it refreshes again to pick up the new team.
                                if (picker.ViewModels.presetteampicker.IsVisible) {
                                    MovetasticTeamPicker mtp =
                                            new MovetasticTeamPicker(parent.getActivity(), picker);
                                    mtp.show();
                                    mtp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            MovetasticView.this.refresh();
                                        }
                                    });
                                }
                                // setHeader hid the options icon just above; it is shown again
                                // only on this branch, or on the join page when JoinStatus is 2.
                                headerView.findViewById(R.id.goal_options).setVisibility(VISIBLE);

                                // Arrays.asList is backed by the array, so Collections.reverse
                                // flips the periods in place; example: [A, B, C] becomes [C, B, A]
                                // before the weeks are built.
                                MovetasticPodiumModel.Period[] periods = podium.getPeriods();
                                if (periods != null) {
                                    List<MovetasticPodiumModel.Period> preRev = Arrays.asList(periods);
                                    Collections.reverse(preRev);
                                    podium.ViewModels.podium.Periods = preRev.toArray(new MovetasticPodiumModel.Period[0]);
                                    setWeeks(header.getGoalHeader().NumChallengeWeeks, podium);
                                }
                                // Scrolls back to the top after the rows are rebuilt.
                                setSelection(0);


                            } else if (podium != null) {

                                // The join page holds only the goal header and a description page,
                                // with a null stream list.
                                ArrayList<View> views = new ArrayList<View>();
                                views.add(headerView);
                                LayoutInflater inflater = LayoutInflater.from(getContext());
                                View v = inflater.inflate(R.layout.move_desc_page, null);
                                views.add(v);
                                Button temp;
                                temp = (Button) v.findViewById(R.id.btnVerify);
                                Button btnJoinTeam = (Button) v.findViewById(R.id.btnJoinTeam);
                                // JoinStatus 0 shows the verify button and 1 or 2 the join team
                                // button; any other value hides both.
                                temp.setVisibility(podium.ViewModels.podium.JoinStatus == 0 ? View.VISIBLE : View.GONE);
                                btnJoinTeam.setVisibility(podium.ViewModels.podium.JoinStatus == 1 ||
                                        podium.ViewModels.podium.JoinStatus == 2 ? View.VISIBLE : View.GONE);
                                if (podium.ViewModels.podium.JoinStatus == 2) {
                                    headerView.findViewById(R.id.goal_options).setVisibility(VISIBLE);
                                }
                                btnJoinTeam.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MovetasticTeamPicker mtp =
                                                new MovetasticTeamPicker(parent.getActivity(), picker);
                                        mtp.show();
                                        mtp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                MovetasticView.this.refresh();
                                            }
                                        });
                                    }
                                });
                                temp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (parent.getActivity() != null) {
                                            // The verify button opens the membership verification
                                            // route, with "Cancel" passed as the previous screen
                                            // label.
                                            Intent i = Router.getIntentForRoute("/memberships/very");
                                            i.putExtra("previous_screen", "Cancel");
                                            parent.getActivity().startActivity(i);
                                        }
                                    }
                                });
                                TextView lblStartDate = (TextView) v.findViewById(R.id.lblStartDate);
                                // The header's start date is parsed with the pattern below and
                                // shown as MM/dd/yyyy in place of the "*" in the label.
                                SimpleDateFormat niceFormat = new SimpleDateFormat("MM/dd/yyyy");
                                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                // A ParseException here skips the join page adapter below, so the
                                // list keeps its earlier rows.
                                Date d = format1.parse(header.getGoalHeader().ChallengeStartDate);
                                lblStartDate.setText(lblStartDate.getText().toString().replace("*", niceFormat.format(d)));
                                TextView lblDesc2 = (TextView) v.findViewById(R.id.lblDesc2);
                                // Each "*" in the second description line becomes the number of
                                // challenge weeks.
                                lblDesc2.setText(lblDesc2.getText().toString().replace("*", "" + header.getGoalHeader().NumChallengeWeeks));

                                streamAdapter = new StreamAdapter(null, views);
                                setAdapter(streamAdapter);


                            }
                        } catch (IOException ioe) {
                            // Parse errors are only logged, and the progress bar is still hidden
                            // after either catch.
                            ioe.printStackTrace();
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }
                        parent.showProgressBar(false);
                    }
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    // On a failed batch only the progress bar is hidden, and the list keeps its
                    // current rows.
                    parent.showProgressBar(false);
                }
            });

        }
    }

    private void setupForTab(int pos) {
        // New lists each time also mark any page load in flight as stale, because loadMoreStream
        // checks streamItems by identity.
        headers = new ArrayList<View>();
        streamItems = new ArrayList<Object>();

        // The goal header and tab strip come first on every tab; a position other than 0 or 1 adds
        // nothing more and leaves showStream as it was.
        headers.add(headerView);
        headers.add(tabs);
        switch (pos) {
            case 0:
                showStream = false;
                headers.add(weekView);
                headers.add(dateView);
                headers.add(podiumView);
                headers.add(leaderboardView);

                break;
            case 1:
                showStream = true;
                headers.add(teammatesView);
                headers.add(commentView);
                break;
        }
        currentTab = pos;
        // The adapter starts with no stream items; refresh fills them in for tab 1.
        streamAdapter = new StreamAdapter(streamItems, headers);
        setAdapter(streamAdapter);
    }

    @Override
    public void onTabSelected(int pos) {
        // Rows are rebuilt before the reload, so the data from refresh lands in the new tab's
        // views.
        setupForTab(pos);
        refresh();
    }

    private void setHeader(GoalHeaderModel hModel) {
        // A null header model leaves the header row as it is.
        if (hModel != null) {

            groupingId = hModel.getGoalHeader().GroupingId;

            ImageView headerImg = (ImageView) headerView.findViewById(R.id.goal_img);
            DrawingUtils.setImageUrl(headerImg, hModel.getGoalHeader().PictureUrl);

            ImageView backArrow = (ImageView) headerView.findViewById(R.id.goal_back);
            backArrow.setOnClickListener(this);

            ImageView options = (ImageView) headerView.findViewById(R.id.goal_options);
            // Hidden here; refresh makes it visible again on the tab or join page branches that
            // allow settings.
            options.setVisibility(INVISIBLE);
            options.setOnClickListener(this);


            TextView title = (TextView) headerView.findViewById(R.id.goal_title);
            setTextNullCheck(title, hModel.getGoalHeader().Title);
        }
    }


    /**
     * Tab Content Setters Methods
     */
    private void setTeammates(GoalParticipantsModel parties) {
        // Only tab 1 has the teammates row in its headers, so other tabs skip this work.
        if (currentTab == 1) {
            TextView title = (TextView) teammatesView.findViewById(R.id.goal_teammates_title);
            LinearLayout teamContainer = (LinearLayout) teammatesView.findViewById(R.id.goal_teammates_container);
            Button inviteTeam = (Button) teammatesView.findViewById(R.id.goal_invite_teammates);
            inviteTeam.setOnClickListener(this);
            LinearLayout leaderboardButton = (LinearLayout) teammatesView.findViewById(R.id.goal_teammates_leaderboard);
            leaderboardButton.setOnClickListener(this);

            // The " - 1 teammate" suffix is removed from the team title before it is shown.
            String teamTitle = parties.getTitle().replace(" - 1 teammate", "");
            title.setText(teamTitle);
            GoalParticipantsModel.LatestUpdates[] update = parties.getLatestUpdates();
            if (update != null && parent != null) {
                // The injector gets the container, the total count and the latest updates to build
                // the teammate row.
                new GoalParticipantInjector(
                        parties.getTotalParticipants(),
                        parent.getActivity(),
                        false,
                        teamContainer,
                        update
                );
                // Exactly one update picks one setting for the invite and leaderboard buttons;
                // more than one picks the other.
                if (update.length == 1) {
                    DrawingUtils.show(inviteTeam, true);
                    DrawingUtils.hide(leaderboardButton, false);
                } else {
                    DrawingUtils.show(inviteTeam, false);
                    DrawingUtils.hide(leaderboardButton, true);
                }
            }
            DrawingUtils.show(leaderboardButton, false);
            DrawingUtils.show(inviteTeam, false);
        }
    }

    private void setPodium(MovetasticPodiumModel.Period period) {
        if (podiumView != null) {
            MovePodium mPod = (MovePodium) podiumView.findViewById(R.id.podium);
            // A null period clears the podium and shows the pending text; setWeeks passes null for
            // the last week.
            if (period == null) {
                mPod.clearPodium();
                podiumView.findViewById(R.id.pending_podium_text).setVisibility(VISIBLE);
            } else {
                podiumView.findViewById(R.id.pending_podium_text).setVisibility(GONE);
                MovetasticPodiumModel.PEntries[] entries = period.PodiumEntries;
                // Entry i fills podium slot i with its avatar and rank, so entries are used in
                // array order.
                for (int i = 0; i < entries.length; i++) {
                    MovetasticPodiumModel.PEntries entry = entries[i];
                    mPod.setPodium(i, entry.AvatarLink, entry.Rank + "");
                }
            }
        }
    }

    private void setWeeks(int count, MovetasticPodiumModel pModel) {
        final MovetasticPodiumModel.Period[] periods = pModel.getPeriods();
        final TextView dateText = (TextView) dateView.findViewById(R.id.date);
        MoveWeek mWeek = (MoveWeek) weekView.findViewById(R.id.week);
        mWeek.setCount(count);
        // The week picker's maximum is the number of periods after the reversal in refresh.
        mWeek.setMax(pModel.getPeriods().length);

        mWeek.setMoveWeekPicker(new MoveWeek.MoveWeekPicker() {
            @Override
            public void onWeek(int week) {
                // Weeks are 1-based: week n uses periods[n - 1]. Example: with 4 periods, week 4
                // shows periods[3]'s title but a pending podium.
                dateText.setText(Html.fromHtml(periods[week - 1].Title + " &bull; " + periods[week - 1].Subtitle));
                setPodium(week == periods.length ? null : periods[week - 1]);

                // Each chosen week also loads that week's leaderboard in a separate request.
                MovetasticView.this.setLeaderboard(week);
            }
        });
        // The last index is preselected; example: 4 periods gives select(3).
        mWeek.select(periods.length - 1);
    }

    private void setLeaderboard(int week) {
        VelteVoAPI.sharedAPI().getChallengeLeaderboard(
                getContext(), eventId, week, new EMAPIResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            MovetasticLeaderboardModel lead =
                                    mapper.readValue(response, MovetasticLeaderboardModel.class);
                            setLeaderboard(lead);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        // Failures are left to the base handler's default handling.
                        super.onFailure(e, response);
                    }
                });
    }

    private void setLeaderboard(MovetasticLeaderboardModel leader) {

        // With no snapshot the whole leaderboard row is hidden; otherwise its title and records
        // are filled.
        if (leader.ViewModels.leaderboard.LeaderboardSnapshot == null) {
            leaderboardView.setVisibility(GONE);
        } else {
            leaderboardView.setVisibility(VISIBLE);
            setTextNullCheck(leaderboardTitle, leader.ViewModels.leaderboard.H1Text);
            HeaderListView lead = (HeaderListView) leaderboardView.findViewById(R.id.plan);
            lead.setAdapter(new MoveLeaderboardAdapter(leader.getRecords()));
        }
    }


    private void setTextNullCheck(TextView v, String potentialNull) {
        // A null value leaves the view's current text in place instead of clearing it.
        if (potentialNull != null) {
            v.setText(potentialNull);
        }
    }

    private void setStream(GoalStreamModel streamData) {
        // Nothing changes when the reply has no activity stream.
        if (streamData.ViewModels.activitystream.ActivityStream != null) {
            // A new list makes any loadMoreStream reply still in flight stale.
            streamItems = new ArrayList<Object>();
            GoalStreamModel.ActivityStreamParent ste = streamData.ViewModels.activitystream;
            GoalStreamModel.ActivityStreamChild asc = ste.ActivityStream;
            // The token is kept even when the page has no items.
            skipToken = asc.SkipToken;
            if (asc.StreamItems != null) {
                final StreamItemModel[] steI = asc.StreamItems;
                for (StreamItemModel m : steI) {
                    StreamItemBase sib = StreamItemFactory.createStreamItem(m);

                    streamItems.add(sib);
                }
                // The row count is reset so the next end of list starts a fresh page load.
                lastItem = streamItems.size();
                streamAdapter = new StreamAdapter(streamItems, headers);
                setAdapter(streamAdapter);
            }
        }
    }


    @Override
    public void loadMoreStream() {
        // Captured so the reply can tell whether a tab change or refresh replaced the list while
        // the request was out.
        final ArrayList<Object> requestItems = streamItems;
        VelteVoAPI.sharedAPI().getInitChallengeStream
                (getContext(), eventId, "false", skipToken, new EMAPIResponseHandler() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            ObjectMapper map = new ObjectMapper();
                            GoalStreamModel streamData = map.readValue(data, GoalStreamModel.class);
                            GoalStreamModel.ActivityStreamParent ste = streamData.ViewModels.activitystream;
                            GoalStreamModel.ActivityStreamChild asc = ste.ActivityStream;
                            // Appends only to the same list, only while a token exists, and only
                            // when the reply's token differs, so the same page is not added twice.
                            if (requestItems == streamItems && skipToken != null && !skipToken.equals(asc.SkipToken)) {
                                skipToken = asc.SkipToken;
                                if (asc.StreamItems != null) {
                                    StreamItemModel[] steI = asc.StreamItems;
                                    for (StreamItemModel m : steI) {
                                        StreamItemBase sib = StreamItemFactory.createStreamItem(m);
                                        streamItems.add(sib);
                                    }
                                    streamAdapter = new StreamAdapter(streamItems, headers);
                                    setAdapter(streamAdapter);
                                    // A new adapter jumps the list, so the row before the old end
                                    // is reselected; example: lastItem 20 selects row 19, then
                                    // lastItem becomes the new size.
                                    setSelection(lastItem == -1 ? 0 : lastItem - 1);
                                    lastItem = streamItems.size();
                                }
                            }
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }

                    // Failures are ignored; since lastItem already matches this end, scrolling to
                    // the same end does not retry.
                    @Override
                    public void onFailure(Throwable e, String response) {

                    }
                });
    }


    /**
     * Invites are not shown in this goal type.
     */
    @Override
    public void showInvites(boolean b) {
        //Do nothing
    }

    /**
     * Step logging does nothing in this goal type.
     */
    @Override
    public void logActivity(GoalPlan.Step step) {
        //Do nothing
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            // The comment row opens the status update composer for this goal, tagged with the
            // grouping id.
            case R.id.comment:
                intent = Router.getIntentForRoute("/statusUpdates/add");
                // The intent is started from the view's context, so it asks for a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("goal", true);
                intent.putExtra("/event", groupingId);
                break;
            case R.id.goal_back:
                // The back arrow starts no intent; it forwards to the activity's back handling
                // when one is attached.
                if (parent.getActivity() != null) {
                    parent.getActivity().onBackPressed();
                }
                break;
            case R.id.goal_options:
                intent = Router.getIntentForRoute("/goal_settings");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("eventId", eventId);
                intent.putExtra("invite", false);
                // Cheer squad members get can_invite false.
                intent.putExtra("can_invite", isCheerSquad ? false : true);
                // Makes the refresh after returning from settings return early once instead of
                // reloading.
                fromOptions = true;
                break;
        }
        // Cases that start no intent, such as the back arrow or an unknown id, leave it null and
        // launch nothing.
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }
}
