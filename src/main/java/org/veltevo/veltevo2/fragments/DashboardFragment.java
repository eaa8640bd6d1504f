/*
 * Builds a dashboard of the person's activity for a period chosen on a thumb slider, rendering
 * through DashboardFactory. Loading runs in two batched API rounds. getData fetches an aggregation
 * and sparkline points, ranks five activity types from that aggregation and keeps the indexes of
 * the last three after sorting. getActivities then fetches a fresh aggregation and counts for
 * those three types plus steps, and draw renders them. The slider position pos selects both the
 * start date and the per-period number, and each failure path hides the progress bar.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.veltevo.veltevo2.Constants;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.DashboardFactory;
import org.veltevo.veltevo2.layouts.ThumbSlider;
import org.veltevo.veltevo2.models.ActivityCountModel;
import org.veltevo.veltevo2.models.DashboardActivityTypes;
import org.veltevo.veltevo2.models.DashboardPoints;
import org.veltevo.veltevo2.models.PersonAggregation;
import org.veltevo.veltevo2.util.CalendarUtil;

public class DashboardFragment extends BaseFragment {

    private DashboardFactory factory;
    private Context context;
    /**
     * Selected slider index; it must be 0, 1 or 2 for the three-element lookup in getActivities.
     */
    private int pos = 0;
    private DashboardPoints[] points;
    private ArrayList<DashboardActivityTypes> types;
    private DashboardActivityTypes steps;
    private PersonAggregation agg;
    /**
     * first, second and third are indexes into the sorted types list; amount1 to amount4 are the
     * counts drawn for those three types and for steps.
     */
    private int first, second, third, amount1, amount2, amount3, amount4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_dashboard_v2, container, false);

        LinearLayout contain = (LinearLayout) root.findViewById(R.id.contain);

        // Kept for API calls made later from batch callbacks.
        context = inflater.getContext();
        factory = new DashboardFactory(inflater, contain);

        // Prevent click-through of the thumbSlider
        root.findViewById(R.id.slider_holder).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming every touch keeps taps on the slider area from reaching views beneath
                // it.
                return true;
            }
        });

        ThumbSlider slider = (ThumbSlider) root.findViewById(R.id.dash_thumb_slider);
        slider.addThumbSlideListener(new ThumbSlider.ThumbSlideListener() {
            @Override
            public void onItemSelected(View v, int pos) {
                showProgress(true);
                // Each slider move starts a full two-round reload for the new period.
                DashboardFragment.this.pos = pos;
                getData(DashboardFragment.this.pos);
            }
        });

        if (MainActivity.person != null) {
            this.factory.populateProfile(MainActivity.person);
        }

        showProgress(true);
        getData(pos);

        return root;
    }

    private void getData(final int pos) {

        // The same startDates[pos] is used here and passed on to getActivities, so both rounds
        // cover the same period.
        final String[] startDates = CalendarUtil.getDashboardStartDates();

        // Requests between beginBatch and endBatch go out together with null handlers, and the
        // batch handler reads the results by position: [0] as a PersonAggregation, [1] as
        // sparkline points.
        VelteVoAPI.sharedAPI().beginBatch();

        VelteVoAPI.sharedAPI().getDashboardFavoriteActivity(context, null);

        VelteVoAPI.sharedAPI().getDashboardSparkline(context, startDates[pos], null);

        VelteVoAPI.sharedAPI().endBatch(getContext(), new VelteVoAPI.BatchRequestHandler() {

            @Override
            public void onSuccess(String[] responses) {

                try {
                    ObjectMapper map = new ObjectMapper();

                    agg = map.readValue(responses[0], PersonAggregation.class);

                    types = new ArrayList<>();
                    // Five candidates built from the aggregation's durations; some identify their
                    // type by name, others by a numeric id.
                    types.add(new DashboardActivityTypes(agg.getDurationBiked(), 7, "Cycling"));
                    types.add(new DashboardActivityTypes(agg.getDurationElliptical(), 11, 3940649673949261L));
                    types.add(new DashboardActivityTypes(agg.getDurationRun(), 3, "Running"));
                    types.add(new DashboardActivityTypes(agg.getDurationWalked(), 5, "Walking"));
                    types.add(new DashboardActivityTypes(agg.getDurationYoga(), 10, Constants.ActivityTypes.Yoga));

                    steps = new DashboardActivityTypes("" + agg.getSteps(), 1, 3940649673949324L);

                    // After sorting, the last three positions are the ones shown; with five
                    // entries, first, second and third are 4, 3 and 2.
                    Collections.sort(types, new DashboardActivityTypes.DashTypeComparator());

                    first = types.size() - 1;
                    second = types.size() - 2;
                    third = types.size() - 3;

                    points = map.readValue(responses[1], DashboardPoints[].class);

                    // The second round starts only after both responses have parsed.
                    getActivities(startDates[pos]);
                } catch (IOException e) {
                    Log.i("VelteVo", e.toString());
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(Throwable t, String response) {
                Log.i("VelteVo", response, t);
                showProgress(false);
            }
        });
    }

    private void getActivityCount(String start, DashboardActivityTypes types) {

        // A type with a high-level category is counted by that category; otherwise it is counted
        // by its types value.
        if (types.highLevelCategory != null)
            VelteVoAPI.sharedAPI().getActivityCount(context, start, types.highLevelCategory, null);
        else
            VelteVoAPI.sharedAPI().getActivityCount(context, start, types.types, null);
    }

    private void getActivities(String start) {
        VelteVoAPI.sharedAPI().beginBatch();

        // pos picks 12, 17 or 20 for the aggregation request; for example, pos 1 sends 17.
        VelteVoAPI.sharedAPI().getDashboardPersonAggregation(context, new int[]{12, 17, 20}[pos], null);

        getActivityCount(start, types.get(first));

        getActivityCount(start, types.get(second));

        getActivityCount(start, types.get(third));

        // Steps are always counted by their types value, as the fourth count request.
        VelteVoAPI.sharedAPI().getActivityCount(context, start, steps.types, null);

        VelteVoAPI.sharedAPI().endBatch(context, new VelteVoAPI.BatchRequestHandler() {

            @Override
            public void onSuccess(String[] responses) {

                try {
                    ObjectMapper obj = new ObjectMapper();

                    if (responses != null) {

                        final int size = responses.length;

                        // Response 0 replaces the aggregation from getData; if it is missing, the
                        // earlier aggregation stays.
                        if (size > 0 && responses[0] != null) {
                            // Aggregations for snapshot
                            agg = obj.readValue(responses[0], PersonAggregation.class);
                        }

                        // Drawing needs at least the first count. If a later response is missing,
                        // counts still holds the previous one, so that amount repeats it: a null
                        // responses[3] makes amount3 equal amount2.
                        if (size > 1 && responses[1] != null) {
                            // Activity counts for the top three types and steps
                            ActivityCountModel counts = obj.readValue(responses[1], ActivityCountModel.class);
                            amount1 = counts.getIntCount();

                            if (size > 2 && responses[2] != null)
                                counts = obj.readValue(responses[2], ActivityCountModel.class);

                            amount2 = counts.getIntCount();

                            if (size > 3 && responses[3] != null)
                                counts = obj.readValue(responses[3], ActivityCountModel.class);

                            amount3 = counts.getIntCount();

                            if (size > 4 && responses[4] != null)
                                counts = obj.readValue(responses[4], ActivityCountModel.class);

                            amount4 = counts.getIntCount();

                            draw();
                        } else {
                            // Without any counts nothing is drawn, and only the progress bar is
                            // hidden.
                            showProgress(false);
                        }
                    }
                } catch (IOException e) {
                    Log.i("VelteVo", e.toString());
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(Throwable t, String response) {
                Log.i("VelteVo", response, t);
                showProgress(false);
            }
        });
    }

    /**
     * Clears the previous activity rows before adding the three types and steps, so reloads do not
     * stack rows; the snapshot, sparkline and final draw all use the same pos.
     */
    private void draw() {
        showProgress(false);
        factory.clearActivities();
        factory.populateGenericActivity(amount1, pos, types.get(first).aggro, agg, types.get(first).getResources());
        factory.populateGenericActivity(amount2, pos, types.get(second).aggro, agg, types.get(second).getResources());
        factory.populateGenericActivity(amount3, pos, types.get(third).aggro, agg, types.get(third).getResources());
        factory.populateGenericActivity(amount4, pos, steps.aggro, agg, steps.getResources());
        factory.populateSnapshot(pos, agg);
        factory.populateSparkline(pos, points);
        // The final draw is told whether the aggregation has any active days.
        factory.draw(pos, agg.getActiveDays() > 0);
    }

    /**
     * Data-change notifications are ignored; the dashboard reloads only from onCreateView or a
     * slider move.
     */
    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }
}
