/*
 * Builds Android form controls in code for a LinearLayout parent: labels, buttons, image buttons,
 * single-line and multi-line edit fields, spinners, checkboxes, and tappable text views that open
 * date, time or date-then-time dialogs. Required fields use the view's selected state as a flag.
 * Each factory sets it from isRequire, and a text watcher or item listener clears it once content
 * appears and sets it again when the content is emptied. Static state is shared across calls: the
 * date formatters, a density-derived leftMargin that a margin helper writes just before the caller
 * reads it, and the latest picker dialogs and Calendar, which each factory or SetDateTime call
 * replaces.
 */
package com.velrevik.common;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.velrevik.visitlog.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CustomControlHandler  {
    /**
     * Pattern for combined values: two-digit day, English month abbreviation, four-digit year and
     * 24-hour time. SetDateTime parses the caller's initial string with it and writes the chosen
     * value back with it, so the initial string must be empty or in this form. Locale.US keeps
     * month names English whatever the device locale is.
     */
    public static SimpleDateFormat datetimeFormatter = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US);
    /**
     * SetDate writes chosen dates with this pattern, and SetTime compares a field's text against
     * today's date in the same pattern.
     */
    public static SimpleDateFormat dateFormatter = new SimpleDateFormat ("MM-dd-yyyy", Locale.US);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd", Locale.US);
    public static SimpleDateFormat postDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private static float dpHeight, dpWidth;
    /**
     * leftMargin holds pixels. SetMarginBaseOnDensity or SetPickerMarginBaseOnDensity overwrites
     * it immediately before the caller reads it, so its value only has meaning right after one of
     * those calls.
     */
    private static int leftMargin,topMargin;
    /**
     * Written by SetDate and SetTime on every call. CreateDatePicker and CreateTimePicker read
     * them straight afterwards to bind the dialog to their own field.
     */
    private static DatePickerDialog datePickerDialog;
    private static TimePickerDialog timePickerDialog;
    /**
     * Reset to the current moment at the start of each SetDateTime call. The date callback then
     * fills year, month and day, and the time callback fills hour and minute, before the value is
     * formatted. Seconds keep the value from when the dialog opened, but datetimeFormatter does
     * not print them.
     */
    private static Calendar date;

    /**
     * Full-width label whose height wraps its text. setTextSize takes sp, while the padding and
     * margins are raw pixels.
     */
    public static TextView CreateTextView(final Context context, String value)
    {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(textViewLayoutParams);
        textView.setPadding(5,0,5,0);
        textView.setText(value);
        textView.setTextSize(18.0f);
        textView.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
        return textView;
    }

    /**
     * Same label as CreateTextView, but at 15sp with wider padding (15 px sides, 4 px top and
     * bottom) for secondary text.
     */
    public static TextView CreateSmallTextView(final Context context, String value)
    {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(textViewLayoutParams);
        textView.setPadding(15,4,15,4);
        textView.setText(value);
        textView.setTextSize(15.0f);
        textView.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));

        return textView;
    }

    /**
     * Returns a fixed 25 by 20 pixel view with the edit-field background, put into the selected
     * state, with a 2 px bottom margin.
     */
    public static View CreateView(final Context context)
    {
        View view = new View(context);
        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(25, 20);
        viewLayoutParams.setMargins(0, 0, 0, 2);
        view.setLayoutParams(viewLayoutParams);
        view.setSelected(true);
        view.setBackground(ContextCompat.getDrawable(context,R.drawable.edit_text_drawable));

        return view;
    }

    /**
     * The style comes through the ContextThemeWrapper, and defStyleAttr is 0, so R.style.Button
     * alone decides the look. The width is a fixed 250 px, and the height comes from the btnHeight
     * dimension resource.
     */
    public static Button CreateButton(final Context context, String value)
    {
        Button btn = new Button(new ContextThemeWrapper(context, R.style.Button), null, 0);
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(250,context.getResources().getDimensionPixelSize(R.dimen.btnHeight));
        btnLayoutParams.setMargins(0, 20, 0, 0);
        btn.setLayoutParams(btnLayoutParams);
        btn.setGravity(Gravity.CENTER);
        btn.setText(value);

        return btn;
    }

    /**
     * The caller gives the width in pixels. The height equals editTextHeight, so the button lines
     * up beside the input fields that share that dimension. The 20 px left margin separates it
     * from the control before it.
     */
    public static ImageButton CreateImageButton(final Context context, int imageButtonWidth, int imageID)
    {
        ImageButton imageButton = new ImageButton(new ContextThemeWrapper(context, R.style.Button), null, 0);
        LinearLayout.LayoutParams imgBtnLayoutParams = new LinearLayout.LayoutParams(imageButtonWidth,context.getResources().getDimensionPixelSize(R.dimen.editTextHeight));
        imgBtnLayoutParams.setMargins(20, 0, 0, 0);
        imageButton.setLayoutParams(imgBtnLayoutParams);
        // Must run before setPadding because it sets the leftMargin used for all four paddings. On
        // a density-2.0 screen it gives 20 px.
        SetMarginBaseOnDensity(context);
        imageButton.setPadding(leftMargin,leftMargin,leftMargin,leftMargin);
        imageButton.setImageResource(imageID);

        return imageButton;
    }

    /**
     * No adapter is attached here, so suggestions appear only after the caller sets one. The
     * required flag starts as isRequire and is kept in step with the text by the watcher.
     */
    public static AutoCompleteTextView CreateAutoTextView(final Context context,boolean isRequire)
    {
        final AutoCompleteTextView autotv= new AutoCompleteTextView(context);

        LinearLayout.LayoutParams autoTextViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.editTextHeight));
        autoTextViewLayoutParams.setMargins(0, 0, 0, 30);
        autotv.setLayoutParams(autoTextViewLayoutParams);
        autotv.setSelected(isRequire);
        autotv.setPadding(26,0,26,0);
        autotv.setBackground(ContextCompat.getDrawable(context,R.drawable.edit_text_drawable));

        autotv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only required fields are toggled: empty text sets selected, and non-empty text
                // clears it. A non-required field keeps the false it got at creation.
                if(autotv.getText().toString().equals(""))
                {
                    if(isRequire)
                        autotv.setSelected(true);
                }else {
                    if (isRequire)
                        autotv.setSelected(false);
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return autotv;
    }

    /**
     * Returns an empty, clickable field whose text becomes a MM-dd-yyyy date through the dialog
     * that SetDate builds for it. The tag is stored unchanged for the caller.
     */
    public static TextView CreateDatePicker(final Context context, String tag)
    {

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams txtLayoutParams  = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.editTextHeight));
        txtLayoutParams.setMargins(0, 0, 0, 30);
        textView.setLayoutParams(txtLayoutParams);
        textView.setPadding(15,15,15,15);

        textView.setTextSize(18.0f);

        textView.setTag(tag);
        textView.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
        textView.setBackground(ContextCompat.getDrawable(context,R.drawable.edit_text_drawable));

        // SetDate assigns the static datePickerDialog. Reading the field before this call would
        // give the previous field's dialog, or null on the first use.
        SetDate(textView, context);
        // Every CreateDatePicker call replaces the static datePickerDialog, so the listener keeps
        // the dialog that SetDate made for this field.
        final DatePickerDialog fieldDatePickerDialog = datePickerDialog;
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                fieldDatePickerDialog.show();
            }
        });
        return textView;
    }

    /**
     * Counterpart of CreateDatePicker for times. Text written by SetTime is zero-padded HH:mm.
     */
    public static TextView CreateTimePicker(final Context context, String tag)
    {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams timeLayoutParams  = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.editTextHeight));
        timeLayoutParams.setMargins(0, 0, 0, 30);
        textView.setLayoutParams(timeLayoutParams);
        textView.setPadding(15,15,15,15);
        textView.setTextSize(18.0f);
        textView.setTag(tag);
        textView.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
        textView.setBackground(ContextCompat.getDrawable(context,R.drawable.edit_text_drawable));
        // The time dialog is built now, so its starting hour and minute are those of field
        // creation, not of the first tap.
        SetTime(textView, context);
        // Every CreateTimePicker call replaces the static timePickerDialog, so the listener keeps
        // the dialog that SetTime made for this field.
        final TimePickerDialog fieldTimePickerDialog = timePickerDialog;
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fieldTimePickerDialog.show();
            }
        });
        return textView;
    }

    /**
     * dateTime seeds the dialogs' starting values and is never shown. The field starts empty. Each
     * tap builds fresh dialogs through SetDateTime, so later changes to the static date or to
     * other fields do not affect this one. A null dateTime would throw in SetDateTime when equals
     * is called on it, and an unparseable one makes the tap open nothing.
     */
    public static TextView CreateDateTimePicker(final Context context, String tag, final String dateTime, final boolean isRequire)
    {

        final TextView textView = new TextView(context);
        LinearLayout.LayoutParams txtLayoutParams  = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.editTextHeight));
        txtLayoutParams.setMargins(0, 0, 0, 30);
        textView.setLayoutParams(txtLayoutParams);
        // Sets leftMargin for the next line. The left padding stays at 15 px, and the other three
        // sides follow density; at density 2.0 they are 16 px.
        SetPickerMarginBaseOnDensity(context);
        textView.setPadding(15,leftMargin,leftMargin,leftMargin);
        textView.setTag(tag);
        textView.setTextSize(18.0f);
        textView.setSelected(isRequire);
        textView.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
        textView.setBackground(ContextCompat.getDrawable(context,R.drawable.edit_text_drawable));

        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                v.requestFocus();
                Global.HideKeyboard(context, v);
                CustomControlHandler.SetDateTime(context, textView, dateTime);
            }
        });
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same required-flag rule as the other fields. The text changes only through the
                // time callback in SetDateTime, so the flag clears once a full date and time has
                // been chosen.
                if(textView.getText().toString().equals(""))
                {
                    if(isRequire)
                        textView.setSelected(true);
                }else {
                    if (isRequire)
                        textView.setSelected(false);
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return textView;
    }
    /**
     * Identical to the four-argument overload except that the click passes isPrevDateRestrict on,
     * which decides whether dates before today can be picked.
     */
    public static TextView CreateDateTimePicker(final Context context, String tag, final String dateTime, final boolean isRequire, final boolean isPrevDateRestrict)
    {

        final TextView textView = new TextView(context);
        LinearLayout.LayoutParams txtLayoutParams  = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.editTextHeight));
        txtLayoutParams.setMargins(0, 0, 0, 30);
        textView.setLayoutParams(txtLayoutParams);
        SetPickerMarginBaseOnDensity(context);
        textView.setPadding(15,leftMargin,leftMargin,leftMargin);
        textView.setTag(tag);
        textView.setTextSize(18.0f);
        textView.setSelected(isRequire);
        textView.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
        textView.setBackground(ContextCompat.getDrawable(context,R.drawable.edit_text_drawable));

        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                v.requestFocus();
                Global.HideKeyboard(context, v);
                CustomControlHandler.SetDateTime(context, textView, dateTime,isPrevDateRestrict);
            }
        });
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(textView.getText().toString().equals(""))
                {
                    if(isRequire)
                        textView.setSelected(true);
                }else {
                    if (isRequire)
                        textView.setSelected(false);
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return textView;
    }

    /**
     * Builds a date dialog that opens on today. The callback writes the chosen date into the
     * field, or today's date for any day that is not after now. The minimum date blocks earlier
     * days in the dialog itself.
     */
    private  static void SetDate(final TextView textView, final Context context)
    {
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                // set(year, month, day) keeps the time of day of this fresh instance. Picking
                // today therefore yields a moment before the later today instance, so the else
                // branch runs and writes today's date. Picking tomorrow is after now and is
                // written as chosen.
                calendar.set(year,month,day);

                Calendar today = Calendar.getInstance();
                //If date is after by current date
                if(calendar.after(today))
                {
                    textView.setText(dateFormatter.format(calendar.getTime()));
                }
                else
                {
                    Date date = new Date ();
                    textView.setText(dateFormatter.format(date));
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // One second before now keeps today selectable while blocking earlier days.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }

    /**
     * Builds a time dialog that starts at the hour and minute of field creation. The callback
     * writes the picked time as HH:mm. A clamp to the creation time applies only when the field's
     * current text equals the captured date in MM-dd-yyyy form. In every other case, the picked
     * time is written unchanged.
     */
    private static void SetTime(final TextView textView, final  Context context)
    {
        final Calendar calendar = Calendar.getInstance();
        final int dmYear = calendar.get(Calendar.YEAR);
        final int dmMonth = calendar.get(Calendar.MONTH);
        final int dmDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int dmHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        final int dmMinute = calendar.get(Calendar.MINUTE);
        calendar.set(dmYear,dmMonth,dmDay);

        timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // curDate is the captured calendar object itself, not a new instance, so
                // curHourOfDay and curMinute are the creation-time values.
                Calendar curDate = calendar;
                int curYear = curDate.get(Calendar.YEAR);
                int curMonth = curDate.get(Calendar.MONTH);
                int curDay = curDate.get(Calendar.DAY_OF_MONTH);
                int curHourOfDay = curDate.get(Calendar.HOUR_OF_DAY);
                int curMinute = curDate.get(Calendar.MINUTE);
                curDate.set(curYear,curMonth,curDay);

                if(textView.getText().toString().compareTo(dateFormatter.format(curDate.getTime())) == 0)
                {
                    // The parts are not padded, so 9 and 5 give "9:5". SimpleDateFormat parsing
                    // still reads that as 09:05, and both strings fall on the same default day, so
                    // before() compares only the time of day.
                    String pickTime = hourOfDay + ":" + minute;
                    String curTime = curHourOfDay + ":" + curMinute;

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        Date picktimed = sdf.parse(pickTime);
                        Date cur_timed = sdf.parse(curTime);

                        // Example with a creation time of 14:30: picking 16:00 writes 16:00, while
                        // picking 09:15 or 14:30 writes 14:30.
                        if(cur_timed.before(picktimed)) {
                            // %02d pads to two digits, so hour 9 and minute 5 are shown as 09:05.
                            textView.setText(String.format("%02d:%02d", hourOfDay, minute));
                        }
                        else
                        {
                            Log.e("PreviousTime", curHourOfDay + ":" + curMinute);
                            textView.setText(String.format("%02d:%02d", curHourOfDay, curMinute));
                        }
                    }
                    catch (ParseException err)
                    {
                        err.printStackTrace();
                    }
                }
                else
                {
                    textView.setText(String.format("%02d:%02d", hourOfDay, minute));
                }
            }
        },dmHourOfDay,dmMinute, DateFormat.is24HourFormat(context));
    }

    /**
     * Checkbox whose button tint switches between the primary colour when checked and the
     * secondary text colour when unchecked. The tag is stored unchanged for the caller.
     */
    public static CheckBox CreateCheckBox(final Context context,String value,String tag)
    {
        CheckBox txt = new CheckBox(context);
        txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        txt.setText(value);
        txt.setTag(tag);
        txt.setTextSize(16.0f);
        txt.setGravity(Gravity.CENTER);
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked}, // checked
                new int[] {-android.R.attr.state_checked}, // unchecked
        };

        // The colours pair by index with the states array, and ColorStateList uses the first state
        // set that matches, so the checked entry must stay first.
        int[] colors = new int[] {

                ContextCompat.getColor(context,R.color.colorPrimary),
                ContextCompat.getColor(context,R.color.secondaryTextColor),

        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        // setButtonTintList exists only from API 21, so older devices keep the default checkbox
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            txt. setButtonTintList(colorStateList);
        }
        return txt;
    }

    /**
     * Single-line edit field. With setInputType true, it accepts number input and at most 15
     * characters. The required flag starts as isRequire and follows the watcher rules below.
     */
    public static EditText CreateEditText(final Context context, final boolean isRequire, boolean setInputType, String tag)
    {

        final EditText edt = new EditText(context);
        LinearLayout.LayoutParams edtLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.editTextHeight));
        edtLayoutParams.setMargins(0, 0, 0, 30);
        edt.setLayoutParams(edtLayoutParams);
        edt.setBackground(ContextCompat.getDrawable(context, R.drawable.edit_text_drawable));

        edt.setPadding(26,0,26,0);
        edt.setTag(tag);
        edt.setSelected(isRequire);
        edt.setMaxLines(1);
        edt.setSingleLine();

        if(setInputType)
        {
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
            // setFilters replaces the whole filter array, so any filter set earlier on this view
            // would be dropped.
            edt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
        }
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(edt.getText().toString().equals(""))
                {
                    if(isRequire)
                        edt.setSelected(true);
                }
                else {
                    // Non-empty text always clears the selected state, even on a non-required
                    // field. A caller that marks an optional field selected therefore sees the
                    // mark removed as soon as text is entered, while emptying it does not restore
                    // the mark.
                    if(isRequire)
                        edt.setSelected(false);
                    else if(edt.isSelected())
                        edt.setSelected(false);
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return edt;
    }

    /**
     * Wraps the caller's list in an ArrayAdapter using the platform spinner item layouts. The
     * required flag treats the entry "----Select----" as "nothing chosen", so the list should
     * contain that exact string for a required spinner to show as missing.
     */
    public static Spinner CreateSpinner(final Context context, final boolean isRequire, final ArrayList<String> source, String tag)
    {
        final Spinner spinner = new Spinner(context);

        LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.editTextHeight));
        spinnerLayoutParams.setMargins(0, 0, 0, 30);
        spinner.setTag(tag);
        spinner.setPadding(0,0,0,0);
        spinner.setLayoutParams(spinnerLayoutParams);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, source);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setGravity(Gravity.CENTER);
        spinner.setSelected(isRequire);
        spinner.setBackground(ContextCompat.getDrawable(context,R.drawable.spinner_drawable));
        spinner.setPrompt("----Select----");

        // Returning false lets the spinner handle the touch as usual, so it still opens after the
        // keyboard is hidden.
        spinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Global.HideKeyboard(context,v);
                return false;
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Fires for the initial selection after layout as well as for user picks. With the
                // placeholder first in the list, a required spinner stays selected until another
                // entry is chosen. If the list is empty, no item is selected and this never runs.
                if (spinner.getSelectedItem().equals("----Select----"))
                {
                    if(isRequire)
                        spinner.setSelected(true);
                }
                else {
                    if(isRequire)
                        spinner.setSelected(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return spinner;
    }

    /**
     * Multi-line text area with a fixed height from custom_text_area_height and text starting at
     * the top. It keeps the same required-flag rule as the other fields, and the rule is checked
     * both during and after each change.
     */
    public static EditText CreateEditTextArea(final Context context,final boolean isRequire, String tag)
    {
        final EditText editText = new EditText(context);
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.custom_text_area_height));
        editTextLayoutParams.setMargins(0, 0, 0, 30);
        editText.setLayoutParams(editTextLayoutParams);
        editText.setTag(tag);
        editText.setBackground(ContextCompat.getDrawable(context, R.drawable.edit_text_drawable));
        editText.setPadding(26,20,26,20);
        editText.setSelected(isRequire);
        editText.setGravity(Gravity.TOP);
        editText.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        editText.setVerticalScrollBarEnabled(true);
        editText.setFocusableInTouchMode(true);
        // The flags combine into plain text that can span several lines and shows no suggestions.
        editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(editText.getText().toString().equals(""))
                {
                    if(isRequire) {
                        editText.setSelected(true);
                    }
                }
                else {
                    if(isRequire)
                        editText.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(editText.getText().toString().equals(""))
                {
                    if(isRequire) {
                        editText.setSelected(true);
                    }
                }
                else {
                    if(isRequire)
                        editText.setSelected(false);
                }
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // When the area has text, the parent is told not to intercept the gesture, so
                // vertical drags scroll the area instead of the enclosing scroll view. On
                // ACTION_UP the parent is released again. An empty area leaves touches to the
                // parent.
                if(!editText.getText().toString().equals("")) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // Masking removes the pointer-index bits, so the switch compares only the
                    // action code.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            // Allow the touch request for parent scroll on touch of child view
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Return false if you want EditText work as usual
                return false;
            }
        });

        return editText;
    }

    /**
     * Opens a date dialog and then, once a day is set, a time dialog. Both start from the parsed
     * strDateTime, or from now when it is empty. The combined value is written to the field in
     * datetimeFormatter form. If parsing fails, the exception is caught and printed and no dialog
     * is shown.
     */
    private static void SetDateTime(final Context context, final TextView textView, final String strDateTime)
    {
        try {
            final Calendar dateTime = Calendar.getInstance();
            if(!strDateTime.equals(""))
                dateTime.setTime(datetimeFormatter.parse(strDateTime));
            date = Calendar.getInstance();
            // This local variable shadows the static datePickerDialog, so opening these dialogs
            // never disturbs the dialog that CreateDatePicker bound to another field.
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datepicker, int year, int month, int day) {

                    date.set(year, month, day);
                    TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                            date.set(Calendar.HOUR_OF_DAY, hour);
                            date.set(Calendar.MINUTE, minute);
                            textView.setText(datetimeFormatter.format(date.getTime()));
                        }
                    }, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE), false);
                    timePickerDialog.show();
                }
            }, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
            // Unlike the overload that takes isPrevDateRestrict, this version always blocks days
            // before today.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Apart from the extra flag, the body matches the three-argument overload. The minimum date
     * is set only when isPrevDateRestrict is true, so false leaves past days selectable.
     */
    private static void SetDateTime(final Context context, final TextView textView, final String strDateTime,final boolean isPrevDateRestrict)
    {
        try {
            final Calendar dateTime = Calendar.getInstance();
            if(!strDateTime.equals(""))
                dateTime.setTime(datetimeFormatter.parse(strDateTime));
            date = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datepicker, int year, int month, int day) {

                    date.set(year, month, day);
                    TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                            date.set(Calendar.HOUR_OF_DAY, hour);
                            date.set(Calendar.MINUTE, minute);
                            textView.setText(datetimeFormatter.format(date.getTime()));
                        }
                    }, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE), false);
                    timePickerDialog.show();
                }
            }, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
            if(isPrevDateRestrict)
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets leftMargin to a base dp value times density, rounded. Density 1.0 gives 15 px, 1.5
     * gives 15, 2.0 gives 16 and 3.0 gives 15. Any other density uses 5 dp, so 4.0 gives 20 and
     * 2.625 gives 13. The comparisons use exact float equality, so values such as 1.75 fall to the
     * last branch.
     */
    private static void SetPickerMarginBaseOnDensity(Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // dpHeight and dpWidth are the screen size in density-independent pixels, for example 1920
        // px at density 3.0 gives 640 dp.
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        if(displayMetrics.density == 1)
            leftMargin = Math.round((15 * displayMetrics.density));
        else if(displayMetrics.density == 1.5)
            leftMargin = Math.round((10 * displayMetrics.density));
        else if(displayMetrics.density == 2.0)
            leftMargin = Math.round((8 * displayMetrics.density));
        else if(displayMetrics.density == 3.0)
            leftMargin = Math.round((5 * displayMetrics.density));
        else
            leftMargin = Math.round((5 * displayMetrics.density));
    }
    /**
     * Same scheme as SetPickerMarginBaseOnDensity, with larger bases for image-button padding.
     * Density 1.0 gives 10 px, 1.5 gives 18, 2.0 gives 20 and 3.0 gives 24. Any other density uses
     * 8 dp, so 4.0 gives 32.
     */
    private static void SetMarginBaseOnDensity(Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        if(displayMetrics.density == 1)
            leftMargin = Math.round((10 * displayMetrics.density));
        else if(displayMetrics.density == 1.5)
            leftMargin = Math.round((12 * displayMetrics.density));
        else if(displayMetrics.density == 2.0)
            leftMargin = Math.round((10 * displayMetrics.density));
        else if(displayMetrics.density == 3.0)
            leftMargin = Math.round((8 * displayMetrics.density));
        else
            leftMargin = Math.round((8 * displayMetrics.density));

    }
}
