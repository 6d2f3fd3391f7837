/*
 * Robolectric tests for the pre-booking list screen, which each test reaches by logging in,
 * opening the pre-book form and tapping its list icon. The tests then drive the list the way a
 * user would: with synthesized touch events on the RecyclerView, toolbar menu items and back
 * presses, checking the rows and the back stack afterwards. The helpers share the main looper, and
 * each one idles it before the caller reads views. A row's edit and delete options can only be
 * tapped after that row has been swiped, so Swipe must come before Tap. The search fragment tests
 * reuse OpenList, WaitForRows, MenuItem and TopEntry.
 */
package com.velrevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velrevik.TestService;
import com.velrevik.common.Global;
import com.velrevik.common.RecyclerItemTouchHelper;
import com.velrevik.visitlog.HomeActivity;
import com.velrevik.visitlog.LoginActivity;
import com.velrevik.visitlog.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The fixed screen size gives the rows a known layout width, and the swipe and tap coordinates are
 * computed from that width.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PreBookingListFragmentTest {

    @Before
    public void setUp() {
        TestService.Start();
    }

    /** Logs in, opens the pre-book form from home and the list from its list icon. */
    static RecyclerView OpenList(Activity home) {
        // The list icon is reached from the pre-book form, so the form is opened first. Before the
        // past checkbox is ticked, the list holds two rows.
        PreBookVisitorFragmentTest.OpenForm(home);
        HomeActivity.ivShare.performClick();
        return WaitForRows(home, 2);
    }

    /** The list on screen once it holds count rows, laid out. */
    static RecyclerView WaitForRows(Activity home, int count) {
        // Idling first lets pending clicks and fragment transactions run, so the RecyclerView
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.rvPreBookingList);
        // The wait needs an exact match of the adapter count, so a reload that is still in
        // progress with a different number of rows keeps the test waiting.
        TestService.WaitFor(() -> list.getAdapter().getItemCount() == count);
        // The extra 100 ms lets layout and item animations settle, so getChildAt returns rows that
        // have real positions and sizes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    static void Touch(RecyclerView list, int action, float x, float y) {
        // Down time and event time are the same, and the coordinates are relative to the list
        // because the event is dispatched to the list itself.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** Drags a row with a finger from its right end to its left end. */
    static View Swipe(RecyclerView list, int position) {
        // This is the index among the laid-out children, which matches the adapter position only
        // while the list is scrolled to the top.
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        Touch(list, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y);
        // For a row 1000 px wide, the finger goes down at 990, then moves to 970, 950 and so on
        // down to 10, which is 49 moves, before lifting at 10. The small steps are what a real
        // drag produces.
        for (float x = row.getWidth() - 30; x >= 10; x -= 20) {
            Touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        Touch(list, MotionEvent.ACTION_UP, 10, y);
        // Idling applies the swipe's effect on the row before the caller makes assertions or taps
        // an option.
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /** Taps the centre of a view of a row. */
    static void Tap(RecyclerView list, View row, int viewId) {
        View target = row.findViewById(viewId);
        int[] at = new int[2], origin = new int[2];
        target.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The target's window position is turned into list coordinates, then offset to its centre.
        // For example, a 100×40 view at (300, 520) in a list at (0, 400) is tapped at (350, 140).
        float x = at[0] - origin[0] + target.getWidth() / 2f, y = at[1] - origin[1] + target.getHeight() / 2f;
        Touch(list, MotionEvent.ACTION_DOWN, x, y);
        Touch(list, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The toolbar's menu item, as the user taps it. */
    static MenuItem MenuItem(int id) {
        // Reads the item from the activity's static toolbar, so isVisible reflects what the
        // toolbar currently shows.
        return HomeActivity.appbar.getMenu().findItem(id);
    }

    /**
     * Returns the name of the last back stack entry, so at least one entry must exist when it is
     * called.
     */
    static String TopEntry(Activity home) {
        FragmentManager manager = ((AppCompatActivity) home).getSupportFragmentManager();
        return manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
    }

    @Test
    public void listShowsTheServicesPrebookingsAndThePastCheckboxReloads() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        RecyclerView list = OpenList(home);

        assertEquals(home.getString(R.string.prebookList), HomeActivity.txtTitle.getText().toString());
        assertEquals(Arrays.asList("Li Wei", "Jonas Keller"), TestService.RowTexts(list, R.id.txtVisitorName));
        assertEquals(Arrays.asList("Orient Cargo Co", "Keller Marine GmbH"), TestService.RowTexts(list, R.id.txtCompany));
        // A pre-booking without a group shows an empty string in its row.
        assertEquals(Arrays.asList("", "Supplier days"), TestService.RowTexts(list, R.id.txtGroup));

        // Ticking the checkbox reloads the list with past pre-bookings included, which puts Maria
        // Santos in front of the two upcoming rows.
        home.findViewById(R.id.cbPreBook).performClick();
        WaitForRows(home, 3);
        assertEquals(Arrays.asList("Maria Santos", "Li Wei", "Jonas Keller"), TestService.RowTexts(list, R.id.txtVisitorName));
        assertEquals("Harbour Warehouse", TestService.RowTexts(list, R.id.txtLocation).get(0));
        assertEquals("Erik Dahl", TestService.RowTexts(list, R.id.txtHostName).get(0));
    }

    @Test
    public void swipingARowShowsItsEditAndDeleteOptions() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        RecyclerView list = OpenList(home);

        View row = Swipe(list, 0);

        // A negative translation means the foreground slid left, uncovering the background layer
        // that holds edit and delete.
        assertTrue(row.findViewById(R.id.rowFG).getTranslationX() < 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rowBG).getVisibility());
        assertTrue(row.findViewById(R.id.edit).isShown());
        assertTrue(row.findViewById(R.id.delete).isShown());
    }

    @Test
    public void deleteOptionSelectsAndTheDeleteMenuItemRemovesTheRowsAtTheService() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        RecyclerView list = OpenList(home);

        // Tapping delete puts the list into selection mode: the delete item replaces search in the
        // toolbar, and every row shows a checkbox, with only the tapped row checked.
        Tap(list, Swipe(list, 0), R.id.delete);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(MenuItem(R.id.delete).isVisible());
        assertFalse(MenuItem(R.id.search).isVisible());
        CheckBox first = list.getChildAt(0).findViewById(R.id.cbCheck), second = list.getChildAt(1).findViewById(R.id.cbCheck);
        assertTrue(first.isShown() && first.isChecked());
        assertTrue(second.isShown() && !second.isChecked());

        // Back leaves selection mode but does not pop the list, which is checked next through
        // TopEntry.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(MenuItem(R.id.delete).isVisible());
        assertTrue(MenuItem(R.id.search).isVisible());
        assertFalse(first.isShown());
        assertEquals(PreBookingListFragment.class.getName(), TopEntry(home));

        Tap(list, Swipe(list, 0), R.id.delete);
        // Once the same row is selected again, the toolbar's delete item removes it at the
        // service, and the list reloads to one row.
        home.onOptionsItemSelected(MenuItem(R.id.delete));
        WaitForRows(home, 1);
        assertEquals(Collections.singletonList("Jonas Keller"), TestService.RowTexts(list, R.id.txtVisitorName));
        assertFalse(MenuItem(R.id.delete).isVisible());

        // Reloading with past bookings shows that the deletion reached the service, because Li Wei
        // is missing from all three.
        home.findViewById(R.id.cbPreBook).performClick();
        WaitForRows(home, 2);
        assertEquals(Arrays.asList("Maria Santos", "Jonas Keller"), TestService.RowTexts(list, R.id.txtVisitorName));
    }

    @Test
    public void editOptionOpensTheFilledFormAndSavingUpdatesTheList() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        RecyclerView list = OpenList(home);

        // The edit option opens the form under the editing back stack name, filled in from the
        // swiped row.
        Tap(list, Swipe(list, 0), R.id.edit);
        ViewGroup form = PreBookVisitorFragmentTest.WaitForForm(home);
        assertEquals(Global.editPreBookVisitorFragment, TopEntry(home));
        assertEquals("Li Wei", ((TextView) PreBookVisitorFragmentTest.Find(form, "Visitor name")).getText().toString());
        assertEquals("Orient Cargo Co", ((TextView) PreBookVisitorFragmentTest.Find(form, "Visitor company")).getText().toString());
        assertEquals("Anna Lind", ((TextView) PreBookVisitorFragmentTest.Find(form, "Host name")).getText().toString());
        assertEquals("li.wei@orientcargo.example", ((TextView) PreBookVisitorFragmentTest.Find(form, "E-mail")).getText().toString());
        assertEquals("", ((TextView) PreBookVisitorFragmentTest.Find(form, "Purpose of visit")).getText().toString());
        // The location spinner is the form's first child.
        Spinner location = (Spinner) form.getChildAt(0);
        assertEquals("Head Office", location.getSelectedItem());

        // Index 1 is the location the list later shows for Li Wei, Harbour Warehouse.
        location.setSelection(1);
        ((TextView) PreBookVisitorFragmentTest.Find(form, "Visitor company")).setText("Orient Cargo Group");
        PreBookVisitorFragmentTest.PressPrebook(form);
        PreBookVisitorFragmentTest.WaitForSaved(home);
        // Saving returns to the list, and the test waits for the list to be on top of the back
        // stack before reading rows.
        TestService.WaitFor(() -> PreBookingListFragment.class.getName().equals(TopEntry(home)));

        // The list view is looked up again instead of reusing the reference taken before the edit.
        list = WaitForRows(home, 2);
        assertEquals(Arrays.asList("Li Wei", "Jonas Keller"), TestService.RowTexts(list, R.id.txtVisitorName));
        assertEquals(Arrays.asList("Orient Cargo Group", "Keller Marine GmbH"), TestService.RowTexts(list, R.id.txtCompany));
        assertEquals(Arrays.asList("Harbour Warehouse", "Head Office"), TestService.RowTexts(list, R.id.txtLocation));
    }

    @Test
    public void entriesLackingFieldsShowAndResumingOfflineLeavesNoStaleRows() {
        LoginActivity login = TestService.LogIn("anna.lind@velrevik.example", "Visit2024!");
        TestService.WaitFor(login::isFinishing);
        // Home is built through a controller from the intent that login started, so the test can
        // pause and resume it later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        RecyclerView list = OpenList(controller.get());

        PreBookingListFragment fragment = (PreBookingListFragment) controller.get().getSupportFragmentManager().findFragmentByTag(PreBookingListFragment.class.getName());
        // This JSON has no company, location or group, and its host is null. The row still renders
        // and shows an empty host name.
        fragment.GetJsonResponse("{\"data\":[{\"ID\":11,\"Visitor\":{\"Fullname\":\"Petra Nilsson\"},\"Host\":null}]}");
        assertEquals(Collections.singletonList("Petra Nilsson"), TestService.RowTexts(list, R.id.txtVisitorName));
        assertEquals(Collections.singletonList(""), TestService.RowTexts(list, R.id.txtHostName));

        // With no active network, the resume shows the internet message and leaves the list empty
        // instead of showing the earlier row.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals(controller.get().getString(R.string.internetMsg), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), TestService.RowTexts(list, R.id.txtVisitorName));
    }

    @Test
    public void aRowSwipedByTheTouchHelperIsOpaqueAgainOnceCleared() {
        RecyclerView list = OpenList(TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!"));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The helper is built directly with a null listener, so only its drawing and clearing are
        // tested.
        RecyclerItemTouchHelper helper = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, null, list.getContext());

        // A swipe of half the row width leftwards fades the row to half opacity. With width W, dX
        // is -W/2, which gives an alpha of 0.5.
        helper.onChildDraw(new Canvas(), list, row, -row.itemView.getWidth() / 2f, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        assertEquals(0.5f, row.itemView.getAlpha(), 0.01f);
        // Clearing the view restores both alpha and translation, so a recycled row does not carry
        // over the swipe's look.
        helper.clearView(list, row);
        assertEquals(1f, row.itemView.getAlpha(), 0f);
        assertEquals(0f, row.itemView.getTranslationX(), 0f);
    }
}
