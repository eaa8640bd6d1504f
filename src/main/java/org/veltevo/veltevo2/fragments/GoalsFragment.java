/*
 * Shows two swipeable plan lists, the plans the user has joined and the plans open to join, under
 * a tab strip that follows the pager and also drives it. onCreateView builds both ListViews and
 * wires the pager and the tabs. onResume then calls getData, which sends both plan requests as one
 * batch and fills the lists from the replies. The two ListView fields are created once per view
 * and reused as the pager's pages. getData depends on them existing, which holds because onResume
 * runs after onCreateView.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.adapters.PlansAdapter;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.EMTab;
import org.veltevo.veltevo2.layouts.EMTabContainer;
import org.veltevo.veltevo2.models.PlanModels;

public class GoalsFragment extends BaseFragment {

    /**
     * Kept in step with the pager: a page change selects the matching tab, and a tab pick moves
     * the pager.
     */
    private EMTabContainer tabs;
    private ListView myPlans;
    private ListView availablePlans;
    private ViewPager pager;

    @Override
    public void onResume(){
        super.onResume();
        this.getData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_goals, container, false);

        // The lists are built in code rather than inflated; -1 is MATCH_PARENT for both width and
        // height, so each list fills its page.
        this.myPlans = new ListView(getContext());
        this.myPlans.setLayoutParams(new AbsListView.LayoutParams(-1,-1));
        this.availablePlans = new ListView(getContext());
        this.availablePlans.setLayoutParams(new AbsListView.LayoutParams(-1,-1));

        this.pager = (ViewPager)root.findViewById(R.id.pager);

        // A fixed two-page adapter whose page objects are the list views themselves: position 0 is
        // myPlans and position 1 is availablePlans.
        this.pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // Any position other than 1 maps to myPlans; with a count of 2, that can only be
                // position 0.
                View v = myPlans;

                if(position == 1)
                {
                    v = availablePlans;
                }

                // The adapter must add the page to the container itself; returning the same view
                // lets isViewFromObject match it by identity.
                container.addView(v);

                return v;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

                // Uses the same position mapping as instantiateItem, so the view removed is the
                // one that was added for that page.
                View v = myPlans;

                if(position == 1)
                {
                    v = availablePlans;
                }

                container.removeView(v);

            }
        });

        // The listener reads the tabs field only when a page is selected, so it can be registered
        // before tabs is assigned below.
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                GoalsFragment.this.tabs.setTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        this.tabs = (EMTabContainer)root.findViewById(R.id.tabs);
        this.tabs.setTabSelector(new EMTabContainer.TabSelector() {
            @Override
            public void onTabSelected(int pos, EMTab tab) {
                // Scrolls with animation; the pager's resulting onPageSelected calls
                // setTabSelected again with the same position.
                GoalsFragment.this.pager.setCurrentItem(pos, true);
            }
        });

        return root;
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId)
    {
    }

    /**
     * Returns without fetching when the fragment has no context, as when it is detached. The
     * progress indicator is cleared on success, on a parse error (the catch falls through to it)
     * and on failure.
     */
    private void getData()
    {
        final Context ctx = getContext();
        if(ctx != null) {
            this.showProgress(true);
            // The success handler reads responses by position, in the order the calls are made
            // here: index 0 is the joined list and index 1 is the available list.
            VelteVoAPI.sharedAPI().beginBatch();
            VelteVoAPI.sharedAPI().getJoinedChallengeEvents(ctx, "", "", null);
            VelteVoAPI.sharedAPI().getAvailableChallengeEvents(ctx, "", "", null);
            VelteVoAPI.sharedAPI().endBatch(ctx, new VelteVoAPI.BatchRequestHandler() {
                @Override
                public void onSuccess(String[] responses) {
                    ObjectMapper mapper = new ObjectMapper();
                    try {

                        // This static intent on GoalSettingsFragment is set before parsing, so it
                        // is assigned even if the parse below throws.
                        GoalSettingsFragment.LeavePlanIntent = Router.getIntentForRoute("/challengeevents");
                        GoalSettingsFragment.LeavePlanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Jackson builds a List from the JSON array, and the cast relies on that
                        // being an ArrayList, Jackson's default List type; this lets add at index
                        // 0 work below.
                        ArrayList<PlanModels.Descriptor> joined = (ArrayList<PlanModels.Descriptor>) mapper.readValue(responses[0], new TypeReference<List<PlanModels.Descriptor>>() {});
                        ArrayList<PlanModels.Descriptor> available = (ArrayList<PlanModels.Descriptor>) mapper.readValue(responses[1], new TypeReference<List<PlanModels.Descriptor>>() {});

                        // An extra view handed to the joined-plans adapter; its button selects tab
                        // 1, the available-plans page.
                        View emptyView = LayoutInflater.from(ctx).inflate(R.layout.adapter_no_goals_item, null);
                        emptyView.findViewById(R.id.btnExploreGoals).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                GoalsFragment.this.tabs.setTabSelected(1);
                            }
                        });
                        GoalsFragment.this.myPlans.setAdapter(new PlansAdapter(ctx, joined, true, null, emptyView));

                        // A descriptor built locally rather than parsed, flagged with IsMadlib and
                        // inserted at index 0 so it heads the available list.
                        PlanModels.Descriptor madlib = new PlanModels.Descriptor();
                        madlib.IsMadlib = true;
                        madlib.Title = "Make your own plan";
                        madlib.PictureLink = "https://media.example/dyni/r2?id=562949976673692-575401883&w=600";

                        available.add(0, madlib);
                        // The boolean differs between the two adapters (true for joined, false for
                        // available), and the available adapter gets no extra view.
                        GoalsFragment.this.availablePlans.setAdapter(new PlansAdapter(ctx, available, false, null, null));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    GoalsFragment.this.showProgress(false);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    GoalsFragment.this.showProgress(false);
                }
            });
        }
    }
}
