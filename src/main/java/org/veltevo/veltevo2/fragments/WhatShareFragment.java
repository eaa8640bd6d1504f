package org.veltevo.veltevo2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.veltevo.veltevo2.R;

/**
 * "What is Share the Love?": explains the Share the Love screen. Opened from the profile's
 * what_is_stl link through the "/sharethelove?" route.
 */
public class WhatShareFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_what_share, container, false);
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) { /* Not used */ }
}
