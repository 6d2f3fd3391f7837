/*
 * Collects pre-booking search criteria from six text fields and hands them to the list fragment
 * that sits below this one on the back stack. onCreateView wires a date-only picker to the
 * visit-date field. It also looks up the list fragment by the tag of the back-stack entry second
 * from the top, so the list must have been added with a tag equal to its back-stack name and at
 * least two entries must exist. Pressing search pops this fragment, packs the fields into a
 * PrebookList and assigns it to the list fragment's objPrebookList field.
 */
package com.velrevik.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velrevik.common.CustomControlHandler;
import com.velrevik.common.Global;
import com.velrevik.modal.PrebookList;
import com.velrevik.visitlog.HomeActivity;
import com.velrevik.visitlog.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class PreBookingSearchFragment extends Fragment implements android.view.View.OnClickListener {

    Context context;
    Button btnSearch;
    EditText etVisitorName, etLocation, etCmp, etHost, etGroup, etDateOfVisit;
    DatePickerDialog datePickerDialog;
    PreBookingListFragment preBookingListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_prebooking_search,
                container, false);

        context = getActivity();

        etVisitorName = rootView.findViewById(R.id.etVisitorName);
        etLocation = rootView.findViewById(R.id.etLocation);
        etCmp = rootView.findViewById(R.id.etCmp);
        etHost = rootView.findViewById(R.id.etHost);
        etGroup = rootView.findViewById(R.id.etGroup);
        etDateOfVisit = rootView.findViewById(R.id.etDateOfVisit);
        // TYPE_NULL keeps the soft keyboard from opening, so the date can only be entered through
        // the picker shown on click.
        etDateOfVisit.setInputType(InputType.TYPE_NULL);
        // Must run before the click listener below can fire, because SetDate is what creates
        // datePickerDialog.
        SetDate(etDateOfVisit, context);

        if (getActivity().getSupportFragmentManager() != null) {
            // Entry count - 1 is this search fragment's own entry, so count - 2 names the screen
            // it was opened from; with three entries, index 1 is read.
            preBookingListFragment = (PreBookingListFragment) getActivity()
                    .getSupportFragmentManager()
                    .findFragmentByTag(getFragmentManager()
                            .getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 2).getName());
        }

        etDateOfVisit.setOnClickListener(view -> {
            datePickerDialog.show();
        });

        btnSearch = rootView.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the title only when this class's entry is on top of the back stack; a null entry
        // name skips it.
        if (Objects.requireNonNull(getFragmentManager()).getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1)
                .getName() != null
                && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1)
                .getName().equals(PreBookingSearchFragment.class.getName())) {
            HomeActivity.SetAppbar(context, context.getResources()
                    .getString(R.string.searchPrebook), false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch) {

            Global.HideKeyboard(context, v);

            // popBackStack only queues the pop, so the back-stack count read in the lookup below
            // still includes this fragment's entry and count - 2 still points at the list
            // fragment. INCLUSIVE removes this entry and any above it.
            getFragmentManager().popBackStack(
                    PreBookingSearchFragment.class.getName(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);

            PrebookList objPrebookList = new PrebookList();

            // Blank fields are stored as empty strings, so every criterion on the PrebookList is
            // set and non-null.
            if (!etVisitorName.getText().toString().isEmpty())
                objPrebookList.setVisitorName(etVisitorName.getText().toString());
            else
                objPrebookList.setVisitorName("");

            if (!etLocation.getText().toString().isEmpty())
                objPrebookList.setLocationName(etLocation.getText().toString());
            else
                objPrebookList.setLocationName("");

            if (!etCmp.getText().toString().isEmpty())
                objPrebookList.setVisitorCompany(etCmp.getText().toString());
            else
                objPrebookList.setVisitorCompany("");

            if (!etHost.getText().toString().isEmpty())
                objPrebookList.setHostName(etHost.getText().toString());
            else
                objPrebookList.setHostName("");

            if (!etGroup.getText().toString().isEmpty())
                objPrebookList.setGroupName(etGroup.getText().toString());
            else
                objPrebookList.setGroupName("");

            // The chosen visit date, in dateFormatter's pattern, is passed on as the valid-to
            // time.
            if (!etDateOfVisit.getText().toString().isEmpty())
                objPrebookList.setValidToTime(etDateOfVisit.getText().toString());
            else
                objPrebookList.setValidToTime("");

            // Looked up again rather than reusing the field set in onCreateView, and skipped when
            // no fragment carries that tag.
            preBookingListFragment = (PreBookingListFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(getFragmentManager()
                            .getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 2).getName());
            if (preBookingListFragment != null) {
                // The criteria reach the list only through this field; no method on the list
                // fragment is called here.
                preBookingListFragment.objPrebookList = objPrebookList;
            }
        }
    }

    /**
     * Shows a date picker and then a 12-hour time picker, both seeded from strTime, or from now
     * when strTime is empty, and writes the combined value to textView with datetimeFormatter. If
     * datetimeFormatter cannot parse strTime, the exception is logged and no dialog appears.
     */
    private static void SetDateTime(final Context ctx,
                                    final TextView textView, String strTime) {
        try {
            final Calendar cStart = Calendar.getInstance();

            if (!strTime.equals("")) {
                cStart.setTime(CustomControlHandler.datetimeFormatter.parse(strTime));
            }

            // Holds the picked date and time
            final Calendar cDT = Calendar.getInstance();

            // cStart only seeds the pickers' starting values; the picked values collect in cDT.
            DatePickerDialog.OnDateSetListener pickerListener = (datePicker,
                                                                  selectedYear, selectedMonth, selectedDay) -> {
                // Calendar months are zero-based, as DatePicker reports them, so the picked values
                // go in unchanged.
                cDT.set(selectedYear, selectedMonth, selectedDay);

                // The final false puts the picker in 12-hour mode. textView is written only after
                // a time is set, so cancelling the time step leaves it unchanged.
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        ctx, (timePicker, selectedHour, selectedMinute) -> {
                    cDT.set(Calendar.HOUR_OF_DAY, selectedHour);
                    cDT.set(Calendar.MINUTE, selectedMinute);

                    textView
                            .setText(CustomControlHandler.datetimeFormatter
                                    .format(cDT.getTime()));
                }, cStart.get(Calendar.HOUR_OF_DAY),
                        cStart.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            };

            DatePickerDialog dateTimePickerDialog = new DatePickerDialog(
                    ctx, pickerListener, cStart.get(Calendar.YEAR),
                    cStart.get(Calendar.MONTH), cStart.get(Calendar.DAY_OF_MONTH));

            dateTimePickerDialog.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog stored in datePickerDialog without showing it, opening on today; the
     * picked day goes into editText in dateFormatter's pattern.
     */
    private void SetDate(final EditText editText, final Context ctx) {

        final Calendar c = Calendar.getInstance();

        datePickerDialog = new DatePickerDialog(ctx, (view, year, monthOfYear, dayOfMonth) -> {

            // cDate keeps the current time of day, so picking today is not "after" now and takes
            // the else branch. Earlier days are blocked by the minimum date, so in effect the
            // picked day is always written.
            final Calendar cDate = Calendar.getInstance();
            cDate.set(year, monthOfYear, dayOfMonth);

            Calendar currentCalenderTime = Calendar.getInstance();
            if (cDate.after(currentCalenderTime)) {
                editText.setText(CustomControlHandler.dateFormatter.format(cDate
                        .getTime()));
            } else {
                editText.setText(CustomControlHandler.dateFormatter.format(new Date()));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                .get(Calendar.DAY_OF_MONTH));


        // The minimum is one second before now, which keeps today selectable while greying out
        // earlier days.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }
}
