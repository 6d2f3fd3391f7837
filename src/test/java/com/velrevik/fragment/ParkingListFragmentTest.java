package com.velrevik.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrevik.TestService;
import com.velrevik.visitlog.MainActivity;
import com.velrevik.visitlog.R;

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
        assertEquals(View.GONE, rows.getVisibility());
        TestService.WaitFor(() -> rows.getVisibility() == View.VISIBLE);
    }

    @Test
    public void parkingListShowsTheCarsSearchesByPlateAndRefreshes() throws Exception {
        assertEquals("Parking list", EmergencyListFragmentTest.Text(main, R.id.txtTitle));
        assertEquals("Head Office", EmergencyListFragmentTest.Text(main, R.id.txtLocationName));
        assertEquals(asList("HH KM 402", "EL 44120", "DK 30219"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));
        assertEquals(asList("Visitor", "Visitor", "Staff"), TestService.RowTexts(rows, R.id.txtVisitorHost));

        search.setQuery("km", false);
        assertEquals(asList("HH KM 402"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals(3, TestService.RowTexts(rows, R.id.txtParkingVehicleNo).size());

        // Tom Becker leaves by another desk; the reload no longer shows his car.
        EmergencyListFragmentTest.SignOutElsewhere(103);
        Refresh();
        assertEquals(asList("HH KM 402", "DK 30219"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));

        main.findViewById(R.id.fabHome).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void searchMatchesTheQuerysLastWordInAnyWordOfTheVisitorOrStaffPlateAndHoldsOverAReload() throws Exception {
        search.setQuery("km 30", false);
        assertEquals(asList("DK 30219"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));
        search.setQuery("4", false);
        assertEquals(asList("HH KM 402", "EL 44120"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));

        Refresh();
        assertEquals(asList("HH KM 402", "EL 44120"), TestService.RowTexts(rows, R.id.txtParkingVehicleNo));
    }
}
