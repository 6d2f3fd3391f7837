/*
 * Tests the visitor pre-booking form, which the home activity builds at run time from the
 * service's settings. For that reason, fields are found by their hint or text rather than by id.
 * Helpers open the form, find a field by its label or the view after a label, press the pre-book
 * button and wait for the saved toast. The tests cover picking a known visitor, typed names,
 * refused and unsent bookings, required fields and e-mail checks, the new-host option, and the
 * max-end-date and same-company boxes. They also cover valid-to times from SetToValidDate, the
 * picker helpers and a parcel round trip of a visitor.
 */
package com.velrevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velrevik.TestService;
import com.velrevik.common.CustomControlHandler;
import com.velrevik.modal.VisitorDetail;
import com.velrevik.visitlog.HomeActivity;
import com.velrevik.visitlog.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PreBookVisitorFragmentTest {

    @Before
    public void setUp() {
        TestService.Start();
    }

    /** Logs in, presses the home screen's pre-book button and waits until the form is built from GetPrebook. */
    static ViewGroup OpenForm(Activity home) {
        home.findViewById(R.id.btnPrebookList).performClick();
        return WaitForForm(home);
    }

    static ViewGroup WaitForForm(Activity home) {
        // Runs the click's fragment work first, then waits until the form has children, that is,
        // until it has been built.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup form = home.findViewById(R.id.prebookLayout);
        TestService.WaitFor(() -> form.getChildCount() > 0);
        return form;
    }

    /** The first view under root whose hint, or else text, is the given one. */
    @SuppressWarnings("unchecked")
    static <T extends View> T Find(View root, String label) {
        // String.valueOf turns a missing hint into the text null, so such a field falls through to
        // the text check; contentEquals compares against any CharSequence text.
        if (root instanceof TextView && (label.equals(String.valueOf(((TextView) root).getHint())) || label.contentEquals(((TextView) root).getText()))) {
            return (T) root;
        }
        // Depth first: children are searched in order and the first match wins, so a label used
        // twice finds the earlier view.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = Find(((ViewGroup) root).getChildAt(i), label);
            if (found != null) {
                return (T) found;
            }
        }
        // null when no view under root carries the label.
        return null;
    }

    /** The view that follows the one labelled label on the form. */
    static <T extends View> T After(ViewGroup form, String label) {
        // The field is taken as the label's next sibling in form; if the label is not a direct
        // child, indexOfChild gives -1 and this yields child 0.
        View labelled = Find(form, label);
        @SuppressWarnings("unchecked")
        T next = (T) form.getChildAt(form.indexOfChild(labelled) + 1);
        return next;
    }

    /** Presses the form's pre-book button. */
    static void PressPrebook(ViewGroup form) {
        ((View) Find(form, form.getContext().getString(R.string.cfPrebook)).getParent()).performClick();
        // The pre-book label sits inside the clickable parent that receives the click; idling runs
        // the validation, so any toast is shown before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void WaitForSaved(Activity home) {
        // Done once the latest toast equals the prebook message; a second booking resets the
        // toasts first, so the earlier toast does not count.
        TestService.WaitFor(() -> home.getString(R.string.prebookMsg).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The chevron button beside a field. */
    static View ButtonBeside(View field) {
        ViewGroup row = (ViewGroup) field.getParent();
        // The next sibling in the field's own row.
        return row.getChildAt(row.indexOfChild(field) + 1);
    }

    @Test
    public void knownVisitorIsPickedAndPrebookedAndTheFormCleared() throws Exception {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        ViewGroup form = OpenForm(home);

        // Child 0 is the location spinner, showing the one location.
        assertEquals("Head Office", ((Spinner) form.getChildAt(0)).getSelectedItem());
        assertNotNull(Find(form, "Purpose of visit"));
        // The spinner is found as the next child after the row that holds the New host name field.
        assertEquals("Fjord room", ((Spinner) form.getChildAt(form.indexOfChild((View) Find(form, "New host name").getParent()) + 1)).getSelectedItem());
        assertEquals("Anna Lind", ((TextView) Find(form, "Host name")).getText().toString());

        AutoCompleteTextView visitor = Find(form, "Visitor name");
        visitor.requestFocus();
        visitor.setText("jon");
        // Waits for the suggestions fetched for the typed text; there is one, since the entry with
        // no name and no company gives none.
        TestService.WaitFor(() -> visitor.getAdapter().getCount() == 1);
        visitor.showDropDown();
        // The dropdown's list comes from the shadow application, and idling lays out its rows
        // before one is clicked.
        ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the suggestion fills the company, e-mail and car plate from the known visitor.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);

        // The seed lists a visitor with no name and no company (so no suggestion) before Jonas Keller.
        assertEquals("Jonas Keller", visitor.getText().toString());
        assertEquals("Keller Marine GmbH", ((TextView) Find(form, "Visitor company")).getText().toString());
        assertEquals("jonas.keller@kellermarine.example", ((TextView) Find(form, "E-mail")).getText().toString());
        assertEquals("HH KM 402", ((TextView) Find(form, "Car registration number")).getText().toString());

        PressPrebook(form);
        WaitForSaved(home);
        // A saved booking clears the visitor fields.
        assertEquals("", visitor.getText().toString());
        assertEquals("", ((TextView) Find(form, "Visitor company")).getText().toString());
        assertEquals("", ((TextView) Find(form, "E-mail")).getText().toString());

        // Booking again with names typed by hand sends them, not the earlier visitor's or host's ID.
        visitor.setText("Petra Nilsson");
        ((TextView) Find(form, "Host name")).setText("Erik Dahl");
        // CheckAllControlValues is private, so reflection is used to see what it writes into the
        // post body for the visitor field.
        Method check = PreBookVisitorFragment.class.getDeclaredMethod("CheckAllControlValues", View.class, JSONObject.class, JSONObject.class, boolean.class);
        check.setAccessible(true);
        JSONObject post = new JSONObject();
        check.invoke(((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(PreBookVisitorFragment.class.getName()), visitor, post, new JSONObject(), false);
        // VisitorID is 0 for a typed name, not the ID of the visitor picked earlier.
        assertEquals(0, post.get("VisitorID"));
        // Toasts are reset so WaitForSaved waits for this booking's toast, not the earlier one.
        ShadowToast.reset();
        PressPrebook(form);
        WaitForSaved(home);

        // The share icon opens the pre-booking list, whose rows are then read.
        HomeActivity.ivShare.performClick();
        RecyclerView list = PreBookingListFragmentTest.WaitForRows(home, 4);
        // Both bookings are listed with the hosts they were sent with.
        assertEquals(Arrays.asList("Jonas Keller", "Petra Nilsson", "Li Wei"), TestService.RowTexts(list, R.id.txtVisitorName));
        assertEquals(Arrays.asList("Anna Lind", "Erik Dahl", "Anna Lind"), TestService.RowTexts(list, R.id.txtHostName));
    }

    @Test
    public void entriesStayWhenThePrebookIsNotSentOrIsRefused() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        ViewGroup form = OpenForm(home);
        TextView visitor = Find(form, "Visitor name");
        visitor.setText("Petra Nilsson");
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline, the press is refused with the no-internet toast and the typed name is kept.
        shadowOf(network).setActiveNetworkInfo(null);
        PressPrebook(form);
        assertEquals(home.getString(R.string.internetMsg), ShadowToast.getTextOfLatestToast());
        assertEquals("Petra Nilsson", visitor.getText().toString());

        // The service refuses a visit six years ahead that ends at the maximum end date, five years from now.
        shadowOf(network).setActiveNetworkInfo(online);
        ((View) After(form, home.getString(R.string.cfDateOfVisit))).performClick();
        // Confirming the date dialog opens a time dialog, which is then confirmed with its default
        // time.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Six years ahead lies past the end date that the max-end-date box sets, five years from
        // now.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 6, Calendar.JUNE, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView maxEndDate = Find(form, home.getString(R.string.maxEndDate));
        // Ticking max end date makes the end earlier than the visit, which the service refuses.
        maxEndDate.performClick();
        PressPrebook(form);
        // The overlay clears when the refusal arrives, and the form keeps the name.
        TestService.WaitFor(() -> HomeActivity.progressLayout.getVisibility() == View.GONE);
        assertEquals("Petra Nilsson", visitor.getText().toString());

        // Unticking the box lets the same visit be saved.
        maxEndDate.performClick();
        PressPrebook(form);
        WaitForSaved(home);
        assertEquals("", visitor.getText().toString());
    }

    @Test
    public void emptyRequiredFieldsAndBadEmailsAreRefusedAndMarked() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        ViewGroup form = OpenForm(home);
        TextView visitor = Find(form, "Visitor name"), email = Find(form, "E-mail");

        // On an empty form the required-field toast shows, and the visitor name field is marked by
        // being selected.
        PressPrebook(form);
        assertEquals(home.getString(R.string.requireField), ShadowToast.getTextOfLatestToast());
        assertTrue(visitor.isSelected());

        visitor.setText("Petra Nilsson");
        email.setText("petra@");
        // The e-mail field is not on screen at first, yet it is still checked; a bad address makes
        // it shown and selected.
        assertFalse(email.isShown());
        PressPrebook(form);
        assertEquals(home.getString(R.string.validEmailId), ShadowToast.getTextOfLatestToast());
        assertTrue(email.isSelected());
        assertTrue(email.isShown());

        email.setText("petra@nilsson.example");
        TextView host = Find(form, "Host name"), newHost = Find(form, "New host name"), newHostEmail = Find(form, "New host e-mail");
        // The chevron beside the host field switches to a new host: the new-host fields appear,
        // selected and enabled, and the host field is disabled.
        ButtonBeside(host).performClick();
        assertTrue(newHost.isShown() && newHost.isSelected() && newHost.isEnabled());
        assertFalse(host.isEnabled());
        PressPrebook(form);
        // The new host's name is now required.
        assertEquals(home.getString(R.string.requireField), ShadowToast.getTextOfLatestToast());

        newHost.setText("Petter Holm");
        // An address without @ is refused, and the typed visitor name stays.
        newHostEmail.setText("petter.velrevik.example");
        PressPrebook(form);
        assertEquals(home.getString(R.string.validEmailId), ShadowToast.getTextOfLatestToast());
        assertTrue(newHostEmail.isSelected());
        assertEquals("Petra Nilsson", visitor.getText().toString());

        newHostEmail.setText("petter@velrevik.example");
        PressPrebook(form);
        WaitForSaved(home);
        // After saving, the new-host fields are hidden again.
        assertFalse(newHost.isShown());
        HomeActivity.ivShare.performClick();
        RecyclerView list = PreBookingListFragmentTest.WaitForRows(home, 3);
        // The new booking is the first row and carries the new host.
        assertEquals("Petra Nilsson", TestService.RowTexts(list, R.id.txtVisitorName).get(0));
        assertEquals("Petter Holm", TestService.RowTexts(list, R.id.txtHostName).get(0));
    }

    @Test
    public void aCompanyWithOneHostGetsTheWholeFormWithItsHost() {
        Activity home = TestService.LogInToHome("lars.nord@nordhavn.example", "Terminal7");
        // No button is pressed here: after the looper advances by a second, this account's home
        // screen shows the form by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ViewGroup form = WaitForForm(home);
        assertEquals("Kari Vik", ((TextView) Find(form, "Host name")).getText().toString());
        // The pre-book button is present, so the whole form was built.
        assertTrue(Find(form, home.getString(R.string.cfPrebook)) != null);
    }

    /** SetToValidDate(isForceManualLogout, start, isDefaultValidDaySameDay, days, hours) as the form calls it. */
    static String ValidTo(boolean forced, String start, boolean sameDay, int days, int hours) throws Exception {
        // SetToValidDate is private; reflection calls it on a fresh fragment that has no view.
        Method method = PreBookVisitorFragment.class.getDeclaredMethod("SetToValidDate", boolean.class, String.class, boolean.class, int.class, int.class);
        method.setAccessible(true);
        return (String) method.invoke(new PreBookVisitorFragment(), forced, start, sameDay, days, hours);
    }

    @Test
    public void validToFollowsThePrebookTimeByTheServicesSettings() throws Exception {
        // Forced logout with same day: the end is 23:59 on the start day.
        assertEquals("14 Jun 2030 23:59", ValidTo(true, "14 Jun 2030 10:30", true, 2, 3));
        // The results match start plus days plus hours plus one hour: 10:30 plus 3 and 1 hours
        // gives 14:30, two days later.
        assertEquals("16 Jun 2030 14:30", ValidTo(true, "14 Jun 2030 10:30", false, 2, 3));
        // With 0 days and 0 hours, the end is one hour after the start.
        assertEquals("14 Jun 2030 11:30", ValidTo(true, "14 Jun 2030 10:30", false, 0, 0));
        // Without forced logout, the end is 23:59 on the start day whatever the other settings
        // are.
        assertEquals("14 Jun 2030 23:59", ValidTo(false, "14 Jun 2030 10:30", false, 2, 3));
        // A start that is not in the day, month name, year and time form gives an empty string.
        assertEquals("", ValidTo(false, "2030-06-14", false, 0, 0));

        // The seed's company 1: forced manual logout, not the same day, 0 days and 8 hours.
        Activity home = TestService.LogInToHome("sofie.strand@velrevik.example", "Prebook55");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ViewGroup form = WaitForForm(home);
        TextView prebook = After(form, home.getString(R.string.cfDateOfVisit));
        prebook.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, Calendar.JUNE, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("14 Jun 2030 10:30", prebook.getText().toString());
        // The seeded settings give 10:30 plus 8 hours plus one hour, which is 19:30 on the same
        // day.
        assertEquals("14 Jun 2030 19:30", ((TextView) After(form, home.getString(R.string.maxEndDate))).getText().toString());
    }

    @Test
    public void maxEndDateBoxSendsFiveYearsAndSameCompanyBoxKeepsTheCompany() {
        Activity home = TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!");
        ViewGroup form = OpenForm(home);
        TextView visitor = Find(form, "Visitor name"), company = Find(form, "Visitor company"), host = Find(form, "Host name");
        TextView maxEndDate = Find(form, home.getString(R.string.maxEndDate));
        View validTo = After(form, home.getString(R.string.maxEndDate));

        maxEndDate.performClick();
        // Ticking max end date disables the valid-to field.
        assertFalse(validTo.isEnabled());
        ((TextView) Find(form, home.getString(R.string.loginWithSameCmp))).performClick();
        // The same-company box was ticked before the fields are filled.
        visitor.setText("Petra Nilsson");
        company.setText("Nilsson AB");
        ((TextView) Find(form, "Cellphone")).setText("4790011223");
        PressPrebook(form);
        WaitForSaved(home);

        assertEquals("", visitor.getText().toString());
        assertEquals("", ((TextView) Find(form, "Cellphone")).getText().toString());
        // The same-company box keeps the company and host after saving, while the other visitor
        // fields are cleared.
        assertEquals("Nilsson AB", company.getText().toString());
        assertEquals("Anna Lind", host.getText().toString());

        HomeActivity.ivShare.performClick();
        RecyclerView list = PreBookingListFragmentTest.WaitForRows(home, 3);
        assertEquals("Nilsson AB", TestService.RowTexts(list, R.id.txtCompany).get(0));
        String end = TestService.RowTexts(list, R.id.txtValidTo).get(0);
        // Characters 7 to 10 of a text such as 14 Jun 2030 10:30 are the year, which must be five
        // years from now.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 5), end.substring(7, 11));
    }

    @Test
    public void eachDateAndTimeFieldTakesItsOwnPickAndKeepsItsTag() {
        ViewGroup form = OpenForm(TestService.LogInToHome("anna.lind@velrevik.example", "Visit2024!"));
        // The pickers are made apart from the form; two of each show that each one keeps its own
        // value.
        TextView firstDate = CustomControlHandler.CreateDatePicker(form.getContext(), "FirstDate"), secondDate = CustomControlHandler.CreateDatePicker(form.getContext(), "SecondDate");
        TextView firstTime = CustomControlHandler.CreateTimePicker(form.getContext(), "FirstTime"), secondTime = CustomControlHandler.CreateTimePicker(form.getContext(), "SecondTime");
        form.addView(firstTime);
        // The tag passed to the helper is set on the view.
        assertEquals(firstTime, form.findViewWithTag("FirstTime"));

        firstDate.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, Calendar.JUNE, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        firstTime.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A picked date reads MM-dd-yyyy, as in 06-14-2030; the untouched second picker stays
        // empty.
        assertEquals("06-14-2030 ", firstDate.getText() + " " + secondDate.getText());
        assertEquals("10:30 ", firstTime.getText() + " " + secondTime.getText());

        // Without the restrict-previous-dates flag, past days stay selectable.
        CustomControlHandler.CreateDateTimePicker(form.getContext(), "Free", "", false, false).performClick();
        // A minimum date more than a day before now means past days can still be picked.
        assertTrue(((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate() < System.currentTimeMillis() - 86400000L);
    }

    @Test
    public void knownVisitorsCarRegistrationSurvivesAParcel() {
        VisitorDetail visitor = new VisitorDetail();
        visitor.setVisitorCitizenship("Norway");
        visitor.setVisitorCarRegistrationNo("HH KM 402");
        Parcel parcel = Parcel.obtain();
        visitor.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start, in the order writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        VisitorDetail copy = VisitorDetail.CREATOR.createFromParcel(parcel);
        assertEquals("Norway", copy.getVisitorCitizenship());
        // The copy keeps both the citizenship and the car plate.
        assertEquals("HH KM 402", copy.getVisitorCarRegistrationNo());
    }
}
