package org.veltevo.veltevo2.adapters;

import android.view.View;
import android.widget.LinearLayout;

import org.veltevo.veltevo2.layouts.EMTab;

/**
 * Fills a LinearLayout with one equally wide EMTab per entry of a string array, like
 * EMTabContainer does for itself, for tab rows that are built in code. The first tab starts
 * selected without telling the listener; a tap selects that tab and tells the listener, even
 * when it was already selected.
 */
public class TabAdapter {

    public interface OnTabSelected {
        void onSelected(int position);
    }

    private final LinearLayout container;
    private OnTabSelected listener;

    public TabAdapter(LinearLayout container, int optionsId) {
        this.container = container;
        String[] options = container.getResources().getStringArray(optionsId);

        // Old tabs are removed first; zero width with weight 1/n splits the row evenly.
        container.removeAllViews();
        float weight = 1f / options.length;
        for (int j = 0; j < options.length; j++) {
            final int i = j;
            EMTab tab = new EMTab(container.getContext());
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
            tab.setText(options[i]);
            if (i == 0)
                tab.setState(EMTab.State.SELECTED);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabSelected(i);
                }
            });
            container.addView(tab);
        }
    }

    public void setOnTabSelectedListener(OnTabSelected listener) {
        this.listener = listener;
    }

    private void setTabSelected(int i) {
        for (int j = 0; j < container.getChildCount(); j++) {
            ((EMTab) container.getChildAt(j)).setState(EMTab.State.UNSELECTED);
        }
        ((EMTab) container.getChildAt(i)).setState(EMTab.State.SELECTED);

        if (listener != null)
            listener.onSelected(i);
    }
}
