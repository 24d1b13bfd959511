/*
 * Shows the committee list in a RecyclerView fed by CommitteeListAdaptor and sets the activity
 * title. The fragment is retained across configuration changes, while the view, layout manager and
 * adapter are rebuilt each time onCreateView runs.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlarex.sihapps.R;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.adaptors.CommitteeListAdaptor;

public class CommitteeFragment extends Fragment {

    public View committeeView;
    public RecyclerView rv_committee;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        getActivity().setTitle(R.string.committee_str);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        committeeView = inflater.inflate(R.layout.fragment_committee, container, false);
        rv_committee = committeeView.findViewById(R.id.rv_committee);
        // LinearLayoutManager lays items out vertically by default. It gets the application
        // context, while the adapter gets the activity.
        LinearLayoutManager llm = new LinearLayoutManager(SIHApp.getAppContext());
        rv_committee.setLayoutManager(llm);
        rv_committee.setAdapter(new CommitteeListAdaptor(getActivity()));
        return committeeView;
    }

}
