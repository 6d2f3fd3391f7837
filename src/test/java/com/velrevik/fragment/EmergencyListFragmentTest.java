/*
 * Exercises the emergency list screen inside MainActivity: loading the people on site, searching,
 * toggling a checked status, pulling to refresh, going home, offline behaviour and empty lists.
 * OpenList presses a home-screen button, starts the activity that the button asked for, and waits
 * for the loading overlay to clear. The other test classes reuse OpenList, Text and
 * SignOutElsewhere. SignOutElsewhere posts straight to the test service so that the next reload
 * sees a changed list. Tests that point WebService.mainUrl at a failing address restore it in
 * finally, because that field is static and later tests read it.
 */
package com.velrevik.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrevik.TestService;
import com.velrevik.common.WebService;
import com.velrevik.visitlog.MainActivity;
import com.velrevik.visitlog.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tall phone, so that every row of the seeded lists is on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class EmergencyListFragmentTest {

    @Before
    public void setUp() {
        TestService.Start();
    }

    /** Presses a home button that starts MainActivity, opens it and waits for the list's answer. */
    static MainActivity OpenList(Activity home, int button) {
        home.findViewById(button).performClick();
        MainActivity main = TestService.StartNext(home, MainActivity.class);
        // The overlay becomes GONE once the first list request has returned.
        TestService.WaitFor(() -> MainActivity.progressLayout.getVisibility() == View.GONE);
        return main;
    }

    /** Signs a person out as another reception desk would, straight at the service. */
    static void SignOutElsewhere(int id) throws Exception {
        // The base address comes from the webservice.url system property, not from
        // WebService.mainUrl, so this still reaches the service while a test has swapped mainUrl.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("webservice.url") + "Cloud/SignOutVisitor").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The body is a JSON object holding only the person's ID, for 103 giving {"ID":103}.
        connection.getOutputStream().write(("{\"ID\":" + id + "}").getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request; any code other than 200 fails the test at
        // once.
        assertEquals(200, connection.getResponseCode());
    }

    static String Text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsThePeopleOnSiteSearchesTogglesRefreshesAndCloses() throws Exception {
        MainActivity main = OpenList(TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!"), R.id.btnEmergencyList);
        RecyclerView rows = main.findViewById(R.id.rvEmergencyList);

        assertEquals("Emergency list", Text(main, R.id.txtTitle));
        // On this screen txtPersonName shows the location name.
        assertEquals("Head Office", Text(main, R.id.txtPersonName));
        assertEquals(asList("Jonas Keller", "Tom Becker", "Sofie Strand", "Erik Dahl"), TestService.RowTexts(rows, R.id.txtVisitorName));
        assertEquals(asList("Keller Marine GmbH", "Becker Electrical", "Velrevik Shipping AS", "Velrevik Shipping AS"), TestService.RowTexts(rows, R.id.txtCompany));

        SearchView search = main.findViewById(R.id.svEmergencyList);
        // Passing false filters as the text is set, without submitting; the query narrows the list
        // to one person.
        search.setQuery("jonas kel", false);
        assertEquals(asList("Jonas Keller"), TestService.RowTexts(rows, R.id.txtVisitorName));
        // The close button clears the query, and all four rows return.
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals(4, TestService.RowTexts(rows, R.id.txtVisitorName).size());

        // Toggling row 0 sends the new status to the service, and the overlay shows until the
        // service answers.
        rows.getChildAt(0).findViewById(R.id.tbCheck).performClick();
        TestService.WaitFor(() -> MainActivity.progressLayout.getVisibility() == View.GONE);
        assertEquals("Checked", TestService.RowTexts(rows, R.id.tbCheck).get(0));

        // The reload shows the status the service now holds.
        TestService.PullToRefresh(main.findViewById(R.id.sflEmergency));
        // The rows are hidden while the reload runs and shown again when it returns.
        assertEquals(View.GONE, rows.getVisibility());
        TestService.WaitFor(() -> rows.getVisibility() == View.VISIBLE);
        // Row 0 now reads Checked from the service, so the toggle was saved; row 2 was already
        // checked, since only row 0 was toggled.
        assertEquals(asList("Checked", "Not checked", "Checked", "Not checked"), TestService.RowTexts(rows, R.id.tbCheck));

        main.findViewById(R.id.fabHome).performClick();
        // fabHome finishes MainActivity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void searchMatchesTheQuerysLastWordInAnyWordOfTheNameAndHoldsOverAReload() throws Exception {
        MainActivity main = OpenList(TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!"), R.id.btnEmergencyList);
        RecyclerView rows = main.findViewById(R.id.rvEmergencyList);
        SearchView search = main.findViewById(R.id.svEmergencyList);

        // Staff rows have no visitor name and are matched by their host name.
        search.setQuery("Tom ST", false);
        // Only the last word, ST, is used, matched without regard to case inside the name, so only
        // the staff row matches through its host name.
        assertEquals(asList("Sofie Strand"), TestService.RowTexts(rows, R.id.txtVisitorName));
        search.setQuery("er", false);
        // A substring match: er occurs inside two surnames and at the start of one first name.
        assertEquals(asList("Jonas Keller", "Tom Becker", "Erik Dahl"), TestService.RowTexts(rows, R.id.txtVisitorName));

        TestService.PullToRefresh(main.findViewById(R.id.sflEmergency));
        TestService.WaitFor(() -> rows.getVisibility() == View.VISIBLE);
        // The query is applied again to the reloaded rows, so the same three remain.
        assertEquals(asList("Jonas Keller", "Tom Becker", "Erik Dahl"), TestService.RowTexts(rows, R.id.txtVisitorName));

        search.setQuery(" ", false);
        // A query of only a space matches every row.
        assertEquals(4, TestService.RowTexts(rows, R.id.txtVisitorName).size());
    }

    @Test
    public void whenTheServiceFailsTheToggleKeepsTheSavedStatusAndALaterRefreshRuns() throws Exception {
        MainActivity main = OpenList(TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!"), R.id.btnEmergencyList);
        RecyclerView rows = main.findViewById(R.id.rvEmergencyList);
        SwipeRefreshLayout refresh = main.findViewById(R.id.sflEmergency);
        // mainUrl is static; the old value is kept so that finally can restore it for the rest of
        // this test and for later tests.
        String service = WebService.mainUrl;
        // Requests to this extra path segment fail, so both the toggle and the refresh meet a
        // failed call.
        WebService.mainUrl = service + "Gone/";
        try {
            rows.getChildAt(0).findViewById(R.id.tbCheck).performClick();
            TestService.WaitFor(() -> MainActivity.progressLayout.getVisibility() == View.GONE);
            // After the failed toggle the row still shows the status it had before the tap.
            assertEquals("Not checked", TestService.RowTexts(rows, R.id.tbCheck).get(0));
            TestService.PullToRefresh(refresh);
            // A refresh against the failing address still ends with the rows visible again.
            TestService.WaitFor(() -> rows.getVisibility() == View.VISIBLE);
        } finally {
            WebService.mainUrl = service;
        }
        TestService.PullToRefresh(refresh);
        // With the real address restored, a new pull is accepted and hides the rows, so the failed
        // refresh left nothing marked as running.
        assertEquals(View.GONE, rows.getVisibility());
        TestService.WaitFor(() -> rows.getVisibility() == View.VISIBLE);
        assertEquals(4, TestService.RowTexts(rows, R.id.txtVisitorName).size());
    }

    /** Offline, and back on the list from another screen (say, change password), which refetches it. */
    @Test
    public void offlineAPullStopsItsSpinnerAndAResumeKeepsNoStaleRows() throws Exception {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        home.findViewById(R.id.btnEmergencyList).performClick();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        TestService.WaitFor(() -> MainActivity.progressLayout.getVisibility() == View.GONE);
        MainActivity main = screen.get();
        RecyclerView rows = main.findViewById(R.id.rvEmergencyList);
        SwipeRefreshLayout refresh = main.findViewById(R.id.sflEmergency);
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        TestService.PullToRefresh(refresh);
        // The pull is refused with the no-internet toast, and the spinner is stopped rather than
        // left turning.
        assertEquals(main.getString(R.string.internetMsg), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());

        // Stopping and restarting the activity refetches the list on resume; while offline this
        // leaves the list empty instead of showing the old rows.
        screen.pause().stop().restart().start().resume();
        assertEquals(asList(), TestService.RowTexts(rows, R.id.txtVisitorName));

        // A row may leave out the optional fields.
        ((EmergencyListFragment) main.getSupportFragmentManager().findFragmentByTag(EmergencyListFragment.class.getName()))
                .GetJsonResponse("{\"isError\":false,\"data\":[{\"ID\":107,\"HostName\":\"Ida Berg\",\"Status\":true}]}");
        // The reply's only row carries just an ID, a host name and a status; the name column falls
        // back to the host name, and no missing field breaks parsing.
        assertEquals(asList("Ida Berg"), TestService.RowTexts(rows, R.id.txtVisitorName));
    }

    @Test
    public void emptyListsShowTheServicesMessage() throws Exception {
        // This person is signed out first, so this account's emergency and parking lists both come
        // back empty.
        SignOutElsewhere(201);
        Activity home = TestService.LogInToHome("kari.vik@nordhavn.example", "Harbour#1");

        MainActivity emergency = OpenList(home, R.id.btnEmergencyList);
        // The toast carries the service's message for an empty list, and the adapter holds no
        // rows.
        assertEquals("No one is signed in on site.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) emergency.findViewById(R.id.rvEmergencyList)).getAdapter().getItemCount());
        // Finishing the emergency screen lets the same home activity open the parking list next.
        emergency.findViewById(R.id.fabHome).performClick();

        MainActivity parking = OpenList(home, R.id.btnParkingList);
        assertEquals("No cars are parked on site.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) parking.findViewById(R.id.rvParkingList)).getAdapter().getItemCount());
    }
}
