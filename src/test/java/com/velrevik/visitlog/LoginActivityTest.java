/*
 * Tests the login screen: that the manifest's launcher intent points at it, and that empty fields
 * are refused with their own messages. A seeded user logs in to a home screen with all four
 * buttons and a fully filled saved User. No network stops the login with internetMsg. A wrong
 * password leaves the screen open with the service's message. Each test calls TestService.Start
 * first.
 */
package com.velrevik.visitlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.velrevik.TestService;
import com.velrevik.common.Global;
import com.velrevik.modal.User;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestService.Start();
    }

    @Test
    public void manifestLauncherIsTheLoginScreen() {
        // getLaunchIntentForPackage resolves the activity the manifest declares with the launcher
        // category.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefusedWithTheirMessages() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        // With both fields empty the e-mail is checked first, so only emailMsg is shown.
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(activity.getString(R.string.emailMsg), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etEmail)).setText("anna.lind@velrevik.example");
        activity.findViewById(R.id.btnLogin).performClick();
        // Once the e-mail is filled, the password check is the next to fail.
        assertEquals(activity.getString(R.string.passwordMsg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void seededUserReachesHomeWithThePermittedButtonsAndIsSaved() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");

        // This user holds all four permissions, so every home button is VISIBLE.
        for (int id : new int[]{R.id.btnEmergencyList, R.id.btnParkingList, R.id.btnPrebookList, R.id.btnSignoutVisitor}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // Global.GetUser reads back the user saved by the login, with every field from the service
        // reply plus the password as typed.
        User user = Global.GetUser(home);
        assertEquals("anna.lind@velrevik.example", user.getEmail());
        assertEquals("Visit2024!", user.getPassword());
        assertEquals("Anna Lind", user.getUserName());
        assertEquals(1, user.getCompanyId());
        assertEquals("Head Office", user.getLocationName());
        assertEquals(1, user.getId());
        assertEquals(1, user.getLocationId());
        assertEquals(11, user.getHostId());
        assertEquals("Anna Lind", user.getHostName());
        assertEquals("1001", user.getCloudId());
        assertEquals("6f1c2a9e-0d4b-4c61-9a7e-1b2c3d4e5f01", user.getStrUniqueGUID());
        assertEquals("", user.getVisitorName());
        // The role list holds the four screen names in this order.
        assertEquals(Arrays.asList(User.strEmergencyList, User.strPrebookVisitor, User.strSignoutVisitors, User.strParkingList), user.getAlRoleCommandId());
        // activityName stays empty for this user, so home shows its buttons instead of going
        // straight to one screen.
        assertEquals("", Global.activityName);
    }

    @Test
    public void offlineLoginShowsInternetMsgAndSendsNothing() {
        // Clearing the active network info makes the connectivity check see no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LoginActivity activity = TestService.LogIn("anna.lind@velrevik.example", "Visit2024!");

        assertEquals(activity.getString(R.string.internetMsg), ShadowToast.getTextOfLatestToast());
        // The overlay stays GONE and nothing is awaited: no request was started.
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServiceMessageAndStays() {
        LoginActivity activity = TestService.LogIn("anna.lind@velrevik.example", "wrong");
        // The wrong password is only refused by the service reply, so the test waits until any
        // toast has appeared.
        TestService.WaitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("The e-mail or password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No next activity was started, so home was never opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
