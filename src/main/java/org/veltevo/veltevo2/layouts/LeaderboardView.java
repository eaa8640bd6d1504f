/*
 * Header for a leaderboard list that shows a subtitle and animated avatars of the top three
 * entries above a LeaderboardAdapter listing. setParentList attaches the view as a header of the
 * list and gives the list an empty adapter. Each setLeaderboardData call then replaces that
 * adapter with one built from the new records. With no data, the top-three area stays hidden and
 * an empty adapter is installed again.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.LeaderboardAdapter;
import org.veltevo.veltevo2.models.LeaderboardModel;
import org.veltevo.veltevo2.util.NavigationHelper;

public class LeaderboardView extends RelativeLayout {

    private ListView parentList;
    /**
     * Aggregate of the first record, passed to the adapter; it keeps its earlier value if that
     * record cannot be read.
     */
    private int maxProgress;

    public LeaderboardView(Context context) {
        this(context, null);
    }

    public LeaderboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentList(ListView parent) {
        // Returning on the same list stops the view from being added as a header twice.
        if (parentList == parent) return;
        parentList = parent;
        if (parentList != null) {
            // Header views in a ListView need AbsListView.LayoutParams.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            parentList.addHeaderView(this);
            parentList.setAdapter(new LeaderboardAdapter(LayoutInflater.from(getContext()), null, "",1));
        }
    }

    public void setLeaderboardData(LeaderboardModel leaders, String agg, String type, String duration, String group){
        RelativeLayout leaders_holder = (RelativeLayout) findViewById(R.id.leaders_holder);
        // Hidden first so that an empty result leaves the top-three area off screen.
        leaders_holder.setVisibility(View.GONE);
        TextView subtitle = (TextView) findViewById(R.id.leaderboard_subtitle);
        subtitle.setText(getSubTitle(agg, type, duration, group));
        // leaders being null or having no top records ends here; the view only reaches the code
        // below with at least one top record.
        if (leaders==null || leaders.getTopRecords().length<=0) {
            if (parentList != null) {
                parentList.setAdapter(new LeaderboardAdapter(LayoutInflater.from(getContext()), null, "",1));
            }
            return;
        }
        CircleImage leader = (CircleImage) findViewById(R.id.lLeader);
        CircleImage second = (CircleImage) findViewById(R.id.lSecond);
        CircleImage third = (CircleImage) findViewById(R.id.lThird);
        // Clears images left from an earlier call before new ones load.
        leader.setImageResource(R.drawable.transparent);
        second.setImageResource(R.drawable.transparent);
        third.setImageResource(R.drawable.transparent);

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bubble_pop);
        // One bubble_pop animation is shared by all three avatars so they pop together.
        leader.setAnimation(anim);
        second.setAnimation(anim);
        third.setAnimation(anim);

        Animation anim_slide_up = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        Animation anim_slide_up_two = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_two);
        Animation anim_slide_up_three = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_three);
        View subT = findViewById(R.id.third_label);
        subT.setAnimation(anim_slide_up_three);
        subT = findViewById(R.id.second_label);
        subT.setAnimation(anim_slide_up_two);
        subT = findViewById(R.id.leader_label);
        subT.setAnimation(anim_slide_up);
        // Shown only after the animations are attached.
        leaders_holder.setVisibility(View.VISIBLE);

        anim.start();
        anim_slide_up.start();

        try{
            // If getRecords() is empty, the exception skips all avatar setup below, yet the
            // adapter is still replaced afterwards.
            maxProgress = (int)leaders.getRecords()[0].getAggregate();
            leader.setImageUrl(leaders.getTopRecords()[0].getAvatar(), R.drawable.unknown_avatar);
            NavigationHelper.viewUserProfile(leader, leaders.getTopRecords()[0].getObjectId());
            if (leaders.getTopRecords().length>1){
                second.setImageUrl(leaders.getTopRecords()[1].getAvatar(), R.drawable.unknown_avatar);
                NavigationHelper.viewUserProfile(second, leaders.getTopRecords()[1].getObjectId());
            } else {
                // With fewer than two top records this passes no URL and no placeholder resource.
                second.setImageUrl(null, 0);
            }
            if (leaders.getTopRecords().length>2){
                third.setImageUrl(leaders.getTopRecords()[2].getAvatar(), R.drawable.unknown_avatar);
                NavigationHelper.viewUserProfile(third, leaders.getTopRecords()[2].getObjectId());
            } else {
                third.setImageUrl(null, 0);
            }
        }catch(ArrayIndexOutOfBoundsException ex){}

        if (parentList!= null) {
            parentList.setAdapter(new LeaderboardAdapter(LayoutInflater.from(getContext()), leaders.getRecords(), agg, maxProgress));
        }

    }

    /**
     * aggr and days must not be null, since equals is called on them. Example: type "Steps", aggr
     * "Total", days "7" gives "Steps Total For the last 7 days"; days "Movetastic" with group
     * "week" gives "Movetastic Total per week".
     */
    private String getSubTitle(String aggr, String type, String days, String group){
        // For "OrangeHeartsEarned" the label becomes a string resource and the Movetastic check is
        // skipped, since the branches are else-if.
        if(aggr.equals("OrangeHeartsEarned")){
            aggr = getResources().getString(R.string.dashboard_active_days);
        }else if(days.equals("Movetastic")){
            return "Movetastic " + aggr + " per " + group;
        }
        return type + " " + aggr + " For the last " + days + " days";

    }



}
