/*
 * Shows a CiscoLayout view built in code rather than inflated from XML, and sets the activity
 * title to the Cisco challenge string. The instance is retained across configuration changes.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlarex.sihapps.R;
import com.garlarex.sihapps.viewcontrollers.CiscoLayout;

public class CiscoFragment extends Fragment {

    public View ciscoView;
    public String url = "http://cs.co/SIH2018";

    public Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        getActivity().setTitle(R.string.cisco_challenge);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh CiscoLayout is built on each call, so a new view replaces the old one after
        // rotation.
        ciscoView = new CiscoLayout(getActivity());
        return ciscoView;

    }
}
