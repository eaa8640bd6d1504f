/*
 * Shows the current user's synced-activity stream in a StreamView inside a full-size
 * RelativeLayout, and acts as that view's parent for progress and date headers. onCreateView flags
 * the stream as synced, gives it an empty adapter, initializes it with MainActivity's person id
 * and starts a refresh.
 */
package org.veltevo.veltevo2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;

import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.adapters.StreamAdapter;
import org.veltevo.veltevo2.layouts.stream.IStreamViewParent;
import org.veltevo.veltevo2.layouts.stream.StreamView;
import org.veltevo.veltevo2.util.StreamUtil;

public class SyncedActivitiesFragment extends BaseFragment implements IStreamViewParent {
    private RelativeLayout streamContainer;
    private View dateHeaderView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saved) {
        StreamView streamView = new StreamView(getActivity());
        streamView.syncedActivityStream = true;
        streamView.setAdapter(new StreamAdapter(new ArrayList<>(), null));

        streamContainer = new RelativeLayout(getContext());
        streamContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        streamContainer.addView(streamView);

        streamView.initialize(this, MainActivity.person.getPersonId(), false, true);

        streamView.refresh();

        return streamContainer;
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
        // do nothing
    }

    @Override
    public void showProgressBar(boolean b) {
        showProgress(b);
    }

    @Override
    public ArrayList<View> getHeaderViews(boolean hasPersonId) {
        // No header views are supplied, whatever hasPersonId is.
        return null;
    }

    @Override
    public void showDateHeader(Date date) {
        // Calls made before onCreateView are ignored because the container is still null. The
        // floating date view is created on the first call and reused after that.
        if(streamContainer != null) {
            if(dateHeaderView == null) {
                dateHeaderView = StreamUtil.setupFloatingDateView(streamContainer, date);
            }
            StreamUtil.showDateHeader(streamContainer, dateHeaderView, date);
        }
    }
}
