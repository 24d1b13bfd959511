/*
 * Shows the quick-links screen: onCreate retains the instance and sets the activity title, and
 * onCreateView inflates the static layout and keeps it in quickLinkView.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlarex.sihapps.R;

public class QuickLinkFragment extends Fragment {

    public View quickLinkView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so onCreate, and with it the title
        // call, does not run again on rotation.
        setRetainInstance(true);
        getActivity().setTitle(R.string.nav_quick_links);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        quickLinkView = inflater.inflate(R.layout.fragment_quick_link, container, false);
        return quickLinkView;
    }
}
