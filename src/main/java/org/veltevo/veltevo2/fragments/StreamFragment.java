/*
 * Shows a person's stream in a StreamView wrapped in a SwipeRefreshLayout, inside a RelativeLayout
 * that also holds a floating date header. The person id comes from the fragment arguments or from
 * MainActivity.person, and it is resolved before the view is set up. As the IStreamViewParent, the
 * fragment supplies the date header and the progress display, while pull-to-refresh and data
 * changes are forwarded to the StreamView.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.layouts.stream.IStreamViewParent;
import org.veltevo.veltevo2.layouts.stream.StreamView;
import org.veltevo.veltevo2.util.StreamUtil;

public class StreamFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, IStreamViewParent {
    private String personId;
    private StreamView streamView;
    private RelativeLayout streamContainer;
    private View dateHeaderView;

    /**
     * Reads the first "extra_parameters" entry, then lets "person_id" override it; for example,
     * ["42"] with person_id "7" gives "7". Without arguments, it uses MainActivity.person, or
     * starts the /stream route when that is null.
     */
    private void obtainArgs(){
        Bundle args = getArguments();
        if(args != null){
            List<String> strings = args.getStringArrayList("extra_parameters");
            if(strings != null && strings.size() > 0){
                personId = strings.get(0);
            }

            // an explicit person id takes precedence over the extra parameters
            String argPersonId = args.getString("person_id");
            if(argPersonId != null){
                personId = argPersonId;
            }
        }
        else{
            if(MainActivity.person != null){
                personId = MainActivity.person.getPersonId();
            }
            else{
                // personId stays null on this path, and onCreateView still builds the view with
                // it.
                Intent intent = Router.getIntentForRoute("/stream");
                startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        obtainArgs();

        streamView = new StreamView( getActivity() );
        streamView.setDividerHeight(0);
        // Initialized with the person id before the refresh layout exists; the refresh layout is
        // attached just below.
        streamView.initialize(this, personId, true);

        // refreshLayout is a field on StreamView that is set here; the StreamView becomes its
        // child, so a pull triggers onRefresh.
        streamView.refreshLayout = new SwipeRefreshLayout( getContext(), null );
        streamView.refreshLayout.setOnRefreshListener( this );
        streamView.refreshLayout.addView( streamView );

        streamView.refreshLayout.setColorSchemeResources(
                R.color.em_lt_grey,
                R.color.em_md_grey,
                R.color.em_dk_grey,
                R.color.em_black);

        // load the initial stream
        streamView.refresh();

        // This container is the fragment's root; showDateHeader later adds the floating header to
        // it.
        streamContainer = new RelativeLayout( getContext() );
        streamContainer.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        streamContainer.addView( streamView.refreshLayout );

        return streamContainer;
    }

    @Override
    public void onResume() {
        super.onResume();

        // streamView is null until onCreateView has run.
        if(streamView != null)
            streamView.showUserMessage();
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
        // This assumes the view has been created, since streamView is dereferenced without a
        // check.
        streamView.handleDataModified( sourceAPI, sourceClassId, action, objectId );
    }

    @Override
    public void onRefresh() {
        streamView.refresh();
    }

    @Override
    public ArrayList<View> getHeaderViews(boolean hasPersonId) {
        // Returning null means no header views are supplied.
        return null;
    }

    @Override
    public void showDateHeader(Date date) {
        if (streamContainer != null) {
            // The header view is made once and reused for every later date.
            if (dateHeaderView == null) {
                dateHeaderView = StreamUtil.setupFloatingDateView(streamContainer, date);
            }

            StreamUtil.showDateHeader(streamContainer, dateHeaderView, date);
        }
    }

    /**
     * Scrolls the stream to the given item; it does nothing before the view exists.
     */
    public void navigateToItem(String streamItemId) {
        if(streamView != null){
            streamView.navigateToStreamItem(streamItemId);
        }
    }

    @Override
    public void showProgressBar( boolean show ) {
        showProgress( show );
    }
 }
