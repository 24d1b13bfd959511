/*
 * Robolectric tests of the admin's statistics screen. Users are registered on the backend through
 * AppTestBase, the admin logs in and opens the Statistics tile, and each chart value is compared
 * with a fresh metadata/getstatistics answer read in the same test. That way the expected numbers
 * follow whatever users the server holds. Selecting a pie slice must replace Statistics with a
 * DetailStatFragment for that role, and its back arrow must bring Statistics back.
 */
package com.garlarex.sihapps;

import android.os.Looper;
import android.widget.TextView;

import com.garlarex.sihapps.constants.SIHEnums.USER_STATISTICS_TYPES;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.fragments.DetailStatFragment;
import com.garlarex.sihapps.viewcontrollers.fragments.StatisticsFragment;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The statistics screen's pies and registration count, and a slice opening its role's detail. */
public class StatisticsTest extends AppTestBase {

    /**
     * Opens the tile and polls until both pie charts have data, since they are filled after the
     * fragment appears.
     */
    private static StatisticsFragment openStatistics(HomeActivity admin) {
        StatisticsFragment stats = (StatisticsFragment) openTile(admin, R.string.statistics);
        waitUntil(() -> stats.userPieChart.getData() != null && stats.appPieChart.getData() != null);
        return stats;
    }

    /**
     * Highlights slice xIndex of data set 0 with the listener called, as a tap would. It then
     * idles the main looper so the resulting fragment change is done before the container's
     * fragment is read.
     */
    private static DetailStatFragment select(HomeActivity admin, StatisticsFragment stats, int xIndex) {
        stats.userPieChart.highlightValue(new Highlight(xIndex, 0), true);
        shadowOf(Looper.getMainLooper()).idle();
        return (DetailStatFragment) admin.getSupportFragmentManager().findFragmentById(R.id.layout_home_container);
    }

    @Test
    public void statisticsShowTheServersCounts() throws Exception {
        registerOnBackend("Spoc", 5, "Kerala");
        registerOnBackend("Spoc", 5, "Goa");
        registerOnBackend("Spoc", 5, "Goa");
        HomeActivity admin = logIn(BackendServer.ADMIN_EMAIL, BackendServer.ADMIN_PASSWORD);
        StatisticsFragment stats = openStatistics(admin);
        // Read after the registrations, so the expected counts cover every user the server has
        // counted, not only the three added here.
        JSONObject server = post("metadata/getstatistics", "{}").getJSONObject("data");

        PieData users = stats.userPieChart.getData();
        assertEquals(Arrays.asList("Student", "Spoc", "Evaluator", "Mentor", "Ministry"), users.getXVals());
        int total = server.getInt("studentcount") + server.getInt("spoccount") + server.getInt("evaluatorcount")
                + server.getInt("mentorcount") + server.getInt("ministrycount");
        String[] keys = {"studentcount", "spoccount", "evaluatorcount", "mentorcount", "ministrycount"};
        for (int x = 0; x < 5; x++) {
            // Each slice holds a rounded-up percentage of the five-role total. With 1 student and
            // 2 SPOCs, the total of 3 gives 34 and 67, so the slices may sum past 100. The total
            // here is at least 3, so there is no division by zero.
            assertEquals(keys[x], (int) Math.ceil(100.0 * server.getInt(keys[x]) / total),
                    (int) users.getDataSetByIndex(0).getEntryForXIndex(x).getVal());
        }
        PieData installs = stats.appPieChart.getData();
        assertEquals(Arrays.asList("Install", "Uninstall"), installs.getXVals());
        // The install slice holds the raw appinstallations count, not a percentage.
        assertEquals(server.getInt("appinstallations"), (int) installs.getDataSetByIndex(0).getEntryForXIndex(0).getVal());
        // The label shows a colon, nine spaces, then registercount less the 3530 baseline.
        assertEquals(":         " + (server.getInt("registercount") - 3530), stats.txtNotificationCount.getText().toString());

        // Index 1 is the Spoc slice in the label order checked above.
        DetailStatFragment detail = select(admin, stats, 1);
        assertSame(USER_STATISTICS_TYPES.SPOC, detail.statisticsType);
        assertEquals("College SPOC's :    " + server.getInt("spoccount"),
                ((TextView) detail.getView().findViewById(R.id.titleText)).getText().toString());
        BarData bars = detail.mChart.getData();
        // Bar labels carry three leading spaces, and a missing label would give -1 here.
        int goa = bars.getXVals().indexOf("   Goa");
        int goaSpocs = 0;
        // Sums every Goa row, so the two Goa SPOCs registered above are included.
        for (int i = 0; i < server.getJSONArray("statewiseSPOC").length(); i++) {
            JSONObject row = server.getJSONArray("statewiseSPOC").getJSONObject(i);
            goaSpocs += row.getString("user_state").equals("Goa") ? row.getInt("spoc_count") : 0;
        }
        assertEquals(goaSpocs, (int) bars.getDataSetByIndex(0).getEntryForXIndex(goa).getVal());
    }

    /** Each slice opens the detail of the role its label names (evaluators per country), whose back arrow returns to Statistics. */
    @Test
    public void eachSliceOpensItsOwnRole() throws Exception {
        // One Goa evaluator makes sure the evaluator detail has at least one country bar to
        // compare.
        registerOnBackend("Evaluator", 8, "Goa");
        HomeActivity admin = logIn(BackendServer.ADMIN_EMAIL, BackendServer.ADMIN_PASSWORD);
        for (int x = 0; x < 5; x++) {
            // Reopened from the tile each round, then slice x is selected.
            StatisticsFragment stats = openStatistics(admin);
            String label = stats.userPieChart.getData().getXVals().get(x);
            DetailStatFragment detail = select(admin, stats, x);
            // The uppercased label must equal the role enum's name, so "Mentor" must give MENTOR.
            assertEquals(label.toUpperCase(), detail.statisticsType.name());
            detail.getView().findViewById(R.id.titleBar_BackView).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The label is the failure message, naming the slice whose back arrow did not return
            // to Statistics.
            assertTrue(label, admin.getSupportFragmentManager().findFragmentById(R.id.layout_home_container) instanceof StatisticsFragment);
        }
        JSONObject server = post("metadata/getstatistics", "{}").getJSONObject("data");
        DetailStatFragment evaluators = select(admin, openStatistics(admin), 2);
        JSONArray countries = server.getJSONArray("countrywiseEvaluators");
        for (int i = 0; i < countries.length(); i++) {
            // Row i of countrywiseEvaluators must be bar i, with the same three-space label prefix
            // and evaluator_count as its value.
            assertEquals("   " + countries.getJSONObject(i).getString("user_country"), evaluators.mChart.getData().getXVals().get(i));
            assertEquals(countries.getJSONObject(i).getInt("evaluator_count"),
                    (int) evaluators.mChart.getData().getDataSetByIndex(0).getEntryForXIndex(i).getVal());
        }
    }
}
