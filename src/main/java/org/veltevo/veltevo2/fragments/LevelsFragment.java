package org.veltevo.veltevo2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.Levels;

/**
 * Handles the levels display
 */
public class LevelsFragment extends BaseFragment
{

    private Levels level;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_levels, container, false);
        // Levels are fetched on every view creation. The child fragments are added only once the
        // response arrives.
        getLevels();
        return v;
    }

    /**
     * Adds an instance of the Levels Donuts and the Levels Graph to the view, drawing them
     */
    private void buildLevels()
    {
        // Called from the network callback, possibly after state has been saved, when a plain
        // commit would throw. These replace what the containers held, so a view made again does
        // not stack a second donut and graph.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_levels_donuts, LevelsDonutFragment.getInstance(level))
                .commitAllowingStateLoss();
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_levels_graph, LevelsGraphFragment.getInstance(level))
                .commitAllowingStateLoss();
    }

    /**
     * Makes API call to get levels data and sets it internally, builds the levels views on success
     */
    private void getLevels()
    {
        VelteVoAPI.sharedAPI().getLevels(getContext(), new EMAPIResponseHandler()
        {
            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                // A reply that comes after the screen is left has no activity to show it in.
                if (getActivity() == null) return;
                try
                {
                    ObjectMapper map = new ObjectMapper();
                    level = map.readValue(content, Levels.class);
                    // A null result, for example from a JSON "null" body, is handled like a
                    // failure and leaves the screen.
                    if (level != null)
                    {
                        buildLevels();
                    } else
                    {
                        getActivity().onBackPressed();
                    }
                } catch (IOException e)
                {
                    // Parse errors and request failures both report and then go back, so the
                    // screen is never left empty.
                    errorMessage(e, "unable to get levels");
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                if (getActivity() == null) return;
                errorMessage(error, "unable to get levels");
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId)
    {

    }
}
