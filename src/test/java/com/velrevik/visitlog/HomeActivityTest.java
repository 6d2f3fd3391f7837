/*
 * Tests the home screen after login: which buttons and menu entries a user's permissions give,
 * where each button leads, the direct start of one screen when Global.activityName names it, sign
 * out through a confirmation dialog, and the double back press to exit. Helpers read the toolbar's
 * options menu, click menu items and buttons with the main looper idled afterwards, name the top
 * fragment back stack entry, and wait for the progress overlay to go. OptionsMenu and ClickMenu
 * are package visible, and ChangePasswordActivityTest uses ClickMenu to reach its screen.
 */
package com.velrevik.visitlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.velrevik.TestService;
import com.velrevik.common.Global;
import com.velrevik.fragment.EmergencyListFragment;
import com.velrevik.fragment.HomeFragment;
import com.velrevik.fragment.PreBookVisitorFragment;
import com.velrevik.fragment.SignOutVisitorFragment;
import com.velrevik.modal.User;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The four home buttons whose visibility is checked against a user's permissions.
     */
    private static final int[] BUTTONS = {R.id.btnEmergencyList, R.id.btnPrebookList, R.id.btnSignoutVisitor, R.id.btnParkingList};

    @Before
    public void setUp() {
        TestService.Start();
    }

    /** The options menu as the toolbar shows it. */
    static Menu OptionsMenu(Activity activity) {
        // Invalidating and then idling the looper rebuilds the menu, so it reflects the logged in
        // user before it is read.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.appbar)).getMenu();
    }

    /** Picks a menu item as a tap on it in the toolbar's menu does. */
    static void ClickMenu(Activity activity, int id) {
        // The assert fails if the menu did not take the action for this id; idling afterwards lets
        // posted work, such as a started activity or a dialog, run.
        assertTrue(OptionsMenu(activity).performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String TopEntry(Activity activity) {
        FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
        // Null for an empty back stack, else the name of the last entry; the tests compare it with
        // fragment class names, so entries are named after their fragment class.
        return manager.getBackStackEntryCount() == 0 ? null : manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
    }

    private static void Click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen's own request (shown by its progress overlay) has been answered. */
    private static void Answered(Activity activity) {
        // The overlay turning GONE is taken as the sign that the request has been answered.
        TestService.WaitFor(() -> activity.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
    }

    private static void AssertStartsList(Activity activity, int button, short type) {
        Click(activity, button);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The list screen is picked by the short "Type" extra; the default 0 makes a missing extra
        // fail against the expected 1 or 2.
        assertEquals(type, next.getShortExtra("Type", (short) 0));
    }

    @Test
    public void homeButtonsOpenTheirScreensAndTheMenuShowsTheUser() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        assertEquals("Anna Lind", OptionsMenu(home).findItem(R.id.userName).getTitle().toString());
        // Right after login HomeFragment is the top back stack entry.
        assertEquals(HomeFragment.class.getName(), TopEntry(home));

        // Emergency list opens MainActivity with type 1 and parking list with type 2, rather than
        // a fragment inside home.
        AssertStartsList(home, R.id.btnEmergencyList, (short) 1);
        AssertStartsList(home, R.id.btnParkingList, (short) 2);

        Click(home, R.id.btnPrebookList);
        Answered(home);
        assertEquals(PreBookVisitorFragment.class.getName(), TopEntry(home));
        // Back pops the pre-book entry, so HomeFragment is on top again.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeFragment.class.getName(), TopEntry(home));

        Click(home, R.id.btnSignoutVisitor);
        Answered(home);
        assertEquals(SignOutVisitorFragment.class.getName(), TopEntry(home));
    }

    @Test
    public void buttonsAreExactlyThePermittedOnesAndNoPermissionReturnsToLogin() {
        // This user is permitted only the emergency and parking lists; the other two buttons must
        // be GONE, not merely INVISIBLE.
        Activity home = TestService.LogInToHome("kari.vik@nordhavn.example", "Harbour#1");
        for (int id : BUTTONS) {
            boolean permitted = id == R.id.btnEmergencyList || id == R.id.btnParkingList;
            assertEquals(permitted ? View.VISIBLE : View.GONE, home.findViewById(id).getVisibility());
        }

        // Start is called again, as in setUp, so the second login begins from a fresh TestService
        // start.
        TestService.Start();
        home = TestService.LogInToHome("nina.holm@velrevik.example", "NoAccess1");
        // A user with no permitted screen gets the noPermission toast and is sent back to login.
        assertEquals(home.getString(R.string.noPermission), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TASK checks that flag alone, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void userWithOnlyTheEmergencyListStartsOnItWithoutHomeButton() {
        LoginActivity login = TestService.LogIn("olav.berg@velrevik.example", "Guard123");
        TestService.WaitFor(login::isFinishing);
        // Home is built from the intent the finished login screen started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        // With the emergency list as the only permitted screen, home finishes during setup and
        // starts MainActivity straight away.
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Answered(main);
        assertEquals(EmergencyListFragment.class.getName(), TopEntry(main));
        // The home button of the list screen is hidden, as there is no home screen to go back to.
        assertEquals(View.GONE, main.findViewById(R.id.fabHome).getVisibility());
    }

    @Test
    public void directStartBranchesForPrebookParkingAndSignOut() {
        LoginActivity login = TestService.LogIn("sofie.strand@velrevik.example", "Prebook55");
        TestService.WaitFor(login::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // After a plain idle the back stack is still empty; the pre-book list appears only once
        // the looper is advanced by 1000 ms, so it is opened after a delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TopEntry(home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Answered(home);
        assertEquals(PreBookVisitorFragment.class.getName(), TopEntry(home));
        // One entry only: the list is the sole entry, with no HomeFragment under it.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        // The navigation drawer icon is hidden when home opens a single screen directly.
        assertEquals(View.GONE, home.findViewById(R.id.ivNavigationDrawer).getVisibility());

        // Setting Global.activityName directly selects the parking list branch without a second
        // login; home is built without an intent.
        Global.activityName = User.strParkingList;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Like the emergency list, the parking list is a MainActivity screen, so home finishes and
        // passes type 2.
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getShortExtra("Type", (short) 0));

        // The sign out visitors branch behaves like pre-book: the same delay and a single back
        // stack entry.
        Global.activityName = User.strSignoutVisitors;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Answered(home);
        assertEquals(SignOutVisitorFragment.class.getName(), TopEntry(home));
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void signOutAsksFirstAndYesReturnsToLogin() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");

        ClickMenu(home, R.id.logout);
        // Logout only asks through an AlertDialog at first.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button closes the dialog, starts nothing and leaves the saved user's e-mail
        // as it was.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("anna.lind@velrevik.example", Global.GetUser(home).getEmail());

        ClickMenu(home, R.id.logout);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button clears the saved user to an empty e-mail and role list and starts
        // login on a cleared task.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("", Global.GetUser(home).getEmail());
        assertTrue(Global.GetUser(home).getAlRoleCommandId().isEmpty());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");

        // The first press only shows exitMsg and does not finish.
        home.onBackPressed();
        assertEquals(home.getString(R.string.exitMsg), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 1900 ms is inside the two-second window, so this second press finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSinglePressAfterTwoSecondsOnlyWarnsAgain() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");

        home.onBackPressed();
        // At 2000 ms the window has already passed: the second press shows a second warning toast
        // instead of finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        home.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
    }
}
