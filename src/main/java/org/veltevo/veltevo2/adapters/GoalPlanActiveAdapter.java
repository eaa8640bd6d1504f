/*
 * Flattens a goal plan into one row list: one header row for each step group, followed by one row
 * for each of its steps. Headers show the group's title and subtitle and, when the group has a
 * description, expand or collapse it while an arrow rotates. Step rows vary by status: completed
 * steps show a locked done checkbox and a points panel that can be expanded, skipped steps turn
 * the metric into an unskip link, and other steps show a log/skip panel that their checkbox
 * toggles. Logging a type-2 step, skipping and unskipping all call the API and refresh the
 * fragment on success. Logging any other step is handed to the fragment.
 */
package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.fragments.GoalFragment;
import org.veltevo.veltevo2.models.GoalPlan;

public class GoalPlanActiveAdapter extends BaseAdapter {

    /**
     * One holder per row, in display order, so a list position indexes it directly. The list is
     * built only in the constructor.
     */
    private final ArrayList<ItemHolder> items;
    private final Context context;
    private final Resources rez;
    /**
     * Receives step updates and log requests, and is refreshed after each successful API call.
     */
    private final GoalFragment frag;

    // //
    // Constructor
    // //
    public GoalPlanActiveAdapter(GoalFragment frag, Context context, GoalPlan plan) {
        this.frag = frag;
        this.context = context;
        this.rez = this.context.getResources();
        items = new ArrayList<ItemHolder>();

        // A null StepGroups leaves items empty, so the list shows no rows.
        if (plan.StepGroups != null) {
            for (GoalPlan.Group group : plan.StepGroups) {
                ItemHolder holder = new ItemHolder();
                holder.res = R.layout.stream_date_header;
                // Uppercased title and subtitle joined by an HTML bullet entity, which
                // Html.fromHtml renders when the header is bound. For example, "Week 1" and
                // "Start" become "WEEK 1 &bull; START".
                holder.text = group.Title.toUpperCase() + " &bull; " + group.Subtitle.toUpperCase();
                holder.obj = group;
                items.add(holder);

                for (final GoalPlan.Step step : group.Steps) {
                    ItemHolder pHold = new ItemHolder();
                    pHold.res = R.layout.adapter_plan_item;
                    pHold.obj = step;
                    items.add(pHold);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep header rows and step rows from being recycled into each other's
        // layout. getView depends on this when it reuses a view without checking its layout.
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // 0 for headers and 1 for steps. The value must stay below getViewTypeCount.
        return items.get(i).res == R.layout.stream_date_header ? 0 : 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater inflater = LayoutInflater.from(viewgroup.getContext());

        // The layout id both chooses which layout to inflate for a new view and selects the
        // binding branch below.
        final int res = items.get(i).res;
        if (view == null) {
            view = inflater.inflate(res, null);
        }
        switch (res) {
            case R.layout.stream_date_header:
            {
                final GoalPlan.Group group = (GoalPlan.Group) items.get(i).obj;
                // Colour, size and text are all set on every bind, because a recycled header may
                // have shown another group.
                view.setBackgroundColor(rez.getColor(R.color.em_lt_grey));
                final TextView date = (TextView) view.findViewById(R.id.date);
                date.setTextColor(rez.getColor(R.color.em_dk_grey));
                date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                date.setText(Html.fromHtml(items.get(i).text));

                final ImageView downArrow = (ImageView) view.findViewById(R.id.viewmore);
                // The arrow forwards its taps to the title, so both trigger the same description
                // toggle. When there is no description, the title's listener is removed and the
                // arrow is hidden.
                downArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        date.callOnClick();
                    }
                });
                final TextView desc = (TextView) view.findViewById(R.id.desc);
                desc.setTextColor(rez.getColor(R.color.em_black));
                if (group.Description != null) {
                    downArrow.setVisibility(View.VISIBLE);
                    desc.setText(group.Description);

                    date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tap turns the arrow between 0 and 180 degrees about the X axis
                            // over 300 ms, alongside showing or hiding the description.
                            downArrow.animate()
                                    .setDuration(300)
                                    .rotationX(downArrow.getRotationX() == 180 ? 0 : 180)
                                    .start();
                            desc.setVisibility(desc.getVisibility() == View.VISIBLE
                                    ? View.GONE
                                    : View.VISIBLE);
                        }
                    });
                } else {
                    downArrow.setVisibility(View.GONE);
                    desc.setText(null);
                    // Clearing the listener stops a recycled header from toggling the previous
                    // group's description.
                    date.setOnClickListener(null);
                }

                // The current group's title turns blue; other groups keep the dark grey set above.
                if (group.IsCurrent) {
                    date.setTextColor(rez.getColor(R.color.em_blue));
                }

                break;
            }
            case R.layout.adapter_plan_item:
            {
                final GoalPlan.Step step = (GoalPlan.Step) items.get(i).obj;
                final TextView title = (TextView) view.findViewById(R.id.plan_title);
                title.setText(step.Name);

                // Type 2: step that is only checked off, without a metric
                final TextView metric = (TextView) view.findViewById(R.id.plan_metric);
                // On the first bind the layout's original metric colours are saved in the tag, and
                // every later bind restores them. This is needed because the skipped branch paints
                // the metric blue and the row may be recycled.
                if (metric.getTag() == null) {
                    metric.setTag(metric.getTextColors());
                }
                metric.setTextColor((ColorStateList) metric.getTag());
                // Removes any unskip handler left over from a skipped step that used this row
                // before.
                metric.setOnClickListener(null);
                if (step.Type == 2) {
                    metric.setVisibility(View.GONE);
                } else {
                    metric.setVisibility(View.VISIBLE);
                    metric.setText(step.Metric);
                }

                final TextView subtitle = (TextView) view.findViewById(R.id.plan_subtitle);
                if (step.Description != null) {
                    subtitle.setVisibility(View.VISIBLE);
                    // Replaces the literal backslash-r-backslash-n character sequence in the text,
                    // not real control characters, with the platform line separator.
                    subtitle.setText(step.Description.replace("\\r\\n",
                            System.getProperty("line.separator")));
                } else {
                    subtitle.setVisibility(View.GONE);
                }

                final LinearLayout checkContainer = (LinearLayout) view.findViewById(R.id.plan_log_selection);
                final LinearLayout pointsContainer = (LinearLayout) view.findViewById(R.id.plan_points_container);
                final LinearLayout durationContainer = (LinearLayout) view.findViewById(R.id.duration_container);
                final TextView duration = (TextView) view.findViewById(R.id.step_duration);
                final View spacer = view.findViewById(R.id.detail_spacer);
                final TextView points = (TextView) view.findViewById(R.id.step_points);
                final CheckBox toggle = (CheckBox) view.findViewById(R.id.plan_finished);
                toggle.setVisibility(View.VISIBLE);
                final ImageView togglePoints = (ImageView) view.findViewById(R.id.plan_show_details);
                // Status 21: completed, 22: skipped
                if (step.Status == 21) {
                    // Completed step: the checkbox is locked in the checked state with the done
                    // icon, the details button toggles the points panel, and the log/skip panel is
                    // hidden.
                    toggle.setEnabled(false);
                    toggle.setChecked(true);
                    toggle.setButtonDrawable(R.drawable.activity_done);
                    togglePoints.setVisibility(View.VISIBLE);
                    togglePoints.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tap flips the panel. For example, a hidden panel becomes
                            // visible and the icon switches to icon_activityline_off; the next tap
                            // reverses both.
                            pointsContainer.setVisibility(pointsContainer.getVisibility() == View.VISIBLE
                                    ? View.GONE
                                    : View.VISIBLE);
                            int imageRes = pointsContainer.getVisibility() == View.VISIBLE
                                    ? R.drawable.icon_activityline_off
                                    : R.drawable.icon_activityline;
                            togglePoints.setImageResource(imageRes);
                        }
                    });
                    checkContainer.setVisibility(View.GONE);
                    if (subtitle != null) {
                        subtitle.setVisibility(View.GONE);
                    }

                } else if (step.Status == 22) {
                    // Skipped step: the checkbox is locked with the skip icon, and the metric
                    // becomes a blue link that resends the step with skip set to false.
                    toggle.setEnabled(false);
                    toggle.setButtonDrawable(R.drawable.activity_skip);
                    metric.setText(R.string.goal_plan_unskip);
                    metric.setTextColor(rez.getColor(R.color.em_blue));
                    metric.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setGoalPlanSkipped(step.GoalPlanStepId, false);
                        }
                    });
                    checkContainer.setVisibility(View.GONE);
                    if (subtitle != null) {
                        subtitle.setVisibility(View.GONE);
                    }
                } else {
                    // Open step: the checkbox is enabled and unchecked, the log/skip panel starts
                    // visible, and each checkbox tap shows or hides that panel.
                    checkContainer.setVisibility(View.VISIBLE);
                    toggle.setEnabled(true);
                    toggle.setChecked(false);
                    togglePoints.setVisibility(View.GONE);
                    toggle.setButtonDrawable(R.drawable.activity_blank);
                    toggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkContainer.setVisibility(checkContainer.getVisibility() == View.VISIBLE
                                    ? View.GONE
                                    : View.VISIBLE);
                        }
                    });
                }

                CheckBox logIt = (CheckBox) view.findViewById(R.id.plan_log_it);
                // Type-2 steps get the "did it" label and are marked done directly through the
                // API. Every other type passes the step to the fragment, which updates it and then
                // logs the activity.
                if (step.Type == 2) {
                    logIt.setText(context.getString(R.string.goal_plan_did_it));
                } else {
                    logIt.setText(context.getString(R.string.layouts2_log_it));
                }
                logIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (step.Type == 2) {
                            setSimplePlanDone(step.GoalPlanStepId);
                        } else {
                            frag.updateSteps(step);
                            frag.logActivity(step);
                        }
                    }
                });

                CheckBox skipIt = (CheckBox) view.findViewById(R.id.plan_skip_it);
                skipIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setGoalPlanSkipped(step.GoalPlanStepId, true);
                    }
                });

                TextView upNext = (TextView) view.findViewById(R.id.plan_up_next);
                // Whenever an IsNext step is bound, the up-next label is shown and the step is
                // passed to frag.updateSteps, so this call repeats each time the row scrolls into
                // view.
                if (step.IsNext) {
                    upNext.setVisibility(View.VISIBLE);
                    frag.updateSteps(step);
                } else {
                    upNext.setVisibility(View.GONE);
                }

                // Duration, spacer and points are reset before filling, so a recycled row never
                // shows another step's values. Duration appears only when the completed activity
                // has one.
                durationContainer.setVisibility(View.GONE);
                spacer.setVisibility(View.GONE);
                points.setText(null);
                if (step.CompletedActivity != null) {
                    if (step.CompletedActivity.Duration != null) {
                        durationContainer.setVisibility(View.VISIBLE);
                        spacer.setVisibility(View.VISIBLE);
                        duration.setText(step.CompletedActivity.Duration);
                    }
                    // Concatenating with an empty string turns PointsEarned into text.
                    points.setText(step.CompletedActivity.PointsEarned + "");
                }
            }
        }

        return view;
    }

    /**
     * Sends status "21" with skip set to false for the given step. On success the fragment
     * refreshes; on failure only the base handler runs.
     */
    private void setSimplePlanDone(String planStepId) {
        VelteVoAPI.sharedAPI().setGoalPlanStep(context, planStepId, "21", false, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                frag.refresh();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Passes a null status together with the skip flag. It serves both skipping (true) and
     * unskipping (false), and refreshes the fragment on success.
     */
    private void setGoalPlanSkipped(String planStepId, boolean skip) {
        VelteVoAPI.sharedAPI().setGoalPlanStep(context, planStepId, null, skip, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                frag.refresh();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Returns the first step flagged IsNext in display order, or null when no step is flagged.
     */
    public GoalPlan.Step getNextPlanStep() {
        if (items != null) {
            for (ItemHolder item : items) {
                if (item.obj instanceof GoalPlan.Step && ((GoalPlan.Step) item.obj).IsNext) {
                    return (GoalPlan.Step) item.obj;
                }
            }
        }

        return null;
    }

    /**
     * One row of the flattened list. res chooses the layout and the view type, text is set only
     * for headers, and obj holds the Group or the Step.
     */
    public class ItemHolder {
        // //
        // Fields
        // //
        int res;
        String text;
        Object obj;
    }
}
