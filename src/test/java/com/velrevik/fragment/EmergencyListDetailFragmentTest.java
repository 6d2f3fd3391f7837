/*
 * Drives the emergency list's detail screen in Robolectric. setUp logs in, opens the list and
 * waits for it. OpenDetail then taps a row and waits for the service's answer before the detail
 * fragment's view is read. The tests check which contact rows are filled or hidden for a visitor
 * row and for a staff row. They also check that tapping a phone or e-mail row starts a dial or
 * mail intent, and that going back pops the detail fragment. One test goes back before the detail
 * arrives and checks that the list is still usable.
 */
package com.velrevik.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevik.TestService;
import com.velrevik.visitlog.MainActivity;
import com.velrevik.visitlog.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class EmergencyListDetailFragmentTest {

    /**
     * The activity showing the list; the first test reassigns it when a second account opens its
     * own list.
     */
    MainActivity main;

    @Before
    public void setUp() {
        TestService.Start();
        main = EmergencyListFragmentTest.OpenList(TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!"), R.id.btnEmergencyList);
    }

    /** Taps the list's row and returns the detail screen once the service has answered. */
    View OpenDetail(int row) {
        RecyclerView rows = main.findViewById(R.id.rvEmergencyList);
        TestService.RowTexts(rows, R.id.txtVisitorName);
        rows.getChildAt(row).findViewById(R.id.textLayout).performClick();
        // Runs the queued main-thread work from the click, such as the fragment transaction,
        // before the wait on the overlay starts.
        shadowOf(Looper.getMainLooper()).idle();
        // progressLayout is read statically from MainActivity, so this waits on the overlay the
        // current activity shows while the detail request is out.
        TestService.WaitFor(() -> MainActivity.progressLayout.getVisibility() == View.GONE);
        // The detail fragment is found by its class name used as tag; requireView throws if the
        // fragment has no view yet.
        return main.getSupportFragmentManager().findFragmentByTag(EmergencyListDetailFragment.class.getName()).requireView();
    }

    static String Text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a contact row and returns what it started. */
    Intent Tap(View screen, int id) {
        screen.findViewById(id).performClick();
        // Returns the intent the tap passed to startActivity, or null when nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void visitorDetailShowsContactsHostAndHistoryDialsMailsAndGoesBack() {
        View detail = OpenDetail(0);

        // The activity's title bar reads Detail, while the fragment's own txtTitle holds the row's
        // type.
        assertEquals("Detail", EmergencyListFragmentTest.Text(main, R.id.txtTitle));
        assertEquals(asList("Visitor", "Jonas Keller", "Keller Marine GmbH", "Head Office", "Not checked"),
                asList(Text(detail, R.id.txtTitle), Text(detail, R.id.txtVisitorName), Text(detail, R.id.txtCompany),
                        Text(detail, R.id.txtLocation), Text(detail, R.id.txtStatus)));
        assertEquals(asList("+49 170 555 0102", "+49 40 555 0102", "jonas.keller@kellermarine.example"),
                asList(Text(detail, R.id.txtVisitorMobile), Text(detail, R.id.txtVisitorLandLine), Text(detail, R.id.txtVisitorEmail)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lResponsiveHost).getVisibility());
        assertEquals(asList("Anna Lind", "+47 912 34 567", "+47 22 11 22 33", "anna.lind@velrevik.example"),
                asList(Text(detail, R.id.txtHostName), Text(detail, R.id.txtHostMobile), Text(detail, R.id.txtHostLandLine), Text(detail, R.id.txtHostEmail)));
        List<String> history = new ArrayList<>();
        ViewGroup lines = detail.findViewById(R.id.historyLayout);
        // Each history entry is a row whose second child holds its text; the first child is not
        // checked.
        for (int i = 0; i < lines.getChildCount(); i++) {
            history.add(((TextView) ((ViewGroup) lines.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        assertEquals(asList("Signed in at Reception Main", "Visitor badge 0412 handed out"), history);

        Intent dial = Tap(detail, R.id.visitorMobileLayout);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 170 555 0102", dial.getDataString());
        Intent mail = Tap(detail, R.id.hostEmailLayout);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // Both the subject and the recipient are built from the host's address, and the spaces are
        // left as typed in the data string.
        assertEquals("mailto:?subject=Message for anna.lind@velrevik.example&to=anna.lind@velrevik.example", mail.getDataString());

        main.findViewById(R.id.ivNavigationDrawer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The navigation icon acts as back on the detail screen: the list title returns and the
        // detail fragment is removed.
        assertEquals("Emergency list", EmergencyListFragmentTest.Text(main, R.id.txtTitle));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(EmergencyListDetailFragment.class.getName()));
        // One back-stack entry is left after the detail is popped.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // Maria Santos's host has a landline and an e-mail but no mobile; his name still heads them.
        main = TestService.StartNext(TestService.LogInToHome("olav.berg@velrevik.example", "Guard123"), MainActivity.class);
        // The second account's list must finish loading before OpenDetail reads its rows.
        TestService.WaitFor(() -> MainActivity.progressLayout.getVisibility() == View.GONE);
        detail = OpenDetail(0);
        assertEquals("Maria Santos", Text(detail, R.id.txtVisitorName));
        // With no host mobile, hostMobileLayout is hidden, yet the host name row stays visible
        // above the remaining contacts.
        assertEquals(View.GONE, detail.findViewById(R.id.hostMobileLayout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtHostName).getVisibility());
        assertEquals(asList("Erik Dahl", "+47 22 11 22 40", "erik.dahl@velrevik.example"),
                asList(Text(detail, R.id.txtHostName), Text(detail, R.id.txtHostLandLine), Text(detail, R.id.txtHostEmail)));
    }

    @Test
    public void goingBackBeforeTheDetailArrivesLeavesTheListRunning() {
        RecyclerView rows = main.findViewById(R.id.rvEmergencyList);
        TestService.RowTexts(rows, R.id.txtVisitorName);
        rows.getChildAt(0).findViewById(R.id.textLayout).performClick();
        // executePendingTransactions attaches the detail fragment at once without idling the
        // looper, so its view exists while the request is still out.
        main.getSupportFragmentManager().executePendingTransactions();
        View detail = main.getSupportFragmentManager().findFragmentByTag(EmergencyListDetailFragment.class.getName()).requireView();

        // Back is pressed while the detail request may still be running.
        main.findViewById(R.id.ivNavigationDrawer).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Waiting until the detached detail view is filled lets the late reply arrive; the list
        // must be unaffected by it.
        TestService.WaitFor(() -> Text(detail, R.id.txtTitle).equals("Visitor"));
        assertEquals("Emergency list", EmergencyListFragmentTest.Text(main, R.id.txtTitle));
        // All four rows are still there after the late reply.
        assertEquals(4, TestService.RowTexts(rows, R.id.txtVisitorName).size());
    }

    @Test
    public void staffRowGetsTheHostOnlyLayoutWithTheHostsContacts() {
        // Row 3 is the staff row, which gets the host-only layout.
        View detail = OpenDetail(3);

        assertEquals(asList("Host", "Erik Dahl", "Velrevik Shipping AS", "Head Office"),
                asList(Text(detail, R.id.txtTitle), Text(detail, R.id.txtVisitorName), Text(detail, R.id.txtCompany), Text(detail, R.id.txtLocation)));
        // The responsible-host block and the visitor mobile row are hidden; the person's own
        // contacts fill the visitor fields instead.
        assertEquals(View.GONE, detail.findViewById(R.id.lResponsiveHost).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.visitorMobileLayout).getVisibility());
        assertEquals("erik.dahl@velrevik.example", Text(detail, R.id.txtVisitorEmail));

        // In the host-only layout the landline row dials the person's landline number.
        Intent dial = Tap(detail, R.id.visitorLandLineLayout);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+47 22 11 22 40", dial.getDataString());
    }
}
