/*
 * Shows registration and app-installation statistics as two pie charts, with data fetched from the
 * statistics API when the fragment is created. The response callback in getStaticsDetails fills
 * the count fields and the per-state maps through parseJsonData, then calls setDataInPieChart and
 * initializeAppPieChart to draw into views inflated in onCreateView. Selecting a slice of the user
 * chart calls onValueSelected, which opens a detail fragment with that category's state map and
 * total. The instance is retained, and a small bundle carries studentCount between onDestroyView,
 * onSaveInstanceState and the next onCreateView.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.api.IVolleyCallback;
import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.constants.SIHEnums;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.models.VolleyResponse;
import com.garlarex.sihapps.utils.GeneralUtils;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsFragment extends Fragment implements OnChartValueSelectedListener {

    public static final String ARG_PARAM1 = "param1";
    public static String TAG =StatisticsFragment.class.getSimpleName();
    public PieChart userPieChart,appPieChart;
    /**
     * Per-role totals copied from the response; optInt leaves a role at 0 when its key is absent,
     * and totalCount is the sum of the five roles drawn in the user chart.
     */
    public int studentCount,mentorCount,spocCount,evalutaorCount,guestCount,ministryCount,student17Count;
    public int totalCount,ciscoCount;

    public int installCount,uninstallCount;
    /**
     * Each map is keyed by state name (by country for evaluators) and kept sorted by TreeMap;
     * onValueSelected casts these fields to TreeMap, which holds because every assignment comes
     * from a field initializer or from parseJsonData.
     */
    public Map<String, Integer> studentStates = new TreeMap<>();
    public Map<String, Integer> spocStates = new TreeMap<>();
    public Map<String, Integer> mentorStates = new TreeMap<>();
    public Map<String, Integer> ministryStates = new TreeMap<>();
    public Map<String, Integer> evaluatorStates = new TreeMap<>();
    public Map<String, Integer> guestStates = new TreeMap<>();
    public Map<String, Integer> student17States = new TreeMap<>();
    public TextView txtNotificationCount;

    public View rootView;

    /**
     * Seven fill colours for the user chart, applied in order to its slices.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
            Color.rgb(140, 234, 255), Color.rgb(255, 140, 157),
            Color.rgb(91, 197, 200), Color.rgb(200, 180, 157)
    };


    /**
     * Set by onDestroyView so that onSaveInstanceState reuses the bundle already built there
     * rather than building a new one; onSaveInstanceState clears it again.
     */
    public boolean createdStateInDestroyView;
    /**
     * Bundle handed from onDestroyView or the saved instance state to onCreateView, which restores
     * from it once and then sets it back to null.
     */
    public Bundle savedState = null;
    public static final String SAVED_BUNDLE_TAG = "saved_bundle";

    public StatisticsFragment() {
        // Required empty public constructor
    }

    /**
     * Center label for the user chart. In "Registered User \n N", indices 0 to 11 cover
     * "Registered " and are drawn 1.2 times larger; from index 15 (the space before the line
     * break) to the end the text is italic and holo blue, so the count N below is highlighted.
     */
    private SpannableString generateCenterSpannableText(int userCount) {
        SpannableString s = new SpannableString("Registered User \n "+userCount);
        s.setSpan(new RelativeSizeSpan(1.2f), 0, 11, 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), 15, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), 15, s.length(), 0);
        return s;
    }

    /**
     * Center label for the install chart, with the whole text enlarged 1.2 times.
     */
    private SpannableString generateCenterAppSpannableText() {
        SpannableString s = new SpannableString("App Installation");
        s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length(), 0);
        return s;
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment StatisticsFragment.
     */
    public static StatisticsFragment newInstance(String param1) {
        StatisticsFragment fragment = new StatisticsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only studentCount goes into the bundle under the key "Student", which onCreateView reads
     * back with the same key.
     */
    private Bundle saveState() { /* called either from onDestroyView() or onSaveInstanceState() */
        Bundle state = new Bundle();
        state.putInt("Student", studentCount);
        return state;
    }

    /**
     * Sends an asynchronous GET to the statistics endpoint and handles the reply in one callback:
     * a "data" object updates the fields and redraws both charts, a status plus error message is
     * shown as a toast, and a null JSON body falls back to the Volley error.
     */
    public void getStaticsDetails(){

        final VolleyRequest reqObj = new VolleyRequest(Request.Method.GET);
        reqObj.setRequestTAG(Constants.API.GET_STATICS);


        reqObj.setRequestUrl(Constants.API.BASE_URL + Constants.API.GET_STATICS);
        VollyServices.getInstance().execAsyncMethod(getActivity(), new IVolleyCallback() {
            @Override
            public void volleyResponse(VolleyResponse response) {
                try {
                    JSONObject respObj = response.getJsonObjectResponse();

                    if (respObj != null) {
                        if (respObj.has("data")) {
                            JSONObject object = respObj.getJSONObject("data");
                            // Missing keys yield 0 from optInt, so a partial payload still draws
                            // with zero-sized parts rather than failing.
                            studentCount = object.optInt("studentcount");
                            mentorCount = object.optInt("mentorcount");
                            spocCount = object.optInt("spoccount");
                            evalutaorCount = object.optInt("evaluatorcount");
                            ministryCount = object.optInt("ministrycount");
                            // Only these five roles form the total used as the percentage base in
                            // setDataInPieChart; registercount, installs and uninstalls are kept
                            // apart.
                            totalCount = studentCount + mentorCount + spocCount + evalutaorCount + ministryCount;

                            ciscoCount = object.optInt("registercount");
                            installCount = object.optInt("appinstallations");
                            uninstallCount = object.optInt("uninstallcount");

                            // optJSONArray returns null for a missing array, and parseJsonData
                            // then returns an empty map, so a detail screen opened later sees no
                            // states rather than crashing.
                            JSONArray studentArray = object.optJSONArray("statewiseStudents");
                            studentStates = parseJsonData(studentArray, SIHEnums.USER_STATISTICS_TYPES.STUDENT);
                            JSONArray spocArray = object.optJSONArray("statewiseSPOC");
                            spocStates = parseJsonData(spocArray, SIHEnums.USER_STATISTICS_TYPES.SPOC);
                            JSONArray mentorArray = object.optJSONArray("statewiseMentors");
                            mentorStates = parseJsonData(mentorArray, SIHEnums.USER_STATISTICS_TYPES.MENTOR);
                            JSONArray ministryArray = object.optJSONArray("statewiseMinistry");
                            ministryStates = parseJsonData(ministryArray, SIHEnums.USER_STATISTICS_TYPES.MINISTRY);
                            JSONArray evaluatorrArray = object.optJSONArray("countrywiseEvaluators");
                            evaluatorStates = parseJsonData(evaluatorrArray, SIHEnums.USER_STATISTICS_TYPES.EVALUATOR);
                            JSONArray guestArray = object.optJSONArray("statewiseGuests");
                            guestStates = parseJsonData(guestArray, SIHEnums.USER_STATISTICS_TYPES.GUEST);
                            JSONArray student17Array = object.optJSONArray("statewiseStudents2107");
                            student17States = parseJsonData(student17Array, SIHEnums.USER_STATISTICS_TYPES.STUDENT17);
                            // Both charts are redrawn only after every field and map is set,
                            // because setDataInPieChart reads totalCount and the role counts, and
                            // the install chart takes the two install fields.
                            setDataInPieChart();
                            initializeAppPieChart(installCount, uninstallCount);

                        } else if (respObj.has(Constants.KEYS.KEY_STATUS) && respObj.has(Constants.KEYS.KEY_ERROR_MESSAGE)) {
                            int status = respObj.getInt(Constants.KEYS.KEY_STATUS);
                            String message = respObj.optString(Constants.KEYS.KEY_ERROR_MESSAGE);
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Without a JSON body the outcome comes from the VolleyError; the branches
                        // are tested in this order, from specific subclasses to NetworkError.
                        if (response.getVolleyError() != null) {
                            VolleyError volleyError = response.getVolleyError();

                            // Only a plain network error is reported to the user
                            if (volleyError instanceof TimeoutError) {
                            } else if (volleyError instanceof NoConnectionError) {
                            } else if (volleyError instanceof ServerError) {
                            } else if (volleyError instanceof NetworkError) {
                                Toast.makeText(StatisticsFragment.this.getActivity(), StatisticsFragment.this.getActivity().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, reqObj, true);

    }



    /**
     * Draws installs and uninstalls as two slices at x-indices 0 and 1. Percent mode is on, but
     * the formatter prints each entry's own value cast to int, so the labels show counts; for
     * example 120 installs and 30 uninstalls fill 80% and 20% of the circle but are labelled "120"
     * and "30".
     */
    public void initializeAppPieChart(int installs,int uninstalls){
        appPieChart = rootView.findViewById(R.id.appInstalltionpiechart);
        appPieChart.setUsePercentValues(true);
        appPieChart.setVisibility(View.VISIBLE);

        ArrayList<Entry> yvals1 = new ArrayList<Entry>();
        yvals1.add(new Entry(installs, 0));
        yvals1.add(new Entry(uninstalls, 1));
        PieDataSet dataSet = new PieDataSet(yvals1, " Results");

        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("Install");
        xVals.add("Uninstall");

        // The formatter reads entry.getVal(), the raw value passed into the Entry, not the
        // computed percentage passed as value.
        final PieData chartData=  new PieData(xVals, dataSet);
        chartData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return ""+ (int) entry.getVal();
            }
        });

        appPieChart.setData(chartData);
        appPieChart.setDescription("This is Pie Chart");

        appPieChart.setHoleRadius(40f);
        appPieChart.setTransparentCircleRadius(43f);


        appPieChart.setDrawHoleEnabled(true);
        appPieChart.setHoleColor(Color.WHITE);

        appPieChart.setTransparentCircleColor(Color.WHITE);
        appPieChart.setTransparentCircleAlpha(110);


        appPieChart.setExtraOffsets(5, 10, 5, 5);

        appPieChart.setCenterText(generateCenterAppSpannableText());
        appPieChart.setDragDecelerationFrictionCoef(0.95f);




        // Colours and text style are set on the dataSet and chartData that were already given to
        // the chart above.
        dataSet.setColors(ColorTemplate.LIBERTY_COLORS);
        chartData.setValueTextSize(11f);
        chartData.setValueTextColor(Color.DKGRAY);

    }

    /**
     * Binds both chart views from the new layout and turns on percent mode without adding any
     * data; data arrives later through setDataInPieChart and initializeAppPieChart.
     */
    public void initializeUserPieChart(View view){
        userPieChart = view.findViewById(R.id.piechart);
        userPieChart.setUsePercentValues(true);

        appPieChart = view.findViewById(R.id.appInstalltionpiechart);
        appPieChart.setUsePercentValues(true);
    }

    /**
     * The fragment is passed on with a fixed tag; addToStack puts it on the back stack.
     */
    public void navigateToFragment(Fragment fragment, boolean addToStack) {
        GeneralUtils.initFragment(getActivity(), fragment, "statics", addToStack);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same fragment instance across configuration changes, so the count fields and
        // state maps live on while the view is rebuilt.
        setRetainInstance(true);
        this.getActivity().setTitle(R.string.statistics_lower);
        // A bundle from a previous instance is held until onCreateView restores from it.
        if (savedInstanceState != null)
            savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
        // The request starts before onCreateView has run; its callback draws into rootView and
        // txtNotificationCount, which onCreateView sets.
        getStaticsDetails();

    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {



        rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
        txtNotificationCount = rootView.findViewById(R.id.txt_notification_count);

        // Chart views are bound before any restore below, since setDataInPieChart and
        // initializeAppPieChart draw into them.
        initializeUserPieChart(rootView);

        // A bundle already taken in onCreate or left by onDestroyView wins over the one passed
        // here.
        if (savedInstanceState != null && savedState == null) {
            savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
        }
        // When restoring, only studentCount comes from the bundle; the charts are redrawn from
        // whatever the other fields hold, and with retained instances those are the values from
        // the last response.
        if (savedState != null) {
            this.studentCount = savedState.getInt("Student");
            setDataInPieChart();
            initializeAppPieChart(installCount,uninstallCount);
        }
        // Cleared so that a later view creation does not restore from the same bundle again.
        savedState = null;

        return rootView;

    }

    @Override
    public void onDestroyView() { /** Called when the view holded by Fragment is destroyed. */
        super.onDestroyView();

        // Builds the bundle here while the fields are current, and sets the flag so
        // onSaveInstanceState puts out this bundle instead of a new one.
        savedState = saveState();
        createdStateInDestroyView = true;
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Reuses the bundle from onDestroyView when the view was already torn down, otherwise
        // builds one now; the flag is reset so the next save builds afresh.
        outState.putBundle(SAVED_BUNDLE_TAG, createdStateInDestroyView ? savedState : saveState());
        createdStateInDestroyView = false;
        super.onSaveInstanceState(outState);


    }


    /**
     * Called for selections on the user chart, the only chart given this listener in the code
     * shown. The x-index follows the label order in setDataInPieChart: 0 Student, 1 Spoc, 2
     * Evaluator, 3 Mentor, 4 Ministry. Each case passes that role's state map and total to a new
     * DetailStatFragment and puts it on the back stack.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // A null entry means nothing is selected, so no screen is opened.
        if (e == null)
            return;
        switch (e.getXIndex()){
            case 0:
                    // This case navigates through this fragment's navigateToFragment with the
                    // fixed tag; the cases below go through HomeActivity.
                    navigateToFragment(DetailStatFragment.newInstance("Organizers", SIHEnums.INDIA_REGION.CENTRAL
                            , (TreeMap<String, Integer>) studentStates, studentCount, SIHEnums.USER_STATISTICS_TYPES.STUDENT), true);
                break;
            case 5:
                ((HomeActivity) getActivity()).navigateToFragment(DetailStatFragment.newInstance("Organizers", SIHEnums.INDIA_REGION.EAST
                        , (TreeMap<String, Integer>) guestStates, guestCount, SIHEnums.USER_STATISTICS_TYPES.GUEST), true);
                break;
            case 1:
                ((HomeActivity) getActivity()).navigateToFragment(DetailStatFragment.newInstance("Organizers", SIHEnums.INDIA_REGION.SOUTH
                       , (TreeMap<String, Integer>) spocStates, spocCount, SIHEnums.USER_STATISTICS_TYPES.SPOC), true);

                break;
            case 2:
                ((HomeActivity) getActivity()).navigateToFragment(DetailStatFragment.newInstance("Organizers", SIHEnums.INDIA_REGION.SOUTH
                       , (TreeMap<String, Integer>) evaluatorStates, evalutaorCount, SIHEnums.USER_STATISTICS_TYPES.EVALUATOR), true);

                break;
            case 3:
                ((HomeActivity) getActivity()).navigateToFragment(DetailStatFragment.newInstance("Organizers", SIHEnums.INDIA_REGION.SOUTH
                       , (TreeMap<String, Integer>) mentorStates, mentorCount, SIHEnums.USER_STATISTICS_TYPES.MENTOR), true);

                break;
            case 4:
                ((HomeActivity) getActivity()).navigateToFragment(DetailStatFragment.newInstance("Organizers", SIHEnums.INDIA_REGION.SOUTH
                       , (TreeMap<String, Integer>) ministryStates, ministryCount, SIHEnums.USER_STATISTICS_TYPES.MINISTRY), true);
                break;
            case 6:
                ((HomeActivity) getActivity()).navigateToFragment(DetailStatFragment.newInstance("Organizers", SIHEnums.INDIA_REGION.SOUTH
                     , (TreeMap<String, Integer>) student17States, student17Count, SIHEnums.USER_STATISTICS_TYPES.STUDENT17), true);
                break;
        }
        
    }

    /**
     * Turns an array of objects into a sorted map of name to count. "user_state" is the key for
     * every type except EVALUATOR, which uses "user_country". The count field depends on the type,
     * for example "spoc_count" for SPOC. A null array gives an empty map.
     */
    public Map<String, Integer> parseJsonData(JSONArray jsonArray,SIHEnums.USER_STATISTICS_TYPES type){
        Map<String, Integer> stateCounts  = new TreeMap<>();
        if (jsonArray != null){
            try {
                int len = jsonArray.length();
                for (int i=0;i<len;i++){

                    // If an element is not an object, optJSONObject returns null and the next call
                    // throws; the catch below then ends the loop and the entries read so far are
                    // returned.
                    JSONObject object = jsonArray.optJSONObject(i);
                    String stateName = object.optString("user_state");
                    int count = 0;
                        switch (type){
                            case STUDENT:
                                count = object.optInt("student_count");
                                break;
                            case SPOC:
                                count = object.optInt("spoc_count");
                                break;
                            case MENTOR:
                                count = object.optInt("mentor_count");
                                break;
                            case MINISTRY:
                                count = object.optInt("ministry_count");
                                break;
                            case EVALUATOR:
                                stateName = object.optString("user_country");
                                count = object.optInt("evaluator_count");
                                break;
                            case GUEST:
                                count = object.optInt("guest_count");
                                break;
                            case STUDENT17:
                                count = object.optInt("student2017_count");
                                break;
                        }
                    // A JSON null name comes back from optString as the text "null" and is stored
                    // as "undefined", so such rows group under one key.
                    if (stateName.equalsIgnoreCase("null")){
                        stateName = "undefined";
                    }
                    // put replaces the value, so when a name appears twice, the count from the
                    // later element is kept.
                    stateCounts.put(stateName,count);


                }

            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return stateCounts;
    }

    /**
     * Fills the user chart with each role's share of totalCount as a whole percentage. Each share
     * is rounded up, so for example counts of 1, 1 and 1 out of 3 each show 34%, and the labels
     * can add up to more than 100. If totalCount is 0 each division gives NaN, and the int cast
     * turns it into 0.
     */
    public void setDataInPieChart(){
        txtNotificationCount.setText(new StringBuilder(":         ").append(ciscoCount-3530).toString());
        userPieChart = rootView.findViewById(R.id.piechart);
        userPieChart.setUsePercentValues(true);
        userPieChart.setVisibility(View.VISIBLE);
        double student, spoc,evaluator,mentor,ministry;
        student =   Math.ceil(((double) studentCount / (double) totalCount) * 100);
        spoc =   Math.ceil(((double) spocCount / (double) totalCount) * 100);
        evaluator =   Math.ceil(((double) evalutaorCount / (double) totalCount) * 100);
        mentor =   Math.ceil(((double) mentorCount / (double) totalCount) * 100);
        ministry =   Math.ceil(((double) ministryCount / (double) totalCount) * 100);



        // Entry x-indices 0 to 4 match the xVals order below and the switch in onValueSelected;
        // changing one order means changing all three.
        ArrayList<Entry> yvals1 = new ArrayList<Entry>();
        yvals1.add(new Entry((int)student, 0));
        yvals1.add(new Entry((int)spoc, 1));
        yvals1.add(new Entry((int)evaluator, 2));
        yvals1.add(new Entry((int)mentor, 3));
        yvals1.add(new Entry((int)ministry, 4));
        PieDataSet dataSet = new PieDataSet(yvals1, "");



        dataSet.setSliceSpace(4f);



        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("Student");
        xVals.add("Spoc");
        xVals.add("Evaluator");
        xVals.add("Mentor");
        xVals.add("Ministry");

        PieData chartData=  new PieData(xVals, dataSet);
        userPieChart.setData(chartData);
        userPieChart.setDescription("This is Pie Chart");

        //set percentage value instaed of absolute val
        chartData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) entry.getVal() + "%";
            }
        });

        userPieChart.setData(chartData);
        userPieChart.setDescription("This is Pie Chart");


        userPieChart.setDrawHoleEnabled(true);
        userPieChart.setHoleRadius(40f);
        userPieChart.setTransparentCircleRadius(43f);
        userPieChart.getData().setDrawValues(true);

        // Slice names are hidden; category names come only through xVals and the legend.
        userPieChart.setDrawSliceText(false);

        userPieChart.setDrawHoleEnabled(true);
        userPieChart.setHoleColor(Color.WHITE);

        userPieChart.setTransparentCircleColor(Color.WHITE);
        userPieChart.setTransparentCircleAlpha(110);

        userPieChart.setExtraOffsets(5, 10, 5, 5);



        userPieChart.setCenterText(generateCenterSpannableText(totalCount));
        userPieChart.setDragDecelerationFrictionCoef(0.95f);

        dataSet.setColors(VORDIPLOM_COLORS);

        userPieChart.setDrawCenterText(true);
        chartData.setValueTextSize(9f);
        chartData.setValueTextColor(Color.DKGRAY);
        // This fragment becomes the selection listener, so a tap on a slice reaches
        // onValueSelected with that slice's x-index.
        userPieChart.setOnChartValueSelectedListener(this);
    }



}
