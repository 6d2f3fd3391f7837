/*
 * Tests the parking list screen opened from the home screen. It covers rows of plates with a
 * visitor or staff label, searching by plate, and a reload after a sign-out at another desk. It
 * also covers refreshes that are refused and refreshes that fail. setUp opens the list and keeps
 * the activity, its RecyclerView and its SearchView for each test. Refresh pulls to refresh and
 * expects the rows hidden until the reload returns.
 */
package com.velrevik.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrevik.TestService;
import com.velrevik.common.WebService;
import com.velrevik.visitlog.MainActivity;
import com.velrevik.visitlog.R;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ParkingListFragmentTest {

    MainActivity main;
    RecyclerView rows;
    SearchView search;

    @Before
    public void setUp() {
        TestService.Start();
        main = EmergencyListFragmentTest.OpenList(TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!"), R.id.btnParkingList);
        rows = main.findViewById(R.id.rvParkingList);
        search = main.findViewById(R.id.svParkingList);
    }

    void Refresh() throws Exception {
        TestService.PullToRefresh(main.findViewById(R.id.sflParking));
        // GONE right after the pull shows the reload was really sent; a refused pull would leave
        // the rows visible.
        assertEquals(View.GONE, rows.getVisibility());
        TestService.WaitFor(() -> rows.getVisibility() == View.VISIBLE);
    }

    @Test
    public void parkingListShowsTheCarsSearchesByPlateAndRefreshes() throws Exception {
        assertEquals("Parking list", EmergencyListFragmentTest.Text(main, R.id.txtTitle));
        assertEquals("Head Office", EmergencyListFragmentTest.Text(main, R.id.txtLocationName));
        assertEquals(asList("HH KM 402", "EL 44120", "DK 30219"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));
        // The label column shows Visitor or Staff according to the kind of row.
        assertEquals(asList("Visitor", "Visitor", "Staff"), TestService.RowTexts(rows, R.id.txtVisitorHost));

        // Matching ignores case, so km finds the plate holding KM.
        search.setQuery("km", false);
        assertEquals(asList("HH KM 402"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals(3, TestService.RowTexts(rows, R.id.txtParkingVehicleNo).size());

        // Tom Becker leaves by another desk; the reload no longer shows his car.
        EmergencyListFragmentTest.SignOutElsewhere(103);
        // The reload must drop the signed-out visitor's car.
        Refresh();
        // The middle car is gone after the reload.
        assertEquals(asList("HH KM 402", "DK 30219"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));

        // A visitor without a plate of their own gets no plate and label from the view it is bound to.
        ((ParkingListFragment) main.getSupportFragmentManager().findFragmentByTag(ParkingListFragment.class.getName()))
                .alParkingList.get(0).setVisitorCarRegistrationNo("");
        // alParkingList backs the adapter; after the first plate is blanked, notifyDataSetChanged
        // rebinds the visible rows.
        rows.getAdapter().notifyDataSetChanged();
        // A blank plate empties both the plate and its label; binding must set them, since a
        // reused view would otherwise keep the previous row's text.
        assertEquals(asList("", "DK 30219"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));
        assertEquals(asList("", "Staff"), TestService.RowTexts(rows, R.id.txtVisitorHost));

        main.findViewById(R.id.fabHome).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void searchMatchesTheQuerysLastWordInAnyWordOfTheVisitorOrStaffPlateAndHoldsOverAReload() throws Exception {
        // Only the last word, 30, is matched, and it occurs only in the staff plate, so the first
        // word km has no effect.
        search.setQuery("km 30", false);
        assertEquals(asList("DK 30219"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));
        search.setQuery("4", false);
        // The digit 4 occurs in two of the three plates.
        assertEquals(asList("HH KM 402", "EL 44120"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));

        // The reload keeps the query and applies it to the new rows.
        Refresh();
        assertEquals(asList("HH KM 402", "EL 44120"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));
    }

    @Test
    public void aRefreshThatIsNotSentStopsTheSpinnerAndOneThatFailsLetsTheNextOneRun() throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.sflParking);
        // No refresh is sent while a load shows the overlay, nor offline.
        MainActivity.progressLayout.setVisibility(View.VISIBLE);
        // With the overlay shown the pull is ignored and the spinner is stopped.
        TestService.PullToRefresh(layout);
        assertFalse(layout.isRefreshing());
        // The overlay is hidden again by hand, since no request is running that would clear it.
        MainActivity.progressLayout.setVisibility(View.GONE);

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the refreshes that follow.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        TestService.PullToRefresh(layout);
        assertFalse(layout.isRefreshing());
        shadowOf(network).setActiveNetworkInfo(online);

        // The service cannot be reached: nothing answers on a port just closed.
        String url = WebService.mainUrl;
        // Binding port 0 takes a free port; closing it at once leaves a port where nothing
        // listens, so connections are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The same path as the service, but on the closed port.
        WebService.mainUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/Cloud/";
        try {
            // Even a reload whose connection fails shows the rows again.
            Refresh();
        } finally {
            WebService.mainUrl = url;
        }
        // With the address restored, the next pull goes out and reloads all three cars, so the
        // failure left no refresh stuck.
        Refresh();
        assertEquals(3, TestService.RowTexts(rows, R.id.txtParkingVehicleNo).size());
    }
}
