/*
 * Shows a goal plan read-only. The plan is flattened the same way into a header row per group
 * followed by its step rows, using two view types. Tapping a header's title shows or hides the
 * group description. Step rows show the name, the metric and the description, but hide the
 * completion checkbox and the log/skip panel, and no actions are attached.
 */
package org.veltevo.veltevo2.adapters;

import android.content.res.Resources;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.GoalPlan;

public class GoalPlanPreviewAdapter extends BaseAdapter {

    private final ArrayList<ItemHolder> items;
    private final Resources rez;

    /**
     * The Resources passed in supply the header colours. A null StepGroups yields no rows.
     */
    public GoalPlanPreviewAdapter(Resources rez, GoalPlan plan) {
        this.rez = rez;

        items = new ArrayList<ItemHolder>();

        if (plan.StepGroups != null) {
            for (GoalPlan.Group group : plan.StepGroups) {
                ItemHolder holder = new ItemHolder();
                holder.res = R.layout.stream_date_header;
                holder.obj = group;
                // Uppercased title and subtitle joined by an HTML bullet entity that is rendered
                // at bind time.
                holder.text = group.Title.toUpperCase() + " &bull; " + group.Subtitle.toUpperCase();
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
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // 0 for headers and 1 for steps, within the two types declared above, so a recycled view
        // always matches the layout its branch expects.
        return items.get(i).res == R.layout.stream_date_header ? 0 : 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater inflater = LayoutInflater.from(viewgroup.getContext());

        final int res = items.get(i).res;
        if (view == null) {
            view = inflater.inflate(res, null);
        }
        switch (res) {
            case R.layout.stream_date_header:
            {
                final GoalPlan.Group group = (GoalPlan.Group) items.get(i).obj;
                view.setBackgroundColor(rez.getColor(R.color.em_lt_grey));
                final TextView date = (TextView) view.findViewById(R.id.date);
                date.setTextColor(rez.getColor(R.color.em_dk_grey));
                date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                final TextView desc = (TextView) view.findViewById(R.id.desc);
                desc.setTextColor(rez.getColor(R.color.em_dk_grey));

                // When there is no description, the text and the listener are both cleared, so a
                // recycled header cannot show or toggle another group's description.
                if (group.Description != null) {
                    desc.setText(group.Description);
                    date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            desc.setVisibility(desc.getVisibility() == View.VISIBLE
                                    ? View.GONE
                                    : View.VISIBLE);
                        }
                    });
                } else {
                    desc.setText(null);
                    date.setOnClickListener(null);
                }

                // Html.fromHtml renders the bullet entity built in the constructor.
                date.setText(Html.fromHtml(items.get(i).text));
                break;
            }
            case R.layout.adapter_plan_item:
            {
                final GoalPlan.Step step = (GoalPlan.Step) items.get(i).obj;
                final TextView title = (TextView) view.findViewById(R.id.plan_title);
                title.setText(step.Name);

                // Type 2: step that is only checked off, without a metric
                final TextView metric = (TextView) view.findViewById(R.id.plan_metric);
                // Type-2 steps hide the metric; every other type shows it. Both cases set
                // visibility explicitly because the row may be recycled.
                if (step.Type == 2) {
                    metric.setVisibility(View.GONE);
                } else {
                    metric.setVisibility(View.VISIBLE);
                    metric.setText(step.Metric);
                }

                CheckBox check = (CheckBox) view.findViewById(R.id.plan_finished);
                check.setVisibility(View.GONE);

                if (step.Description != null) {
                    TextView sub = (TextView) view.findViewById(R.id.plan_subtitle);
                    sub.setVisibility(View.VISIBLE);
                    // Replaces the literal backslash-r-backslash-n character sequence with the
                    // platform line separator.
                    sub.setText(step.Description.replace("\\r\\n",
                            System.getProperty("line.separator")));
                } else {
                    view.findViewById(R.id.plan_subtitle).setVisibility(View.GONE);
                }

                View v = view.findViewById(R.id.plan_log_selection);
                // The panel is hidden only when the inflated layout contains it.
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
                break;
            }
            // items only ever holds the two layouts handled above.
            default:
                break;
        }

        return view;
    }

    public class ItemHolder {
        // //
        // Fields
        // //
        int res;
        String text;
        Object obj;
    }
}
