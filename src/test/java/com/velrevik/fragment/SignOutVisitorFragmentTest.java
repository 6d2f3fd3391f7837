/*
 * Tests for the sign-out visitor screen, which setUp opens from home, waiting until the progress
 * overlay hides after the visitor list has loaded. Type prepares the window, types into the name
 * field and returns the suggestion popup's list, and Lines reads each suggestion's title. The
 * tests cover the following: picking a suggestion enables the sign-out button; signing out returns
 * home and removes the visitor from the emergency and parking lists; suggestions also match the
 * location; rows lacking optional fields still appear; and text typed over a picked name sends no
 * request.
 */
package com.velrevik.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrevik.TestService;
import com.velrevik.visitlog.HomeActivity;
import com.velrevik.visitlog.MainActivity;
import com.velrevik.visitlog.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SignOutVisitorFragmentTest {

    /**
     * Both fields are set in setUp and reused by every test and helper.
     */
    Activity home;
    AutoCompleteTextView name;

    @Before
    public void setUp() {
        TestService.Start();
        home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        home.findViewById(R.id.btnSignoutVisitor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay hides once the visitor list has arrived, and suggestions depend on that
        // list.
        TestService.WaitFor(() -> HomeActivity.progressLayout.getVisibility() == View.GONE);
        name = home.findViewById(R.id.actVisitorName);
    }

    /**
     * Types into the field and returns the list of offered suggestions. The window is first made visible and
     * focused, as the window manager does for the front activity; Robolectric's legacy window session does
     * neither, and AutoCompleteTextView offers nothing in a hidden window.
     */
    ListView Type(String text) {
        ViewRootImpl root = home.getWindow().getDecorView().getViewRootImpl();
        root.dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        name.requestFocus();
        name.setText(text);
        // The popup opens after the typed text has been filtered, so the test waits for it instead
        // of reading it at once.
        TestService.WaitFor(name::isPopupShowing);
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // Idling lets the popup's list lay out its children, because Lines only reads rows that
        // exist as child views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    static List<String> Lines(ListView list) {
        List<String> lines = new ArrayList<>();
        // Only the laid-out children are read, which covers all suggestions while they fit in the
        // popup.
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return lines;
    }

    @Test
    public void signingOutAPickedVisitorReturnsHomeAndTakesThemOffTheLists() {
        assertEquals("Sign out visitor", EmergencyListFragmentTest.Text(home, R.id.txtTitle));
        // The button stays disabled until a suggestion has been picked.
        assertFalse(home.findViewById(R.id.btnSignOutVisitor).isEnabled());

        ListView offered = Type("ke");
        // "ke" matches both Keller and Becker. Each suggestion reads as name, company and
        // location.
        assertEquals(asList("Jonas Keller, Keller Marine GmbH, Head Office", "Tom Becker, Becker Electrical, Head Office"), Lines(offered));
        // Clicking position 0 picks the first suggestion, which fills the field and enables the
        // button.
        offered.performItemClick(offered.getChildAt(0), 0, offered.getItemIdAtPosition(0));
        assertEquals("Jonas Keller, Keller Marine GmbH, Head Office", name.getText().toString());
        assertTrue(home.findViewById(R.id.btnSignOutVisitor).isEnabled());

        home.findViewById(R.id.btnSignOutVisitor).performClick();
        TestService.WaitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Jonas Keller has been signed out.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", EmergencyListFragmentTest.Text(home, R.id.txtTitle));
        // After the sign-out, only one entry is left on the back stack, the home screen.
        assertEquals(1, ((AppCompatActivity) home).getSupportFragmentManager().getBackStackEntryCount());

        // The signed-out visitor no longer appears in the emergency list, and their vehicle no
        // longer appears in the parking list.
        MainActivity emergency = EmergencyListFragmentTest.OpenList(home, R.id.btnEmergencyList);
        assertEquals(asList("Tom Becker", "Sofie Strand", "Erik Dahl"), TestService.RowTexts(emergency.findViewById(R.id.rvEmergencyList), R.id.txtVisitorName));
        // The home button returns to home so the parking list can be opened from there.
        emergency.findViewById(R.id.fabHome).performClick();
        MainActivity parking = EmergencyListFragmentTest.OpenList(home, R.id.btnParkingList);
        assertEquals(asList("EL 44120", "DK 30219"), TestService.RowTexts(parking.findViewById(R.id.rvParkingList), R.id.txtParkingVehicleNo));
    }

    @Test
    public void suggestionsAlsoMatchTheLocationAndNameStaffByTheirHostNameAndStayOneEachAfterAResume() {
        ((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag(SignOutVisitorFragment.class.getName()).onResume();
        TestService.WaitFor(() -> HomeActivity.progressLayout.getVisibility() == View.GONE);

        // "harb" matches the location, not the name. Olav Berg, a staff member, is listed under
        // his host name.
        assertEquals(asList("Maria Santos, Atlantic Freight Ltd, Harbour Warehouse", "Olav Berg, Velrevik Shipping AS, Harbour Warehouse"),
                Lines(Type("harb")));

        // A row may leave out the optional fields.
        ((SignOutVisitorFragment) ((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag(SignOutVisitorFragment.class.getName()))
                .GetJsonResponse("{\"isError\":false,\"data\":[{\"ID\":107,\"VisitorName\":\"Ida Berg\",\"Status\":true}]}");
        // A row with only an ID, a name and a status is still offered, and it shows just the name.
        assertEquals(asList("Ida Berg"), Lines(Type("ida")));
    }

    @Test
    public void aNameTypedOverThePickedOneSendsNoSignOut() {
        ListView offered = Type("ke");
        offered.performItemClick(offered.getChildAt(0), 0, offered.getItemIdAtPosition(0));
        // Typing a different name over the picked one undoes the pick, so pressing the button
        // sends nothing.
        name.setText("Tom Becker");
        home.findViewById(R.id.btnSignOutVisitor).performClick();
        // No request is sent, so the overlay that each request shows stays hidden.
        assertEquals(View.GONE, HomeActivity.progressLayout.getVisibility());
    }
}
