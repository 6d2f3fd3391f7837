/*
 * Tests for the pre-booking search form, which is opened from the list's search menu item. Each
 * test opens the list with the list test's helpers, enters criteria, presses search and expects
 * the app to return to the list showing only the matching rows. OpenSearch checks that the search
 * form is on top and has its title before any field is used.
 */
package com.velrevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevik.TestService;
import com.velrevik.visitlog.HomeActivity;
import com.velrevik.visitlog.R;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PreBookingSearchFragmentTest {

    @Before
    public void setUp() {
        TestService.Start();
    }

    /** Opens the search form from the list's search menu item. */
    static void OpenSearch(Activity home) {
        // The item is passed to the activity's own handler, which is the same path a toolbar tap
        // takes.
        home.onOptionsItemSelected(PreBookingListFragmentTest.MenuItem(R.id.search));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreBookingSearchFragment.class.getName(), PreBookingListFragmentTest.TopEntry(home));
        assertEquals(home.getString(R.string.searchPrebook), HomeActivity.txtTitle.getText().toString());
    }

    @Test
    public void typedCriteriaComeBackToTheListWhichShowsOnlyTheMatches() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        PreBookingListFragmentTest.OpenList(home);

        OpenSearch(home);
        ((EditText) home.findViewById(R.id.etCmp)).setText("keller");
        ((EditText) home.findViewById(R.id.etHost)).setText("SOFIE");
        home.findViewById(R.id.btnSearch).performClick();

        // Searching pops back to the list, which then holds only the single match.
        RecyclerView list = PreBookingListFragmentTest.WaitForRows(home, 1);
        assertEquals(PreBookingListFragment.class.getName(), PreBookingListFragmentTest.TopEntry(home));
        assertEquals(Collections.singletonList("Jonas Keller"), TestService.RowTexts(list, R.id.txtVisitorName));
    }

    @Test
    public void dateOfVisitPickedInTheSearchFindsTheBookingsOnThatDay() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        PreBookingListFragmentTest.OpenList(home);

        OpenSearch(home);
        EditText date = home.findViewById(R.id.etDateOfVisit);
        date.performClick();
        Calendar day = Calendar.getInstance();
        // The visit date is three days after today, so the test does not depend on the day it
        // runs.
        day.add(Calendar.DATE, 3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button writes the chosen day into the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows a two-digit month, a two-digit day and a four-digit year, separated by
        // dashes, with the month first.
        assertEquals(String.format("%tm-%<td-%<tY", day), date.getText().toString());
        home.findViewById(R.id.btnSearch).performClick();

        RecyclerView list = PreBookingListFragmentTest.WaitForRows(home, 1);
        assertEquals(Collections.singletonList("Li Wei"), TestService.RowTexts(list, R.id.txtVisitorName));
    }
}
