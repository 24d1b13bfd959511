/*
 * Shows a bar chart of per-state counts for one user statistics category, under a title that gives
 * the category and its total. newInstance flattens a state-to-count map into two parallel lists in
 * the argument bundle, and onCreate unpacks them into fields. onCreateView sets the title text and
 * bar color from the statistics type, then calls intiUI, which builds one bar per state from those
 * fields. onResume and onDestroyView show and hide the host activity's back button, so the host
 * must be a HomeActivity.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.constants.SIHEnums.INDIA_REGION;
import com.garlarex.sihapps.constants.SIHEnums.USER_STATISTICS_TYPES;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class DetailStatFragment extends Fragment implements OnChartValueSelectedListener {
    /**
     * Bundle keys, filled by newInstance in this order: title string, region, state names, state
     * counts, total count and statistics type.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String ARG_PARAM3 = "param3";
    public static final String ARG_PARAM4 = "param4";
    public static final String ARG_PARAM5 = "param5";
    public static final String ARG_PARAM6 = "param6";

    public String mParam1;
    public INDIA_REGION region;
    /**
     * Kept parallel to stateCounts, so index i of each list describes the same bar; onCreate
     * replaces both with the lists from the arguments.
     */
    public ArrayList<String> stateNames = new ArrayList<>();
    public ArrayList<Integer> stateCounts = new ArrayList<>();

    public BarChart mChart;
    /**
     * Total shown in the title, passed in separately rather than summed from stateCounts.
     */
    public int count = 0;
    /**
     * Stays holo blue only for a statistics type that reaches the switch's default branch in
     * onCreateView.
     */
    public int barColor = ColorTemplate.getHoloBlue();
    public USER_STATISTICS_TYPES statisticsType;
    public static final String TAG = "DetailStatFragment";

    public View titleBarView;
    public ImageView backButton;

    public DetailStatFragment() {
    }


    /**
     * A TreeMap's keySet and values iterate in the same ascending key order, so the two lists line
     * up; {"Goa"=3, "Bihar"=5} gives names [Bihar, Goa] and counts [5, 3].
     */
    public static DetailStatFragment newInstance(String param1, INDIA_REGION region, TreeMap<String, Integer> stateNameCount, int count, USER_STATISTICS_TYPES statisticsType) {
        ArrayList<String> statesName = new ArrayList(stateNameCount.keySet());
        ArrayList<Integer> stateCountList = new ArrayList(stateNameCount.values());

        DetailStatFragment fragment = new DetailStatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putSerializable(ARG_PARAM2, region);
        args.putStringArrayList(ARG_PARAM3, statesName);
        args.putIntegerArrayList(ARG_PARAM4, stateCountList);
        args.putInt(ARG_PARAM5, count);
        args.putSerializable(ARG_PARAM6, statisticsType);
        fragment.setArguments(args);
        return fragment;
    }

    public void intiUI(View view) {

        final Map<String, INDIA_REGION> statesRegionMap = new LinkedHashMap();

        // Center
        statesRegionMap.put("Chhattisgarh", INDIA_REGION.CENTRAL);
        statesRegionMap.put("Madhya Pradesh", INDIA_REGION.CENTRAL);
        statesRegionMap.put("Uttar Pradesh", INDIA_REGION.CENTRAL);
        statesRegionMap.put("Uttaranchal", INDIA_REGION.CENTRAL);

        // North
        statesRegionMap.put("Chandigarh", INDIA_REGION.NORTH);
        statesRegionMap.put("Delhi", INDIA_REGION.NORTH);
        statesRegionMap.put("Haryana", INDIA_REGION.NORTH);
        statesRegionMap.put("Himachal Pradesh", INDIA_REGION.NORTH);
        statesRegionMap.put("Jammu and Kashmir", INDIA_REGION.NORTH);
        statesRegionMap.put("Punjab", INDIA_REGION.NORTH);
        statesRegionMap.put("Rajasthan", INDIA_REGION.NORTH);

        //East
        statesRegionMap.put("Bihar", INDIA_REGION.EAST);
        statesRegionMap.put("Jharkhand", INDIA_REGION.EAST);
        statesRegionMap.put("Orissa", INDIA_REGION.EAST);
        statesRegionMap.put("West Bengal", INDIA_REGION.EAST);
        statesRegionMap.put("Assam", INDIA_REGION.EAST);
        statesRegionMap.put("Arunachal Pradesh", INDIA_REGION.EAST);
        statesRegionMap.put("Manipur", INDIA_REGION.EAST);
        statesRegionMap.put("Meghalaya", INDIA_REGION.EAST);
        statesRegionMap.put("Mizoram", INDIA_REGION.EAST);
        statesRegionMap.put("Nagaland", INDIA_REGION.EAST);
        statesRegionMap.put("Sikkim", INDIA_REGION.EAST);
        statesRegionMap.put("Tripura", INDIA_REGION.EAST);

        //West
        statesRegionMap.put("Dadra and Nagar Haveli", INDIA_REGION.WEST);
        statesRegionMap.put("Daman and Diu", INDIA_REGION.WEST);
        statesRegionMap.put("Goa", INDIA_REGION.WEST);
        statesRegionMap.put("Gujarat", INDIA_REGION.WEST);
        statesRegionMap.put("Maharashtra", INDIA_REGION.WEST);

        // South
        statesRegionMap.put("Andaman and Nicobar Islands", INDIA_REGION.SOUTH);
        statesRegionMap.put("Andhra Pradesh", INDIA_REGION.SOUTH);
        statesRegionMap.put("Karnataka", INDIA_REGION.SOUTH);
        statesRegionMap.put("Kerala", INDIA_REGION.SOUTH);
        statesRegionMap.put("Lakshadweep", INDIA_REGION.SOUTH);
        statesRegionMap.put("Pondicherry", INDIA_REGION.SOUTH);
        statesRegionMap.put("Tamil Nadu", INDIA_REGION.SOUTH);
        statesRegionMap.put("Telangana", INDIA_REGION.SOUTH);


        mChart = view.findViewById(R.id.statistics_barChart);
        mChart.setOnChartValueSelectedListener(this);

        ArrayList<String> xVals = new ArrayList<String>();

        // With a null or empty name list the chart gets no data and none of the styling below.
        if (stateNames != null && stateNames.size() >= 1) {
            mChart.setDrawBarShadow(false);
            mChart.setDrawValueAboveBar(true);

            ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

            for (int i = 0; i < stateNames.size(); i++) {
                xVals.add("   " + stateNames.get(i));

                // In this chart API a BarEntry takes the value first and the x index second, so
                // bar i sits under label i of xVals; stateCounts must hold at least as many items
                // as stateNames.
                yVals1.add(new BarEntry(stateCounts.get(i), i));
            }

            BarDataSet set1 = new BarDataSet(yVals1, "Cells");
            set1.setColor(barColor);

            // The chart library draws value labels on the bars only while fewer entries than this
            // are visible.
            mChart.setMaxVisibleValueCount(60);
            mChart.setPinchZoom(false);
            mChart.setDrawGridBackground(false);

            // The x labels are handed to the data object, which is how each bar gets its state
            // name.
            BarData data = new BarData(xVals, set1);

            mChart.setData(data);
            mChart.getAxisLeft().setDrawLabels(true);
            mChart.getAxisRight().setDrawLabels(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected from newInstance; without them statisticsType stays null and the
        // switch in onCreateView cannot run.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            region = (INDIA_REGION) getArguments().getSerializable(ARG_PARAM2);
            stateNames = getArguments().getStringArrayList(ARG_PARAM3);
            // If stateNames is null, contains throws and the empty catch leaves the field null,
            // which intiUI then skips.
            try {
                // Shorten the long island name so it fits as a chart label
                if (stateNames.contains("Andaman and Nicobar Islands") || stateNames.contains("Andaman & Nicobar Islands")) {
                    stateNames.remove("Andaman and Nicobar Islands");
                    stateNames.remove("Andaman & Nicobar Islands");
                    // Both spellings are removed before the short name is inserted at the front,
                    // so [Andaman and Nicobar Islands, Bihar] becomes [Andaman, Bihar].
                    stateNames.add(0, "Andaman");
                }
            } catch (Exception e) {
            }

            // The counts list is read as stored; the label edit above leaves it untouched.
            stateCounts = getArguments().getIntegerArrayList(ARG_PARAM4);
            count = getArguments().getInt(ARG_PARAM5);
            statisticsType = (USER_STATISTICS_TYPES) getArguments().getSerializable(ARG_PARAM6);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_stat, container, false);


        titleBarView = view.findViewById(R.id.titleBar);
        backButton = titleBarView.findViewById(R.id.titleBar_BackView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry, returning to whatever screen added this fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        TextView titleView = titleBarView.findViewById(R.id.titleBar_titleTxt);
        TextView titleTextView = view.findViewById(R.id.titleText);

        titleView.setText(getString(R.string.detailsStatics));

        // Each case writes the category and total into the title and picks a different index of
        // StatisticsFragment.VORDIPLOM_COLORS, from 0 to 6.
        switch (statisticsType) {

            case STUDENT: {
                titleTextView.setText("Student :    " + count);
                barColor = StatisticsFragment.VORDIPLOM_COLORS[0];
                break;
            }
            case SPOC: {
                titleTextView.setText("College SPOC's :    " + count);
                barColor = StatisticsFragment.VORDIPLOM_COLORS[2];
                break;
            }
            case MINISTRY: {
                titleTextView.setText("Ministry :    " + count);
                barColor = StatisticsFragment.VORDIPLOM_COLORS[5];
                break;
            }
            case MENTOR: {
                titleTextView.setText("Mentor :    " + count);
                barColor = StatisticsFragment.VORDIPLOM_COLORS[4];
                break;
            }

            case EVALUATOR: {
                titleTextView.setText("Evaluator :    " + count);
                barColor = StatisticsFragment.VORDIPLOM_COLORS[3];
                break;
            }

            case GUEST: {
                titleTextView.setText("Guest :    " + count);
                barColor = StatisticsFragment.VORDIPLOM_COLORS[1];
                break;
            }

            case STUDENT17: {
                titleTextView.setText("Student-2017 :    " + count);
                barColor = StatisticsFragment.VORDIPLOM_COLORS[6];
                break;
            }

            default:
                break;
        }

        // Called after the switch because intiUI colors the data set from barColor; calling it
        // earlier would draw the bars in the default blue.
        intiUI(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HomeActivity) getActivity()).showBackButton(false);
    }

    /**
     * Selection callbacks registered in intiUI; both do nothing, so tapping a bar triggers no
     * action here.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).showBackButton(true);
    }
}
