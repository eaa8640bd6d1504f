/*
 * Shows level progress for a Levels object that getInstance hands in. onCreateView inflates the
 * layout and finds the sublabel and graph views, then fills them from the stored result.
 * buildGraph chooses one of three texts, and for the two edge branches it also hides the graph.
 */
package org.veltevo.veltevo2.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.LevelsGraph;
import org.veltevo.veltevo2.models.Levels;

public class LevelsGraphFragment extends Fragment {

    private Levels result;
    private LevelsGraph graph;
    private TextView subLabel;

    /**
     * The result is kept in a plain field, not in the arguments Bundle, so only an instance built
     * here carries data. While result is null, onCreateView leaves both views with their layout
     * defaults.
     */
    public static LevelsGraphFragment getInstance(Levels result) {
        LevelsGraphFragment frag = new LevelsGraphFragment();
        frag.setLevels(result);
        return frag;
    }

    private void setLevels(Levels result) {
        this.result = result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_levels_graph, container, false);

        subLabel = ((TextView) root.findViewById(R.id.levels_progress_sublabel));
        graph = ((LevelsGraph) root.findViewById(R.id.levels_graph));

        if(result != null) {
            buildGraph();
        }

        return root;
    }


    private void buildGraph() {
        // A level of exactly 12, or any level below 3, hides the graph and shows a fixed message.
        // For example, level 2 takes the second branch and level 12 takes the first.
        if(result.getCurrent().getLevel() == 12) {
            subLabel.setText(getString(R.string.levels_you_hit_max));
            graph.setVisibility(View.GONE);
        }
        else if(result.getCurrent().getLevel() < 3) {
            subLabel.setText(getString(R.string.levels_unlocked_at));
            graph.setVisibility(View.GONE);
        }
        else {
            // The subtitle gets three values: the next level, that level's required points grouped
            // for the default locale (12500 shows as "12,500" under a US locale), and the
            // running-totals length minus one (eight totals give 7).
            subLabel.setText(String.format(getString(R.string.levels_progress_subtitle), result.getNext().getLevel(), NumberFormat.getInstance().format(result.getNext().getPointsRequiredForNextLevel()), result.getRunningTotals().length - 1));
            graph.setLevel(result);
        }
    }

}
