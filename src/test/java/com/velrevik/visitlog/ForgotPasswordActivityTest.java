/*
 * Tests the forgot password screen reached from the login screen's link. A registered e-mail gets
 * the service's confirmation toast and closes the screen. An empty field is refused at once, and
 * an unregistered e-mail gets the service's error with the screen left open. Each test starts
 * TestService first and opens the screen through OpenFromLogin.
 */
package com.velrevik.visitlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.velrevik.TestService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Before
    public void setUp() {
        TestService.Start();
    }

    /** Opens the forgot password screen through the login screen's link, as Android would. */
    private static ForgotPasswordActivity OpenFromLogin() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.txtForgotPassword).performClick();
        // The click only records the intent; building the activity from it passes on whatever the
        // login screen put in.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
    }

    private static void Send(ForgotPasswordActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        activity.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void knownEmailShowsTheServiceMessageAndCloses() {
        ForgotPasswordActivity activity = OpenFromLogin();
        Send(activity, "anna.lind@velrevik.example");
        // Waits until the screen finishes, and only then reads the toast that announced the sent
        // instructions.
        TestService.WaitFor(activity::isFinishing);

        assertEquals("Instructions to reset your password have been sent to anna.lind@velrevik.example.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAndUnknownEmailsAreRefusedAndTheScreenStays() {
        ForgotPasswordActivity activity = OpenFromLogin();

        Send(activity, "");
        assertEquals(activity.getString(R.string.emailMsg), ShadowToast.getTextOfLatestToast());
        // Exactly one toast so far: the empty field is rejected without any request, so there is
        // nothing to wait for.
        assertEquals(1, ShadowToast.shownToastCount());

        Send(activity, "nobody@velrevik.example");
        // The unknown address is only refused by the service reply, so the test waits for the
        // second toast instead of reading the latest one at once, which would still be the empty
        // field message.
        TestService.WaitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No user is registered with the e-mail nobody@velrevik.example.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
