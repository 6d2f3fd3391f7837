/*
 * Drives the change password screen end to end under Robolectric: each test logs in, opens the
 * screen through the home screen's menu, fills both password fields and clicks the button. One
 * test checks that a matching new password ends the screen with a confirmation toast and that
 * afterwards only the new password logs in. The other feeds empty and mismatched pairs and checks
 * the validation toast for each while the screen stays open. TestService.Start runs before every
 * test.
 */
package com.velrevik.visitlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velrevik.TestService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Before
    public void setUp() {
        TestService.Start();
    }

    /** Logs in and opens the change password screen from the home screen's menu. */
    private static ChangePasswordActivity OpenFromMenu() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        HomeActivityTest.ClickMenu(home, R.id.changePassword);
        // The menu click only records the started intent in the shadow; the activity is then built
        // from that same intent so it gets whatever extras home put in.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
    }

    private static void Submit(ChangePasswordActivity activity, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.etNewPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etConfirmPassword)).setText(confirm);
        activity.findViewById(R.id.btnChangePassword).performClick();
    }

    @Test
    public void newPasswordIsStoredAndTheScreenCloses() {
        ChangePasswordActivity activity = OpenFromMenu();
        Submit(activity, "Spring2025?", "Spring2025?");
        // The test waits for the screen to finish instead of asserting at once, and only then
        // reads the confirmation toast.
        TestService.WaitFor(activity::isFinishing);
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());

        // The old password must now be refused: the login screen shows the service's error and
        // does not finish, while the new one does finish it.
        LoginActivity login = TestService.LogIn("anna.lind@velrevik.example", "Visit2024!");
        TestService.WaitFor(() -> "The e-mail or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        login = TestService.LogIn("anna.lind@velrevik.example", "Spring2025?");
        TestService.WaitFor(login::isFinishing);
    }

    @Test
    public void emptyAndMismatchedFieldsAreRefusedWithTheirMessages() {
        ChangePasswordActivity activity = OpenFromMenu();
        // Each row is the new password, the confirmation and the name of the expected message; the
        // three rows with an empty field expect changePasswordMsg, and only the filled but
        // different pair expects confirmPasswordMsg.
        String[][] cases = {{"", "", "changePasswordMsg"}, {"Spring2025?", "", "changePasswordMsg"},
                {"", "Spring2025?", "changePasswordMsg"}, {"Spring2025?", "Spring2026?", "confirmPasswordMsg"}};
        for (String[] c : cases) {
            Submit(activity, c[0], c[1]);
            int message = c[2].equals("changePasswordMsg") ? R.string.changePasswordMsg : R.string.confirmPasswordMsg;
            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        }
        // Four cases must give exactly four toasts, one each, so no request reply added a toast of
        // its own.
        assertEquals(cases.length, ShadowToast.shownToastCount());
        // A request would have shown the home screen's progress overlay (the one WebService picks here).
        assertEquals(View.GONE, HomeActivity.progressLayout.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
