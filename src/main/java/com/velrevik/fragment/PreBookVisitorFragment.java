/*
 * Builds a prebooking form at runtime from a server configuration, then checks what the user
 * enters and posts it as a booking. The configuration reply goes to SetControlList, which makes an
 * ordered list of PreControllers descriptors. SetControlLayout turns that list into views under
 * prebookLayout and tags each view with its descriptor. The prebook button runs
 * GetValuesFromControl, which walks those views through CheckAllControlValues to check them and
 * fill the post body before the save request. serviceType tells GetJsonResponse which request
 * answered, while isEmptyField, isEmailValid, isExpand and isClearControl carry checking and
 * clearing state between methods; in edit mode the booking from the fragment arguments prefills
 * fields.
 */
package com.velrevik.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.annimon.stream.Collectors;
import com.annimon.stream.IntStream;
import com.annimon.stream.Stream;
import com.velrevik.common.CustomControlHandler;
import com.velrevik.common.Global;
import com.velrevik.common.WebService;
import com.velrevik.modal.ComboControlField;
import com.velrevik.modal.PreControllers;
import com.velrevik.modal.PrebookList;
import com.velrevik.modal.User;
import com.velrevik.modal.VisitorDetail;
import com.velrevik.visitlog.HomeActivity;
import com.velrevik.visitlog.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreBookVisitorFragment extends Fragment implements WebService.ServiceResponseListener {
  /**
   * Container for every generated control. The checking, filling and clearing passes look only at
   * its direct children and at one level of children inside nested LinearLayouts, so a new control
   * must sit at one of those two depths to be seen by them.
   */
  LinearLayout prebookLayout;
  Context context;
  /**
   * Field ids in display order, built from the configured order list. Each F3 entry brings an F2
   * entry directly in front of it, and ids starting with v or V are dropped.
   */
  ArrayList<String> alControl;
  /**
   * Descriptors in display order. SetControlLayout looks at the next entry to decide whether a
   * field gets a chevron and where a group of extra fields ends, so extra fields must directly
   * follow the field they belong to.
   */
  ArrayList<PreControllers> alPreControllers;
  /**
   * Set to 1 before the configuration request and to 2 before the save request; GetJsonResponse
   * reads it when a reply arrives, so a reply is handled according to whichever request was sent
   * last.
   */
  short serviceType;
  String response;
  /**
   * The first two flags and the day and hour values below come from the prebook model in
   * SetControlList and feed SetToValidDate; isEditMode is set in onResume when the top back-stack
   * entry carries the edit name.
   */
  boolean isForceManualLogout, isEditMode, isDefaultValidDaySameDay;
  /**
   * Rewritten for each autofill visitor from the host autofill setting. While false, a visitor's
   * host is part of the suggestion text and is copied into, or cleared from, a plain host field
   * together with the other visitor fields.
   */
  boolean isHostHideFromVisitor = true;
  /**
   * The booking being edited, read from the "PrebookVisitor" argument in onResume; the prefill and
   * post code reads it only when isEditMode is true.
   */
  PrebookList objPrebookList;
  User objUser;
  /**
   * Parses times sent by the server; the literal T separates date and time, and the US locale
   * keeps parsing independent of the device language.
   */
  private SimpleDateFormat serverDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
  /**
   * isEmptyField starts true, so a checking pass in which no control reports a filled value counts
   * as missing input. GetValuesFromControl puts it back to false, and isEmailValid back to true,
   * after showing the matching message. isClearControl holds the same-company checkbox state read
   * during the last check.
   */
  boolean isShareClick, isEmptyField = true, isEmailValid = true, isClearControl = false;
  /**
   * Day and hour offsets from the prebook model that SetToValidDate adds to a start time when the
   * same-day setting is off.
   */
  int totalDays, totalHours;
  String strNull = null;
  /**
   * Selected positions of the location and access-group spinners, kept as fields so the clearing
   * pass can return those spinners to the positions the form started with.
   */
  int selectedIndex = 0, selectedIndexRCO = 0;
  /**
   * True while the new-host group is open. Checking and clearing use it to decide whether the host
   * field or the new-host fields count; the chevron handler and a successful save change it.
   */
  boolean isExpand;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_pre_book_visitor, container, false);
    context = getActivity();
    //Get Layout
    this.prebookLayout = view.findViewById(R.id.prebookLayout);

    // The descriptor list starts empty here and is only filled when the configuration reply
    // arrives, so the page shows no fields until then.
    alPreControllers = new ArrayList<>();
    objUser = Global.GetUser(context);
    // The request is asynchronous; the form is built later from GetJsonResponse, not before this
    // method returns the view.
    CallPreBookService();

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Set true here and back to false in onResume when this fragment or the edit entry is on top
    // of the back stack.
    isShareClick = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    context = getActivity();
    // Reacts only when the top back-stack entry is named after this class or after the edit entry;
    // any other top entry leaves the app bar and the mode untouched.
    if (Objects.requireNonNull(getActivity()).getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null &&
        (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(PreBookVisitorFragment.class.getName()) ||
            getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(Global.editPreBookVisitorFragment))) {

      // The edit entry turns on edit mode and loads the booking that SetControlLayout,
      // SetValueForHideControl and GetValuesFromControl read to prefill fields and to send the
      // occasion id.
      if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(Global.editPreBookVisitorFragment)) {
        isEditMode = true;
        // The edit entry needs fragment arguments that hold the booking under the "PrebookVisitor"
        // key.
        objPrebookList = this.getArguments().getParcelable("PrebookVisitor");
        HomeActivity.SetAppbar(context, this.getResources().getString(R.string.prebook), false);
      } else {
        // For the plain entry the last SetAppbar argument is true only when Global.activityName is
        // empty; the edit entry passes false.
        if (Global.activityName.equals(""))
          HomeActivity.SetAppbar(context, this.getResources().getString(R.string.prebook), true);
        else HomeActivity.SetAppbar(context, this.getResources().getString(R.string.prebook), false);
      }
      isShareClick = false;
      // View elevation exists from API level 21, so older devices skip this call.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        HomeActivity.appBarLayout.setElevation(8);
    }
  }

  //region Get Response from webservice
  @Override
  public void GetJsonResponse(String result) {
    // json object
    this.response = result;
    // The full reply body goes to the error log under the "postdata" tag for every request,
    // whichever serviceType is set.
    Log.e("postdata", "response=>" + response);
    // A configuration reply builds the whole form; a save reply is handled below, and any other
    // serviceType value leaves the reply unused.
    if (serviceType == 1) SetControlList();
    else if (serviceType == 2) {
      try {
        JSONObject jObject = new JSONObject(response);

        // optInt gives 0 both for a ResponseType of 0 and for a reply without that key, so both
        // take the success path with its message and clearing.
        if (jObject.optInt("ResponseType") == 0) {
          Global.ToastMessage(this.getResources().getString(R.string.prebookMsg), this.context);
          // Clearing waits for the service to confirm the save, so a save that fails or was never
          // sent keeps the entered data. With the same-company box checked (read into
          // isClearControl during the validation scan), only the visitor-specific fields are
          // emptied; otherwise every control is reset.
          if (isClearControl) {
            ClearValueForHideControl(true);
          } else {
            // Clearing pass: each direct child, and each child of a nested LinearLayout, goes
            // through CheckAllControlValues in clear mode, which resets texts, spinners,
            // checkboxes and chevrons instead of reading them.
            for (int i = 0; i < prebookLayout.getChildCount(); i++) {
              if (prebookLayout.getChildAt(i) instanceof LinearLayout) {
                for (int j = 0; j < ((LinearLayout) prebookLayout.getChildAt(i)).getChildCount(); j++) {
                  CheckAllControlValues(((LinearLayout) prebookLayout.getChildAt(i)).getChildAt(j), null, null, true);
                }
              } else
                CheckAllControlValues(prebookLayout.getChildAt(i), null, null, true);
            }
          }
          // After a successful edit the fragment leaves by popping the back stack, so the cleared
          // form is not shown again.
          if (isEditMode) {
            this.getFragmentManager().popBackStack();
          }
          // The host group is treated as closed from here on, whatever the chevron clicks made
          // during clearing set.
          isExpand = false;
        }
      } catch (JSONException e) {
        // An unparseable save reply is only logged; the entered data stays on the form and no
        // message is shown.
        e.printStackTrace();
      }
    }
  }

  /**
   * Array replies and error replies are ignored: neither callback changes the form or shows a
   * message.
   */
  @Override
  public void GetJsonArrayResponse(JSONArray result) {

  }

  @Override
  public void ErrorResponse(String result) {

  }
  //endregion

  //region Create Post Json parameter
  private JSONObject PostParameter() {
    // Body of the configuration request: the user's cloud id, a fixed "en-US" culture and the
    // user's unique GUID.
    JSONObject postParameter = new JSONObject();
    try {
      postParameter.put(User.strCloudId, objUser.getCloudId());
      postParameter.put(User.strCulture, "en-US");
      postParameter.put("UserUniqueGuid", objUser.getStrUniqueGUID());
    } catch (JSONException e) {
      // On a JSON error the partly filled object is still returned and sent.
      e.printStackTrace();
    }
    return postParameter;
  }
  //endregion

  //region Call Service for Get PreBook Fields
  private void CallPreBookService() {
    // Without a network connection only a message is shown; no request is sent and the page stays
    // without fields.
    if (!Global.IsInternetAvailable(context)) {
      Global.ToastMessage(this.getResources().getString(R.string.internetMsg), this.context);
    } else {
      // Set before posting so the reply is read as a configuration reply.
      serviceType = 1;
      WebService.PostJsonStringServiceData(context, WebService.preBookUrl + WebService.GetPrebook, this, PostParameter());
    }
  }
  //endregion

  //regionAdd All Control into a Controller List
  private void SetControlList() {
    try {
      // Any missing key read with getJSONObject, getJSONArray, getBoolean or getString below
      // throws, and the catch at the end stops the build before SetControlLayout runs, so the page
      // then shows no fields.
      JSONObject jObjResponse = new JSONObject(response);
      JSONObject jObjectPrebookList = jObjResponse.getJSONObject(PreControllers.strData);
      // Locations list; it must be present and, as the check below shows, non-empty for anything
      // at all to be built.
      JSONArray jArrLocation = jObjectPrebookList.getJSONArray(PreControllers.strLocations);
      // The opt methods give false or 0 when a setting is missing, so an absent setting behaves as
      // switched off.
      isForceManualLogout = jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optBoolean(PreControllers.strForceManualLogOut);
      isDefaultValidDaySameDay = jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optBoolean(PreControllers.strIsDefaultValidDaySameDay);
      totalDays = jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optInt(PreControllers.strDefaultDaysSetting);
      totalHours = jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optInt(PreControllers.strDefaultHourSetting);

      ComboControlField comboControlField;

      //Create Location
      ArrayList<ComboControlField> alLocation = new ArrayList<>();
      // The whole form, including user-defined fields, dates and checkboxes, is built only inside
      // this branch; an empty locations list leaves the page without controls.
      if (jArrLocation != null && jArrLocation.length() > 0) {
        for (int i = 0; i < jArrLocation.length(); i++) {
          // Locations with an empty name are left out of the choice list.
          if (!jArrLocation.getJSONObject(i).opt(PreControllers.strLocationName).equals(strNull) && !jArrLocation.getJSONObject(i).optString(PreControllers.strLocationName).equals("")) {
            comboControlField = new ComboControlField();
            comboControlField.setId(jArrLocation.getJSONObject(i).optString(PreControllers.strId));
            comboControlField.setName(jArrLocation.getJSONObject(i).optString(PreControllers.strLocationName));
            comboControlField.setDefault(jArrLocation.getJSONObject(i).optBoolean(PreControllers.strIsDefault));
            alLocation.add(comboControlField);
          }
        }
        // Location descriptor with the fixed id "101", which the layout and checking code use to
        // recognise the typed-location field.
        PreControllers preControllers = new PreControllers();
        preControllers.setControlKey(PreControllers.strControlKeyLocation);
        preControllers.setId("101");
        // With one or more named locations the location is a spinner; with exactly one it is
        // hidden yet still posts that location's id. With none it becomes a required text field.
        if (alLocation.size() >= 1) {
          preControllers.setControlType(PreControllers.strControlTypeCB);
          if (alLocation.size() == 1)
            preControllers.setHide(true);
          else preControllers.setHide(false);
        } else preControllers.setControlType(PreControllers.strControlTypeTF);

        preControllers.setAlValues(alLocation);
        preControllers.setKeyboardType(0);
        preControllers.setName(PreControllers.strLocation);
        preControllers.setDefaultId("");
        preControllers.setRequire(true);
        alPreControllers.add(preControllers);

        //Create UDP Fields
        JSONObject jObjUDPFields = jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).getJSONObject(PreControllers.strUserDefinedFieldSettings);
        // Ordered field id list; it decides the sequence of user-defined fields on the form.
        JSONArray jArrFieldOrderIDList = jObjUDPFields.getJSONArray(PreControllers.strFieldOrderIDList);
        alControl = new ArrayList<>();
        // Example: an order list of the F1 id, the F3 id and an id starting with v becomes F1, F2,
        // F3, because the F3 entry brings F2 in front of it and the v-prefixed id is dropped.
        for (int i = 0; i < jArrFieldOrderIDList.length(); i++) {
          if (jArrFieldOrderIDList.getString(i).equals(PreControllers.strF3)) {
            alControl.add(PreControllers.strF2);
            alControl.add(PreControllers.strF3);
          } else if (!jArrFieldOrderIDList.getString(i).startsWith("v") && !jArrFieldOrderIDList.getString(i).startsWith("V"))
            alControl.add(jArrFieldOrderIDList.getString(i));
        }
        // Running counters that number text fields and list fields separately: the first text
        // field gets the text-value key plus 1, the second plus 2, and list fields count the same
        // way from their own counter.
        int XTextValue = 0, XListValue = 0;
        // For each id in order, all keys of the settings object are searched for the active field
        // with that Id, so the form follows the order of alControl rather than the JSON key order.
        for (int i = 0; i < alControl.size(); i++) {
          Iterator<String> it = jObjUDPFields.keys();
          while (it.hasNext()) {
            String key = it.next();
            // Only object-valued entries describe fields; the order list and other non-object
            // values are passed over.
            if (jObjUDPFields.get(key) instanceof JSONObject) {
              JSONObject jObjUDPField = new JSONObject(jObjUDPFields.get(key).toString());
              preControllers = new PreControllers();
              // A descriptor is made for every key tried but is added only by the branches below;
              // inactive fields are never shown.
              if (alControl.get(i).equals(jObjUDPField.optString(PreControllers.strId)) && jObjUDPField.optBoolean(PreControllers.strActive)) {
                preControllers.setId(jObjUDPField.optString(PreControllers.strId));
                preControllers.setRequire(jObjUDPField.optBoolean(PreControllers.strIsRequried));
                preControllers.setName(jObjUDPField.optString(PreControllers.strName));
                // F1 and F2 get fixed resource labels instead of the configured names and take
                // their hidden flag from the expanded setting in WebPrebookFields.
                if (jObjUDPField.optString(PreControllers.strId).equals(PreControllers.strF1) || jObjUDPField.optString(PreControllers.strId).equals(PreControllers.strF2)) {
                  if (jObjUDPField.optString(PreControllers.strId).equals(PreControllers.strF1)) //Visitor Name
                    preControllers.setName(context.getResources().getString(R.string.visitorName));
                  else preControllers.setName(context.getResources().getString(R.string.visitorCompany));

                  // Web field settings: they decide which extra visitor fields exist, which are
                  // mandatory and, through the negated expanded flag, whether F1's group of extra
                  // fields starts closed.
                  JSONObject jsonObject = jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).getJSONObject(PreControllers.strWebPrebookFields);

                  // The visitor name is required whatever the field setting says.
                  if (jObjUDPField.optString(PreControllers.strId).equals(PreControllers.strF1))
                    preControllers.setRequire(true);

                  //Set on Expand Prebook Web Screen
                  preControllers.setHide(!jsonObject.optBoolean(PreControllers.strIsFieldExpanded));

                  //region Auto-fill Visitor & Company at Web
                  boolean isAutofillVisitor = jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optBoolean(PreControllers.strIsAutoFillVisitorAndCompanyAtWeb);
                  // With visitor autofill on, F1 becomes an autocomplete fed from the Visitors
                  // array; this host flag decides whether each suggestion also shows the visitor's
                  // host.
                  boolean isAutoFillHost = jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optBoolean(PreControllers.strIsAutoFillHostAtWeb);
                  if (isAutofillVisitor) {
                    if (jObjUDPField.optString(PreControllers.strId).equals(PreControllers.strF1)) {
                      // Read only when autofill is on; a missing Visitors array throws and stops
                      // the whole build.
                      JSONArray jArrVisitor = jObjectPrebookList.getJSONArray(PreControllers.strVisitors);
                      ArrayList<ComboControlField> alFinalVisitor = new ArrayList<>();
                      ArrayList<VisitorDetail> alVisitor = new ArrayList<>();
                      // Each visitor becomes a VisitorDetail whose text values fall back to ""
                      // when empty; SetValueForHideControl later copies them into the extra
                      // fields.
                      for (int j = 0; j < jArrVisitor.length(); j++) {
                        ComboControlField comboControlFieldFinalVisitor = new ComboControlField();
                        VisitorDetail objVisitorDetail = new VisitorDetail();
                        JSONObject jObjVisitor = jArrVisitor.getJSONObject(j);
                        objVisitorDetail.setLocationID(jObjVisitor.optInt(VisitorDetail.strLocationID));
                        objVisitorDetail.setVisitOccassionID(jObjVisitor.optInt(VisitorDetail.strVisitOccassionID));
                        // The same name key is read twice, into FullName here and into
                        // VisitorFullName further down.
                        if (!jObjVisitor.opt(VisitorDetail.strVisitorFullName).equals(strNull) && !jObjVisitor.optString(VisitorDetail.strVisitorFullName).equals(""))
                          objVisitorDetail.setFullName(jObjVisitor.optString(VisitorDetail.strVisitorFullName));
                        else objVisitorDetail.setFullName("");
                        if (!jObjVisitor.opt(VisitorDetail.strCellphone).equals(strNull) && !jObjVisitor.optString(VisitorDetail.strCellphone).equals(""))
                          objVisitorDetail.setCellphone(jObjVisitor.optString(VisitorDetail.strCellphone));
                        else objVisitorDetail.setCellphone("");
                        if (!jObjVisitor.opt(VisitorDetail.strLocation).equals(strNull) && !jObjVisitor.optString(VisitorDetail.strLocation).equals(""))
                          objVisitorDetail.setLocation(jObjVisitor.optString(VisitorDetail.strLocation));
                        else objVisitorDetail.setLocation("");
                        if (!jObjVisitor.opt(VisitorDetail.strDepartment).equals(strNull) && !jObjVisitor.optString(VisitorDetail.strDepartment).equals(""))
                          objVisitorDetail.setDepartment(jObjVisitor.optString(VisitorDetail.strDepartment));
                        else objVisitorDetail.setDepartment("");
                        if (!jObjVisitor.opt(VisitorDetail.strPhone).equals(strNull) && !jObjVisitor.optString(VisitorDetail.strPhone).equals(""))
                          objVisitorDetail.setPhone(jObjVisitor.optString(VisitorDetail.strPhone));
                        else objVisitorDetail.setPhone("");
                        if (!jObjVisitor.opt(VisitorDetail.strEmail).equals(strNull) && !jObjVisitor.optString(VisitorDetail.strEmail).equals(""))
                          objVisitorDetail.setEmail(jObjVisitor.optString(VisitorDetail.strEmail));
                        else objVisitorDetail.setEmail("");

                        // The ID number is copied as optString returns it, without the empty-text
                        // check used for the other values.
                        objVisitorDetail.setVisitorIDNumber(jObjVisitor.optString(VisitorDetail.strVisitorIDNumber));
                        if (!jObjVisitor.opt(VisitorDetail.strHostName).equals(strNull) && !jObjVisitor.optString(VisitorDetail.strHostName).equals(""))
                          objVisitorDetail.setHostName(jObjVisitor.optString(VisitorDetail.strHostName));
                        else objVisitorDetail.setHostName("");
                        if (!jObjVisitor.opt(VisitorDetail.strCompany).equals(strNull) && !jObjVisitor.optString(VisitorDetail.strCompany).equals(""))
                          objVisitorDetail.setCompany(jObjVisitor.optString(VisitorDetail.strCompany));
                        else objVisitorDetail.setCompany("");
                        if (!jObjVisitor.opt(VisitorDetail.strVisitorFullName).equals(strNull) && !jObjVisitor.optString(VisitorDetail.strVisitorFullName).equals(""))
                          objVisitorDetail.setVisitorFullName(jObjVisitor.optString(VisitorDetail.strVisitorFullName));
                        else objVisitorDetail.setVisitorFullName("");

                        if (!jObjVisitor.opt(VisitorDetail.strVisitorCitizenship).equals(strNull) && !jObjVisitor.optString(VisitorDetail.strVisitorCitizenship).equals(""))
                          objVisitorDetail.setVisitorCitizenship(jObjVisitor.optString(VisitorDetail.strVisitorCitizenship));
                        else objVisitorDetail.setVisitorCitizenship("");
                        objVisitorDetail.setVisitorID(jObjVisitor.optInt(VisitorDetail.strVisitorID));
                        if (!jObjVisitor.opt(VisitorDetail.strDescription).equals(strNull) && !jObjVisitor.optString(VisitorDetail.strDescription).equals(""))
                          objVisitorDetail.setDescription(jObjVisitor.optString(VisitorDetail.strDescription));
                        else objVisitorDetail.setDescription("");
                        if (!jObjVisitor.opt(VisitorDetail.strVisitorCarRegistrationNo).equals(strNull) && !jObjVisitor.optString(VisitorDetail.strVisitorCarRegistrationNo).equals(""))
                          objVisitorDetail.setVisitorCarRegistrationNo(jObjVisitor.optString(VisitorDetail.strVisitorCarRegistrationNo));
                        else objVisitorDetail.setVisitorCarRegistrationNo("");

                        // Only visitors with a suggestion entry below are kept in the detail list,
                        // so an index into the suggestion entries is also one into the detail list.
                        comboControlFieldFinalVisitor.setId(jObjVisitor.optString(PreControllers.strVisitorID));
                        String comboName = "";
                        if (isAutoFillHost) {
                          isHostHideFromVisitor = false;
                          if (!jObjVisitor.opt(PreControllers.strVisitorFullName).equals(strNull) && !jObjVisitor.optString(PreControllers.strVisitorFullName).equals(""))
                            comboName += jObjVisitor.optString(PreControllers.strVisitorFullName) + "\n";
                          if (!jObjVisitor.opt(PreControllers.strCompany).equals(strNull) && !jObjVisitor.optString(PreControllers.strCompany).equals(""))
                            comboName += jObjVisitor.optString(PreControllers.strCompany) + "\n";
                          if (!jObjVisitor.opt(PreControllers.strHostName).equals(strNull) && !jObjVisitor.optString(PreControllers.strHostName).equals(""))
                            comboName = comboName + jObjVisitor.optString(PreControllers.strHostName);
                        } else {
                          // Written on every pass of the loop, so the flag ends up matching the
                          // host autofill setting once at least one visitor exists; with no
                          // visitors it keeps its previous value.
                          isHostHideFromVisitor = true;
                          if (!jObjVisitor.opt(PreControllers.strVisitorFullName).equals(strNull) && !jObjVisitor.optString(PreControllers.strVisitorFullName).equals(""))
                            comboName += jObjVisitor.optString(PreControllers.strVisitorFullName) + "\n";
                          if (!jObjVisitor.opt(PreControllers.strCompany).equals(strNull) && !jObjVisitor.optString(PreControllers.strCompany).equals(""))
                            comboName += jObjVisitor.optString(PreControllers.strCompany) + "\n";
                        }
                        // A visitor with neither name nor company gets no suggestion.
                        if (comboName.length() > 0) {
                          comboControlFieldFinalVisitor.setName(comboName);
                          comboControlFieldFinalVisitor.setDefault(false);
                          alFinalVisitor.add(comboControlFieldFinalVisitor);
                          alVisitor.add(objVisitorDetail);
                        }
                      }
                      // Suggestions and details sit on the same descriptor, so the pick handler
                      // can go from a suggestion position to the visitor's details.
                      preControllers.setAlValues(alFinalVisitor);
                      preControllers.setControlType(PreControllers.strControlTypeATF);
                      preControllers.setKeyboardType(0);
                      preControllers.setAlVisitorDetail(alVisitor);
                      alPreControllers.add(preControllers);
                    }
                    //endregion
                  } else if (jObjUDPField.optString(PreControllers.strId).equals(PreControllers.strF1)) {
                    // Without autofill the name is a plain text field; keyboard type 3 is not
                    // treated as numeric by the layout.
                    preControllers.setControlType(PreControllers.strControlTypeTF);
                    preControllers.setKeyboardType(3);
                    alPreControllers.add(preControllers);
                  }

                  // Extra visitor fields follow F1 directly in a fixed order: telephone,
                  // cellphone, email, description, department, location, ID number, citizenship,
                  // car registration. Each exists only when its visible flag is set, takes the EF
                  // prefix plus its number as id and the TFEF type, and shares F1's hidden flag,
                  // so SetControlLayout places them inside F1's group.
                  if (jObjUDPField.optString(PreControllers.strId).equals(PreControllers.strF1)) {
                    //Region If Visitor Name Field added add Telephone Number
                    if (jsonObject.optBoolean(PreControllers.strIsTelephoneVisible)) {
                      // Keyboard type 1 is the only value the layout treats as numeric, and only
                      // the telephone and cellphone fields use it; email uses 2.
                      preControllers = new PreControllers();
                      preControllers.setId(PreControllers.strControlTypeEF + "1");
                      preControllers.setName(context.getResources().getString(R.string.cfTelephone));
                      preControllers.setKeyboardType(1);
                      preControllers.setControlType(PreControllers.strControlTypeTFEF);
                      preControllers.setRequire(jsonObject.optBoolean(PreControllers.strIsTelephoneMandatory));
                      preControllers.setHide(!jsonObject.optBoolean(PreControllers.strIsFieldExpanded));
                      preControllers.setControlKey(PreControllers.strControlKeyTelephone);
                      alPreControllers.add(preControllers);
                    }

                    //Region If Visitor Name Field added add Mobile Number
                    if (jsonObject.optBoolean(PreControllers.strIsCellphoneVisible)) {
                      preControllers = new PreControllers();
                      preControllers.setId(PreControllers.strControlTypeEF + "2");
                      preControllers.setName(context.getResources().getString(R.string.cfCellphone));
                      preControllers.setKeyboardType(1);
                      preControllers.setControlType(PreControllers.strControlTypeTFEF);
                      preControllers.setRequire(jsonObject.optBoolean(PreControllers.strIsCellphoneMandatory));
                      preControllers.setHide(!jsonObject.optBoolean(PreControllers.strIsFieldExpanded));
                      preControllers.setControlKey(PreControllers.strControlKeyCellphone);
                      alPreControllers.add(preControllers);
                    }

                    //region If Visitor Name Field added add Email Id
                    if (jsonObject.optBoolean(PreControllers.strIsEmailVisible)) {
                      preControllers = new PreControllers();
                      preControllers.setId(PreControllers.strControlTypeEF + "3");
                      preControllers.setName(context.getResources().getString(R.string.cfEmail));
                      preControllers.setKeyboardType(2);
                      preControllers.setControlType(PreControllers.strControlTypeTFEF);
                      preControllers.setRequire(jsonObject.optBoolean(PreControllers.strIsEmailMandatory));
                      preControllers.setHide(!jsonObject.optBoolean(PreControllers.strIsFieldExpanded));
                      preControllers.setControlKey(PreControllers.strControlKeyEmail);
                      alPreControllers.add(preControllers);
                    }

                    //region If Visitor Name Field added add Description
                    if (jsonObject.optBoolean(PreControllers.strIsDescriptionVisible)) {
                      preControllers = new PreControllers();
                      preControllers.setId(PreControllers.strControlTypeEF + "4");
                      preControllers.setName(context.getResources().getString(R.string.cfDescription));
                      preControllers.setKeyboardType(3);
                      preControllers.setControlType(PreControllers.strControlTypeTFEF);
                      preControllers.setRequire(jsonObject.optBoolean(PreControllers.strIsDescriptionMandatory));
                      preControllers.setHide(!jsonObject.optBoolean(PreControllers.strIsFieldExpanded));
                      preControllers.setControlKey(PreControllers.strControlKeyDescription);
                      alPreControllers.add(preControllers);
                    }

                    //region If Visitor Name Field added add Department
                    if (jsonObject.optBoolean(PreControllers.strIsDepartmentVisible)) {
                      preControllers = new PreControllers();
                      preControllers.setId(PreControllers.strControlTypeEF + "5");
                      preControllers.setName(context.getResources().getString(R.string.cfDepartment));
                      preControllers.setKeyboardType(3);
                      preControllers.setControlType(PreControllers.strControlTypeTFEF);
                      preControllers.setRequire(jsonObject.optBoolean(PreControllers.strIsDepartmentMandatory));
                      preControllers.setHide(!jsonObject.optBoolean(PreControllers.strIsFieldExpanded));
                      preControllers.setControlKey(PreControllers.strControlKeyDepartment);
                      alPreControllers.add(preControllers);
                    }

                    //region If Visitor Name Field added add Location
                    if (jsonObject.optBoolean(PreControllers.strIsLocationVisible)) {
                      preControllers = new PreControllers();
                      preControllers.setId(PreControllers.strControlTypeEF + "6");
                      preControllers.setName(context.getResources().getString(R.string.cfLocation));
                      preControllers.setKeyboardType(3);
                      preControllers.setControlType(PreControllers.strControlTypeTFEF);
                      preControllers.setRequire(jsonObject.optBoolean(PreControllers.strIsLocationMandatory));
                      preControllers.setHide(!jsonObject.optBoolean(PreControllers.strIsFieldExpanded));
                      preControllers.setControlKey(PreControllers.strControlKeyLocation);
                      alPreControllers.add(preControllers);
                    }

                    //region If Visitor Name Field added add Id Number
                    if (jsonObject.optBoolean(PreControllers.strIsIDNumberVisible)) {
                      preControllers = new PreControllers();
                      preControllers.setId(PreControllers.strControlTypeEF + "7");
                      preControllers.setName(context.getResources().getString(R.string.cfIDNumber));
                      preControllers.setKeyboardType(3);
                      preControllers.setControlType(PreControllers.strControlTypeTFEF);
                      preControllers.setRequire(jsonObject.optBoolean(PreControllers.strIsIDNumberMandatory));
                      preControllers.setHide(!jsonObject.optBoolean(PreControllers.strIsFieldExpanded));
                      preControllers.setControlKey(PreControllers.strControlKeyIDNumber);
                      alPreControllers.add(preControllers);
                    }

                    //region If Visitor Name Field added add Citizenship
                    if (jsonObject.optBoolean(PreControllers.strIsCitizenshipVisible)) {
                      preControllers = new PreControllers();
                      preControllers.setId(PreControllers.strControlTypeEF + "8");
                      preControllers.setName(context.getResources().getString(R.string.cfCitizenship));
                      preControllers.setKeyboardType(3);
                      preControllers.setControlType(PreControllers.strControlTypeTFEF);
                      preControllers.setRequire(jsonObject.optBoolean(PreControllers.strIsCitizenshipMandatory));
                      preControllers.setHide(!jsonObject.optBoolean(PreControllers.strIsFieldExpanded));
                      preControllers.setControlKey(PreControllers.strControlKeyCitizenship);
                      alPreControllers.add(preControllers);
                    }

                    //region If Visitor Name Field added add Car Registration Number
                    if (jsonObject.optBoolean(PreControllers.strIsCarRegistrationNoVisible)) {
                      preControllers = new PreControllers();
                      preControllers.setId(PreControllers.strControlTypeEF + "9");
                      preControllers.setName(context.getResources().getString(R.string.cfCarRegistration));
                      preControllers.setKeyboardType(3);
                      preControllers.setControlType(PreControllers.strControlTypeTFEF);
                      preControllers.setRequire(jsonObject.optBoolean(PreControllers.strIsCarRegistrationNoMandatory));
                      preControllers.setHide(!jsonObject.optBoolean(PreControllers.strIsFieldExpanded));
                      preControllers.setControlKey(PreControllers.strControlKeyCarRegistration);
                      alPreControllers.add(preControllers);
                    }
                  } else if (jObjUDPField.optString(PreControllers.strId).equals(PreControllers.strF2)) { //Company
                    // The company field is a plain text field keyed as visitor company, whatever
                    // the autofill setting.
                    preControllers.setId(PreControllers.strF2);
                    preControllers.setControlKey(PreControllers.strControlKeyVisitorCompany);
                    preControllers.setControlType(PreControllers.strControlTypeTF);
                    preControllers.setKeyboardType(0);
                    alPreControllers.add(preControllers);
                  }
                } else if (jObjUDPField.optString(PreControllers.strId).equals(PreControllers.strF3)) { //Host
                  // Host is required and labelled from resources; its control key is set to the
                  // ATF type value because the layout chooses between autocomplete and plain field
                  // by control key.
                  preControllers.setRequire(true);
                  preControllers.setName(context.getResources().getString(R.string.hostName));
                  preControllers.setControlKey(PreControllers.strControlTypeATF);
                  preControllers.setControlType(PreControllers.strControlTypeATF);
                  preControllers.setKeyboardType(0);

                  //region Add Host List into Combobox if Exist
                  JSONArray jsonArray = jObjectPrebookList.optJSONArray(PreControllers.strHosts);
                  // Host names become suggestions; hosts with an empty FullName are skipped.
                  ArrayList<ComboControlField> alHost = new ArrayList<>();
                  if (jsonArray != null && jsonArray.length() > 0) {
                    ComboControlField objComboControl;
                    for (int k = 0; k < jsonArray.length(); k++) {
                      JSONObject jObjHost = jsonArray.getJSONObject(k);
                      if (!jObjHost.opt(PreControllers.strFullName).equals(strNull) && !jObjHost.opt(PreControllers.strFullName).equals("")) {
                        objComboControl = new ComboControlField();
                        objComboControl.setId(jObjHost.optString(PreControllers.strId));
                        objComboControl.setName(jObjHost.optString(PreControllers.strFullName));
                        objComboControl.setDefault(false);
                        alHost.add(objComboControl);
                      }
                    }

                    // Suggestions are attached when at least one host has a name.
                    if (alHost.size() > 0) preControllers.setAlValues(alHost);
                  } else {
                    // Without a hosts array the host is a plain text field, with both key and type
                    // switched to TF.
                    preControllers.setControlKey(PreControllers.strControlTypeTF);
                    preControllers.setControlType(PreControllers.strControlTypeTF);
                    preControllers.setKeyboardType(3);
                  }
                  //endregion

                  if (jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optBoolean(PreControllers.strIsAllowUsertoAddHost))
                    preControllers.setHide(true);
                  // When users may add hosts, the hidden flag set above marks the new-host group
                  // as closed at start; the host field itself stays visible.
                  alPreControllers.add(preControllers);

                  //region Add New Host Name
                  if (jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optBoolean(PreControllers.strIsAllowUsertoAddHost)) {
                    // New-host name (required) and email (optional) fields use the AF prefix and
                    // TFWBTN type and start hidden; because they follow the host directly, the
                    // layout puts them in its group behind an add/remove button.
                    preControllers = new PreControllers();
                    preControllers.setId(PreControllers.strControlTypeAF + "1");
                    preControllers.setName(context.getResources().getString(R.string.cfNewHostName));
                    preControllers.setKeyboardType(3);
                    preControllers.setControlType(PreControllers.strControlTypeTFWBTN);
                    preControllers.setRequire(true);
                    preControllers.setHide(true);
                    preControllers.setControlKey(PreControllers.strControlKeyHostName);
                    alPreControllers.add(preControllers);
                  }
                  //endregion

                  //region Add Host E-Mail if Exist
                  if (jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optBoolean(PreControllers.strIsAllowUsertoAddHost)) {
                    preControllers = new PreControllers();
                    preControllers.setId(PreControllers.strControlTypeAF + "2");
                    preControllers.setName(context.getResources().getString(R.string.cfNewHostEmail));
                    preControllers.setKeyboardType(2);
                    preControllers.setControlType(PreControllers.strControlTypeTFWBTN);
                    preControllers.setRequire(false);
                    preControllers.setHide(true);
                    preControllers.setControlKey(PreControllers.strControlKeyHostEmail);
                    alPreControllers.add(preControllers);
                  }
                  // F3 is handled; the key search for this id ends.
                  break;
                  //endregion
                } else if (jObjUDPField.optString(PreControllers.strId).startsWith("T") && jObjUDPField.optBoolean(PreControllers.strVisibleToWeb)) {
                  // Fields shown to the web whose id starts with T become text inputs numbered by
                  // the running counter; their values go into UDFValues under that key.
                  XTextValue++;
                  preControllers.setControlType(PreControllers.strControlTypeTF);
                  preControllers.setHide(false);
                  preControllers.setKeyboardType(3);
                  preControllers.setControlKey(PreControllers.strControlKeyTextValue + XTextValue);
                  alPreControllers.add(preControllers);
                } else if (jObjUDPField.optString(PreControllers.strId).startsWith("L") && jObjUDPField.optBoolean(PreControllers.strVisibleToWeb)) {
                  // Fields shown to the web whose id starts with L become spinners of their listed
                  // values, keeping each value's default flag; the chosen value's name goes into
                  // UDFValues.
                  XListValue++;
                  preControllers.setControlType(PreControllers.strControlTypeCB);
                  preControllers.setHide(false);
                  preControllers.setKeyboardType(3);
                  preControllers.setControlKey(PreControllers.strControlKeyListValue + XListValue);

                  JSONArray jsonArray = jObjUDPField.optJSONObject(PreControllers.strList).getJSONArray(PreControllers.strValues);
                  ArrayList<ComboControlField> alHost = new ArrayList<>();
                  for (int k = 0; k < jsonArray.length(); k++) {
                    comboControlField = new ComboControlField();
                    comboControlField.setId(jsonArray.getJSONObject(k).optString(PreControllers.strId));
                    comboControlField.setName(jsonArray.getJSONObject(k).optString(PreControllers.strValue));
                    comboControlField.setDefault(jsonArray.getJSONObject(k).optBoolean(PreControllers.strIsDefalutValue));
                    alHost.add(comboControlField);
                  }
                  preControllers.setAlValues(alHost);
                  alPreControllers.add(preControllers);
                } else break;
                // One match per id: after a handled field, or a matched field of no handled kind,
                // the key search ends.
                break;
              }
            }
          }
        }
        // region Create Access Group if Exist
        JSONArray jsonArrayAG;
        ArrayList<ComboControlField> alAccessGroup = new ArrayList<>();
        JSONObject jObjectPrebookListNew = jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel);

        // A choice of access groups is offered only when the user's role commands include the
        // access-group command and both integration settings are true; getBoolean throws when
        // either setting is missing.
        if (objUser.getAlRoleCommandId().contains(User.strAccessGroup)
            && jObjectPrebookListNew.getBoolean(PreControllers.strRcoRCardM5SystemSettinghttpRcoEnable)
            && jObjectPrebookListNew.getBoolean(PreControllers.strIsPassageSystemIntegration)) {
          jsonArrayAG = jObjectPrebookListNew.getJSONArray(PreControllers.strAccessGroupRightsList);
          ComboControlField objComboControl;
          for (int k = 0; k < jsonArrayAG.length(); k++) {
            // Groups without a name are skipped; the group whose Id equals AccessGroupOfVisitorId
            // becomes the default selection.
            if (!jsonArrayAG.getJSONObject(k).optString("Name").equals(strNull) && !jsonArrayAG.getJSONObject(k).optString("Name").equals("")) {
              objComboControl = new ComboControlField();
              objComboControl.setName(jsonArrayAG.getJSONObject(k).optString("Name"));
              objComboControl.setId(jsonArrayAG.getJSONObject(k).optString("Id"));
              if (jObjectPrebookListNew.getString(PreControllers.strAccessGroupOfVisitorId).equals(jsonArrayAG.getJSONObject(k).optString("Id")))
                objComboControl.setDefault(true);
              alAccessGroup.add(objComboControl);
            }
          }

          preControllers = new PreControllers();
          preControllers.setControlKey(PreControllers.strControlKeyRcoAccessGroup);
          preControllers.setId("102");
          // As with locations, a single group gives a hidden spinner that still posts that group.
          if (alAccessGroup.size() >= 1) {
            preControllers.setControlType(PreControllers.strControlTypeCB);
            if (alAccessGroup.size() == 1)
              preControllers.setHide(true);
            else preControllers.setHide(false);
          }
          preControllers.setAlValues(alAccessGroup);
          preControllers.setKeyboardType(0);
          preControllers.setName(PreControllers.strRcoAccessGroup);
          preControllers.setDefaultId("");
          preControllers.setRequire(true);
          alPreControllers.add(preControllers);
        } else if (jObjectPrebookListNew.getBoolean(PreControllers.strRcoRCardM5SystemSettinghttpRcoEnable)
            && jObjectPrebookListNew.getBoolean(PreControllers.strIsPassageSystemIntegration)
            && !objUser.getAlRoleCommandId().contains(User.strAccessGroup)) {
          // Without the role, the visitor's configured group is posted through a hidden, not
          // required spinner holding only that group.
          ComboControlField comboControlFieldAccessGrp;
          comboControlFieldAccessGrp = new ComboControlField();
          comboControlFieldAccessGrp.setName(jObjectPrebookListNew.getString(PreControllers.strAccessGroupOfVisitor));
          comboControlFieldAccessGrp.setId(jObjectPrebookListNew.getString(PreControllers.strAccessGroupOfVisitorId));
          comboControlFieldAccessGrp.setDefault(true);
          alAccessGroup.add(comboControlFieldAccessGrp);

          preControllers = new PreControllers();
          preControllers.setControlKey(PreControllers.strControlKeyRcoAccessGroup);
          preControllers.setControlType(PreControllers.strControlTypeCB);
          preControllers.setId("102");
          preControllers.setHide(true);
          preControllers.setAlValues(alAccessGroup);
          preControllers.setKeyboardType(0);
          preControllers.setName(PreControllers.strRcoAccessGroup);
          preControllers.setDefaultId("");
          preControllers.setRequire(false);
          alPreControllers.add(preControllers);
        }
        // endregion

        //region Create Date of Visit, Valid From & Valid To Control
        preControllers = new PreControllers();
        // Date of visit is added for every form and is required; the DF prefix plus 1 keeps its id
        // apart from the valid-to field.
        preControllers.setId(PreControllers.strControlTypeDF + "1"); //Use For Unique ID Genration
        preControllers.setName(context.getResources().getString(R.string.cfDateOfVisit));
        preControllers.setControlType(PreControllers.strControlTypeDF);
        preControllers.setHide(false);
        preControllers.setKeyboardType(0);
        preControllers.setRequire(true);
        preControllers.setControlKey(PreControllers.strControlKeyPrebookedTime);
        alPreControllers.add(preControllers);
        //endregion

        if (isForceManualLogout) {
          // A valid-to field exists only under forced manual logout; otherwise no valid-to picker
          // is built and the post body keeps the end of the visit day set by the date-of-visit
          // check.
          preControllers = new PreControllers();
          //region Set Visitor Valid To Time
          String strVisitorValidDate = jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optString(PreControllers.strVisitorValidToTime);
          if (strVisitorValidDate != null && !strVisitorValidDate.equals("")) {
            try {
              Date date = this.serverDateTimeFormatter.parse(strVisitorValidDate);
              preControllers.setDefaultId(CustomControlHandler.datetimeFormatter.format(date));
            } catch (ParseException e) {
              e.printStackTrace();
            }
          } else preControllers.setDefaultId("");

          preControllers.setId(PreControllers.strControlTypeDF + "2");
          preControllers.setName(context.getResources().getString(R.string.cfValidTo));
          preControllers.setControlType(PreControllers.strControlTypeDF);
          preControllers.setHide(false);
          preControllers.setKeyboardType(0);
          preControllers.setRequire(true);
          preControllers.setControlKey(PreControllers.strControlKeyValidTo);
          // Default valid-to computed from the current time. Example: with same-day off, 2 days
          // and 3 hours, a start of 10:00 gives 14:00 two days later.
          preControllers.setDefaultId(SetToValidDate(isForceManualLogout, CustomControlHandler.datetimeFormatter.format(new Date()), isDefaultValidDaySameDay, totalDays, totalHours));
          alPreControllers.add(preControllers);

          //region Checkbox for Max End Date
          if (jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optBoolean(PreControllers.strIsDefaultMaxEndDate)) {
            // Max-end-date checkbox; its default id holds DefaultMaxEndDate as text, the number of
            // years added to now when the box is checked. The layout does not place it on its own
            // but attaches it to the date field before it.
            preControllers = new PreControllers();
            preControllers.setId(PreControllers.strControlTypeCC);
            preControllers.setName(context.getResources().getString(R.string.maxEndDate));
            preControllers.setControlType(PreControllers.strControlTypeCC);
            preControllers.setDefaultId(jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optInt(PreControllers.strDefaultMaxEndDate) + "");
            alPreControllers.add(preControllers);
          }
          //endregion
        }

        //region Checkbox for clear all control to default
        if (jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optBoolean(PreControllers.strActivateMultipleLoginFromSameCompanyAtPrebookWeb)) {
          // Same-company checkbox; the checkboxes share one id and are told apart later by their
          // label text.
          preControllers = new PreControllers();
          preControllers.setId(PreControllers.strControlTypeCC);
          preControllers.setName(context.getResources().getString(R.string.loginWithSameCmp));
          preControllers.setControlType(PreControllers.strControlTypeCC);
          preControllers.setDefaultId("");
          alPreControllers.add(preControllers);
        }

        //region Hide Visitor Only Show in Manager At PreBook Web
        if (jObjectPrebookList.getJSONObject(PreControllers.strPrebookModel).optBoolean(PreControllers.strActivateHideVisitorOnlyShowInManagerAtPrebookWeb)) {
          // Checkbox whose state is posted as HideAtPrebookScreenWeb.
          preControllers = new PreControllers();
          preControllers.setId(PreControllers.strControlTypeCC);
          preControllers.setName(context.getResources().getString(R.string.hideVisitor));
          preControllers.setControlType(PreControllers.strControlTypeCC);
          preControllers.setDefaultId("");
          alPreControllers.add(preControllers);
        }
        // Views are built only after the whole list is complete, because the layout looks ahead in
        // the list.
        SetControlLayout(); //Call Method for Show Control
      }
    } catch (JSONException e) {
      // Logged only; descriptors already added stay in the list but no layout is built and no
      // message is shown.
      e.printStackTrace();
      Log.e("error", e.getMessage());
    }
  }
  //endregion

  //region SetControlLayout
  private void SetControlLayout() {
    // Holds the latest collapsible group: the F1 or F3 branch creates it, the following TFEF or
    // TFWBTN fields are added to it, and it joins prebookLayout after its last member. The other
    // locals are kept for the listeners set up after the loop.
    LinearLayout linearLayoutHost = null;
    EditText etHost = null;
    AutoCompleteTextView actVisitor = null, actHost = null, actCmp = null;
    EditText etCmp = null;
    TextView txtPrebookTime = null;
    TextView txtValidToTime = null;
    CheckBox chkMaxEndDate = null;
    try {
      for (int i = 0; i < alPreControllers.size(); i++) {
        PreControllers preControllers = alPreControllers.get(i);
        // Keyboard type 1 is the only numeric case.
        boolean isNumeric = preControllers.getKeyboardType() == 1;
        // && binds before ||, so any id starting with the EF prefix enters this branch whatever
        // its type, as does F1 of type TF or ATF.
        if ((preControllers.getControlType().equals(PreControllers.strControlTypeTF) || preControllers.getControlType().equals(PreControllers.strControlTypeATF)) && preControllers.getId().equals(PreControllers.strF1) || preControllers.getId().startsWith(PreControllers.strControlTypeEF)) {
          // An extra visitor field goes into the current group; requireNonNull throws when no F1
          // group came first, which ends the page through the outer catch.
          if (preControllers.getId().startsWith(PreControllers.strControlTypeEF) && preControllers.getControlType().equals(PreControllers.strControlTypeTFEF)) { //Added New Fields
            EditText etFields = CustomControlHandler.CreateEditText(context, preControllers.isRequire(), isNumeric, preControllers.getId());
            etFields.setHint(preControllers.getName());
            // Selected marks a required field still waiting for input; the checking pass reads and
            // sets this state, and filled or picked fields are set back to unselected.
            etFields.setSelected(preControllers.isRequire());
            etFields.setSingleLine(true);
            etFields.setTag(preControllers);
            Objects.requireNonNull(linearLayoutHost).addView(etFields);
          } else {
            // Tag "110" marks the visitor's extra-field group; GetValuesFromControl opens it when
            // a check inside it fails.
            linearLayoutHost = new LinearLayout(context);
            linearLayoutHost.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutHost.setVisibility(preControllers.isHide() ? View.GONE : View.VISIBLE);
            linearLayoutHost.setLayoutParams(params);
            linearLayoutHost.setTag("110");

            //region Add Source Control
            LinearLayout linearLayoutVisitor = new LinearLayout(context);
            // The row holds the visitor field and, when present, its chevron as second child.
            linearLayoutVisitor.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayoutVisitor.setOrientation(LinearLayout.HORIZONTAL);
            // Tag "111" lets GetValuesFromControl find this row and take its chevron.
            linearLayoutVisitor.setTag("111");
            if (preControllers.getControlType().equals(PreControllers.strControlTypeATF)) {
              actVisitor = CustomControlHandler.CreateAutoTextView(context, preControllers.isRequire());
              LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) actVisitor.getLayoutParams();
              // Weight 0.9 leaves room in the row for the chevron.
              lparam.weight = 0.90f;
              actVisitor.setLayoutParams(lparam);
              // Suggestions appear from the second typed character.
              actVisitor.setThreshold(2);
              actVisitor.setHint(preControllers.getName());
              actVisitor.setSelected(preControllers.isRequire());
              actVisitor.setTag(preControllers);
              actVisitor.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
              actVisitor.setSingleLine(true);
              // In edit mode the booked name is compared with each suggestion's first line,
              // ignoring case; a match keeps the suggestion's position in the view id, which the
              // checking pass uses to send that visitor's id.
              if (isEditMode && objPrebookList != null && objPrebookList.getVisitorName() != null) {
                String strVisitorName = objPrebookList.getVisitorName();
                int index = -1;
                for (ComboControlField comboControlField : preControllers.getAlValues()) {
                  if (comboControlField.getName().split("\n")[0].toLowerCase().equals(strVisitorName.toLowerCase())) {
                    index = preControllers.getAlValues().indexOf(comboControlField);
                    if (index != -1) {
                      actVisitor.setText(strVisitorName);
                      actVisitor.setId(index);
                      actVisitor.setSelected(false);
                    }
                    break;
                  }
                }

                // Visitor not in the list: keep the typed name as a new visitor
                if (index == -1) {
                  actVisitor.setText(strVisitorName);
                  actVisitor.setId(-1);
                  actVisitor.setSelected(false);
                }
              }

              // The adapter keeps the full list and narrows it by substring as the user types.
              AutoCompleteAdapter objAdapter = new AutoCompleteAdapter(context, R.layout.row_autocomplete_textview, preControllers.getAlValues());
              actVisitor.setAdapter(objAdapter);
              linearLayoutVisitor.addView(actVisitor);
            } else {
              etHost = CustomControlHandler.CreateEditText(context, preControllers.isRequire(), isNumeric, preControllers.getId());
              LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) etHost.getLayoutParams();
              lparam.weight = 1f;
              etHost.setLayoutParams(lparam);
              etHost.setHint(preControllers.getName());
              etHost.setSelected(preControllers.isRequire());
              etHost.setTag(preControllers);
              etHost.setSingleLine(true);
              etHost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
              // A plain visitor field gets text only in edit mode, from the booked name.
              if (isEditMode && objPrebookList != null && objPrebookList.getVisitorName() != null) {
                String strVisitorName = objPrebookList.getVisitorName();
                etHost.setText(strVisitorName);
                etHost.setSelected(false);
              }
              linearLayoutVisitor.addView(etHost);
            }

            // A chevron is added only when the next descriptor is an extra field, and its selected
            // state mirrors whether the group is open. The row is added now and the group later,
            // so the group sits below the row.
            if (i != alPreControllers.size() - 1 && alPreControllers.get(i + 1).getControlType().equals(PreControllers.strControlTypeTFEF)) {
              ImageButton ibChevron = CustomControlHandler.CreateImageButton(context, context.getResources().getDimensionPixelSize(R.dimen.btnHeight), R.drawable.visiblity_selector);
              ibChevron.setSelected(!preControllers.isHide());
              ibChevron.setTag(preControllers);
              linearLayoutVisitor.addView(ibChevron);
              prebookLayout.addView(linearLayoutVisitor);
              LinearLayout finalLinearLayoutHost = linearLayoutHost;
              // Toggles only the group's visibility; the fields inside stay enabled either way.
              ibChevron.setOnClickListener(v -> {
                if (ibChevron.isSelected()) { //Set Visibility TO Gone
                  ibChevron.setSelected(false);
                  finalLinearLayoutHost.setVisibility(View.GONE);
                } else { //Set Visibility TO Visible
                  ibChevron.setSelected(true);
                  finalLinearLayoutHost.setVisibility(View.VISIBLE);
                }
              });
            } else {
              prebookLayout.addView(linearLayoutVisitor);
            }
          }
        } else if ((preControllers.getControlType().equals(PreControllers.strControlTypeTF) || preControllers.getControlType().equals(PreControllers.strControlTypeATF) || preControllers.getControlType().equals(PreControllers.strControlTypeTFWBTN)) && preControllers.getId().equals(PreControllers.strF3) || preControllers.getId().startsWith(PreControllers.strControlTypeAF)) {


          // A new-host field goes into the host group; requireNonNull throws when no host group
          // was created before it.
          if (preControllers.getId().startsWith(PreControllers.strControlTypeAF) && preControllers.getControlType().equals(PreControllers.strControlTypeTFWBTN)) { //Added New Host Fields
            EditText etHostName = CustomControlHandler.CreateEditText(context, preControllers.isRequire(), isNumeric, preControllers.getId());
            etHostName.setHint(preControllers.getName());
            etHostName.setSelected(preControllers.isRequire());
            etHostName.setTag(preControllers);
            etHostName.setSingleLine(true);
            Objects.requireNonNull(linearLayoutHost).addView(etHostName);
          } else {
            //region Add Host Control
            linearLayoutHost = new LinearLayout(context);
            linearLayoutHost.setOrientation(LinearLayout.VERTICAL);
            // The host group gets no "110" tag, so a failed check inside it does not reopen it;
            // its starting visibility follows the host descriptor's hidden flag, which is set when
            // users may add hosts.
            linearLayoutHost.setVisibility(preControllers.isHide() ? View.GONE : View.VISIBLE);
            linearLayoutHost.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout linearLayoutHostControl = new LinearLayout(context);
            linearLayoutHostControl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayoutHostControl.setOrientation(LinearLayout.HORIZONTAL);

            // Chosen by control key, which is ATF only when a hosts array was present.
            if (preControllers.getControlKey().equals(PreControllers.strControlTypeATF)) {
              actHost = CustomControlHandler.CreateAutoTextView(context, preControllers.isRequire());
              LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) actHost.getLayoutParams();
              lparam.weight = 0.90f;
              actHost.setLayoutParams(lparam);
              // Suggestions from the second character, as for the visitor.
              actHost.setThreshold(2);
              actHost.setHint(preControllers.getName());
              actHost.setSelected(preControllers.isRequire());
              actHost.setSingleLine(true);
              actHost.setTag(preControllers);
              actHost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
              AutoCompleteAdapter objAdapter = new AutoCompleteAdapter(context, R.layout.row_autocomplete_textview, preControllers.getAlValues());
              actHost.setAdapter(objAdapter);
              // Edit mode looks for the booked host, otherwise for the signed-in user's host name,
              // each compared by whole name ignoring case; without a match the field stays empty
              // and still marked as required.
              if (isEditMode && objPrebookList != null && objPrebookList.getHostName() != null) {
                String strHostName = objPrebookList.getHostName();
                for (ComboControlField comboControlField : preControllers.getAlValues()) {
                  if (comboControlField.getName().toLowerCase().equals(strHostName.toLowerCase())) {
                    int index = preControllers.getAlValues().indexOf(comboControlField);
                    if (index != -1) {
                      actHost.setText(strHostName);
                      actHost.setId(index);
                      actHost.setSelected(false);
                    }
                    break;
                  }
                }
              } else {
                if (!objUser.getHostName().equals("")) {
                  String strHostName = objUser.getHostName();
                  for (ComboControlField comboControlField : preControllers.getAlValues()) {
                    if (comboControlField.getName().toLowerCase().equals(strHostName.toLowerCase())) {
                      int index = preControllers.getAlValues().indexOf(comboControlField);
                      if (index != -1) {
                        actHost.setText(preControllers.getAlValues().get(index).getName());
                        actHost.setId(index);
                        actHost.setSelected(false);
                      }
                      break;
                    }
                  }
                }
              }
              linearLayoutHostControl.addView(actHost);
            } else {
              // Plain host field; it takes the booked host in edit mode, or else the user's host
              // name when that is not empty, without any list lookup.
              etHost = CustomControlHandler.CreateEditText(context, preControllers.isRequire(), isNumeric, preControllers.getId());
              LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) etHost.getLayoutParams();
              lparam.weight = 1f;
              etHost.setLayoutParams(lparam);
              etHost.setHint(preControllers.getName());
              etHost.setSelected(preControllers.isRequire());
              etHost.setTag(preControllers);
              etHost.setSingleLine(true);
              etHost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
              if (isEditMode && objPrebookList != null && objPrebookList.getHostName() != null) {
                String strHostName = objPrebookList.getHostName();
                etHost.setText(strHostName);
                etHost.setSelected(false);
              } else {
                if (!objUser.getHostName().equals("")) {
                  String strHostName = objUser.getHostName();
                  etHost.setText(strHostName);
                  etHost.setSelected(false);
                }
              }
              linearLayoutHostControl.addView(etHost);
            }
            //endregion

            if (i != alPreControllers.size() - 1 && alPreControllers.get(i + 1).getControlType().equals(PreControllers.strControlTypeTFWBTN)) {
              // An add/remove button appears only when new-host fields follow; its clicks go
              // through SetControlLayoutClickListener with the group, the descriptor and both host
              // views.
              ImageButton ibChevron = CustomControlHandler.CreateImageButton(context, context.getResources().getDimensionPixelSize(R.dimen.btnHeight), R.drawable.add_remove_selector);
              ibChevron.setSelected(!preControllers.isHide());
              ibChevron.setTag(preControllers);
              linearLayoutHostControl.addView(ibChevron);
              prebookLayout.addView(linearLayoutHostControl);
              ibChevron.setOnClickListener(new SetControlLayoutClickListener(this, ibChevron, linearLayoutHost, preControllers, etHost, actHost));

            } else {
              prebookLayout.addView(linearLayoutHostControl);
            }
          }
        } else if (preControllers.getControlType().equals(PreControllers.strControlTypeCB)) {
          // Location spinner index rule. In edit mode: the last entry whose name equals the booked
          // location exactly. Otherwise each entry matching the user's location, ignoring case, or
          // marked default moves the index, so the later one wins. Example: entries A (default)
          // and B with user location B give 1; A and B (default) with user location A also give 1.
          if (preControllers.getControlKey().contains(PreControllers.strControlKeyLocation)) {
            ArrayList<String> lst = new ArrayList<>();
            for (ComboControlField comboControlField : preControllers.getAlValues()) {
              lst.add(comboControlField.getName());
              if (isEditMode && objPrebookList != null && objPrebookList.getLocationName() != null) {
                String strLocationName = comboControlField.getName();
                if (strLocationName.equals(objPrebookList.getLocationName())) {
                  selectedIndex = lst.size() - 1;
                }
              } else {
                if (!objUser.getLocationName().equals("")) {
                  String strLocationName = objUser.getLocationName();
                  if (strLocationName.equalsIgnoreCase(comboControlField.getName())) {
                    selectedIndex = lst.size() - 1;
                    continue;
                  }
                }
                if (comboControlField.isDefault())
                  selectedIndex = lst.size() - 1;
              }
            }

            // The spinner lists names in alValues order, so its selected position indexes alValues
            // when values are read.
            Spinner spinner = CustomControlHandler.CreateSpinner(context, preControllers.isRequire(), lst, preControllers.getId());
            // Hidden when there is a single location.
            spinner.setVisibility(preControllers.isHide() ? View.GONE : View.VISIBLE);
            if (selectedIndex != -1)
              spinner.setSelection(selectedIndex);
            spinner.setTag(preControllers);
            prebookLayout.addView(spinner);
          }
          // The access-group spinner starts on the entry marked default, the last one when several
          // are marked.
          if (preControllers.getControlKey().contains(PreControllers.strControlKeyRcoAccessGroup)) {
            ArrayList<String> lst = new ArrayList<>();
            for (ComboControlField comboControlField : preControllers.getAlValues()) {
              lst.add(comboControlField.getName());
              if (comboControlField.isDefault())
                selectedIndexRCO = lst.size() - 1;
            }
            Spinner spinner = CustomControlHandler.CreateSpinner(context, preControllers.isRequire(), lst, preControllers.getId());
            spinner.setVisibility(preControllers.isHide() ? View.GONE : View.VISIBLE);
            if (selectedIndexRCO != -1)
              spinner.setSelection(selectedIndexRCO);
            spinner.setTag(preControllers);
            prebookLayout.addView(spinner);
          }
          // List spinners start on their last default value, or on the first entry when none is
          // marked; the index is local, so the clearing pass does not restore it.
          if (preControllers.getControlKey().contains(PreControllers.strControlKeyListValue)) {
            ArrayList<String> lst = new ArrayList<>();
            int selectedIndexList = 0;
            for (ComboControlField comboControlField : preControllers.getAlValues()) {
              lst.add(comboControlField.getName());
              if (comboControlField.isDefault())
                selectedIndexList = lst.size() - 1;
            }
            Spinner spinner = CustomControlHandler.CreateSpinner(context, preControllers.isRequire(), lst, preControllers.getId());
            spinner.setSelection(selectedIndexList);
            spinner.setTag(preControllers);
            prebookLayout.addView(spinner);
          }
        } else if (!preControllers.getControlType().equals(PreControllers.strControlTypeATF) && !preControllers.getId().equals("F2")) {
          // Plain text fields reaching here are the location fallback and the T fields; only the
          // "101" location field honours the hidden flag.
          if (preControllers.getControlType().equals(PreControllers.strControlTypeTF)) {
            EditText etCtrl = CustomControlHandler.CreateEditText(context, preControllers.isRequire(), isNumeric, preControllers.getId());
            etCtrl.setHint(preControllers.getName());
            etCtrl.setSelected(preControllers.isRequire());
            etCtrl.setSingleLine(true);
            if (preControllers.getId().equals("101"))
              etCtrl.setVisibility(preControllers.isHide() ? View.GONE : View.VISIBLE);
            etCtrl.setTag(preControllers);
            prebookLayout.addView(etCtrl);
          } else if (preControllers.getControlType().equals(PreControllers.strControlTypeDF)) {
            TextView txtLabel = CustomControlHandler.CreateTextView(context, preControllers.getName());
            txtLabel.setTextColor(ContextCompat.getColor(context, R.color.grey));
            // Date-of-visit picker; when the descriptor has no default it shows the current time
            // plus one hour, so 14:20 shows 15:20.
            if (preControllers.getControlKey().equals(PreControllers.strControlKeyPrebookedTime)) {
              txtPrebookTime = CustomControlHandler.CreateDateTimePicker(context, preControllers.getId(), CustomControlHandler.datetimeFormatter.format(new Date()), preControllers.isRequire(), true);
              txtPrebookTime.setInputType(InputType.TYPE_NULL);
              if (preControllers.getDefaultId() != null && !preControllers.getDefaultId().equals("")) {
                // The max-end checkbox is created only when the next descriptor is that checkbox
                // and this field has a default; it takes that descriptor as tag so its year count
                // can be read later.
                if (i != alPreControllers.size() - 1 && alPreControllers.get(i + 1).getControlType().equals(PreControllers.strControlTypeCC) && alPreControllers.get(i + 1).getName().equals(context.getResources().getString(R.string.maxEndDate))) {
                  chkMaxEndDate = CustomControlHandler.CreateCheckBox(context, getResources().getString(R.string.maxEndDate), preControllers.getId());
                  chkMaxEndDate.setTag(alPreControllers.get(i + 1));
                }
                txtPrebookTime.setText(preControllers.getDefaultId());
              } else {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.HOUR, 1);
                txtPrebookTime.setText(CustomControlHandler.datetimeFormatter.format(cal.getTime()));
              }
              txtPrebookTime.setTag(preControllers);
              prebookLayout.addView(txtLabel);
              prebookLayout.addView(txtPrebookTime);
            } else if (preControllers.getControlKey().equals(PreControllers.strControlKeyValidTo)) {
              // Valid-to picker; its default comes from SetToValidDate, and the max-end checkbox,
              // when made, is placed between its label and the picker.
              txtValidToTime = CustomControlHandler.CreateDateTimePicker(context, preControllers.getId(), CustomControlHandler.datetimeFormatter.format(new Date()), preControllers.isRequire(), true);
              txtValidToTime.setInputType(InputType.TYPE_NULL);
              if (preControllers.getDefaultId() != null && !preControllers.getDefaultId().equals("")) {
                if (i != alPreControllers.size() - 1 && alPreControllers.get(i + 1).getControlType().equals(PreControllers.strControlTypeCC) && alPreControllers.get(i + 1).getName().equals(context.getResources().getString(R.string.maxEndDate))) {
                  chkMaxEndDate = CustomControlHandler.CreateCheckBox(context, getResources().getString(R.string.maxEndDate), preControllers.getId());
                  chkMaxEndDate.setTag(alPreControllers.get(i + 1));
                }
                txtValidToTime.setText(preControllers.getDefaultId());
              } else {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.HOUR, 1);
                txtValidToTime.setText(CustomControlHandler.datetimeFormatter.format(cal.getTime()));
              }
              txtValidToTime.setTag(preControllers);
              prebookLayout.addView(txtLabel);
              if (chkMaxEndDate != null) {
                prebookLayout.addView(chkMaxEndDate);
              }
              prebookLayout.addView(txtValidToTime);
            } else {
              // Other date descriptors use the four-argument picker and get no default text here.
              TextView txtLoginTime = CustomControlHandler.CreateDateTimePicker(context, preControllers.getId(), CustomControlHandler.datetimeFormatter.format(new Date()), preControllers.isRequire());
              txtLoginTime.setInputType(InputType.TYPE_NULL);
              txtLoginTime.setTag(preControllers);
              prebookLayout.addView(txtLabel);
              prebookLayout.addView(txtLoginTime);
            }
          } else if (preControllers.getControlType().equals(PreControllers.strControlTypeCC)) {
            // The max-end checkbox is skipped here because it was built together with its date
            // field.
            if (!preControllers.getName().equals(context.getResources().getString(R.string.maxEndDate))) {
              CheckBox chkBox = CustomControlHandler.CreateCheckBox(context, preControllers.getName(), preControllers.getId());
              chkBox.setTag(preControllers);
              prebookLayout.addView(chkBox);
            }
          }
        } else if (preControllers.getControlType().equals(PreControllers.strControlTypeATF)) {
          // Autocomplete for ATF descriptors not caught above; suggestions start from the first
          // character, and in edit mode the booked company is matched by full name.
          actCmp = CustomControlHandler.CreateAutoTextView(context, preControllers.isRequire());
          actCmp.setThreshold(1);
          actCmp.setHint(preControllers.getName());
          AutoCompleteAdapter objAdapter = new AutoCompleteAdapter(context, R.layout.row_autocomplete_textview, preControllers.getAlValues());
          actCmp.setAdapter(objAdapter);
          actCmp.setSelected(preControllers.isRequire());
          actCmp.setSingleLine(true);
          actCmp.setTag(preControllers);
          actCmp.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
          if (isEditMode && objPrebookList != null && objPrebookList.getVisitorCompany() != null) {
            String strCompany = objPrebookList.getVisitorCompany();
            for (ComboControlField comboControlField : preControllers.getAlValues()) {
              if (comboControlField.getName().toLowerCase().equals(strCompany.toLowerCase())) {
                int index = preControllers.getAlValues().indexOf(comboControlField);
                if (index != -1) {
                  actCmp.setText(strCompany);
                  actCmp.setId(index);
                  actCmp.setSelected(false);
                }
                break;
              }
            }
          }
          prebookLayout.addView(actCmp);
        } else if (preControllers.getControlType().equals(PreControllers.strControlTypeTF)) {
          // Plain text fields not caught above end here, including the F2 company field excluded
          // from the previous branch; edit mode fills in the booked company.
          etCmp = CustomControlHandler.CreateEditText(context, preControllers.isRequire(), isNumeric, preControllers.getId());
          etCmp.setHint(preControllers.getName());
          etCmp.setSelected(preControllers.isRequire());
          etCmp.setSingleLine(true);
          etCmp.setTag(preControllers);
          etCmp.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
          if (isEditMode && objPrebookList != null && objPrebookList.getVisitorCompany() != null) {
            String strCompany = objPrebookList.getVisitorCompany();
            etCmp.setText(strCompany);
            etCmp.setSelected(false);
          }
          prebookLayout.addView(etCmp);
        }

        // && binds before ||: a group is added after its last extra visitor field (next entry not
        // TFEF) when it has children, or after its last new-host field (next entry not TFWBTN).
        if (i != alPreControllers.size() - 1 && linearLayoutHost != null && linearLayoutHost.getChildCount() != 0 && preControllers.getControlType().equals(PreControllers.strControlTypeTFEF) && !alPreControllers.get(i + 1).getControlType().equals(PreControllers.strControlTypeTFEF) || preControllers.getControlType().equals(PreControllers.strControlTypeTFWBTN) && !alPreControllers.get(i + 1).getControlType().equals(PreControllers.strControlTypeTFWBTN)) {
          prebookLayout.addView(linearLayoutHost);
        }
      }


      // Checking the max-end box disables the valid-to picker; the checking pass reads that picker
      // only while enabled, so the box's year-based date is the one posted.
      if (chkMaxEndDate != null) {
        TextView txtValidTime = txtValidToTime;
        chkMaxEndDate.setOnCheckedChangeListener((buttonView, isChecked) -> {
          if (isChecked) {
            txtValidTime.setEnabled(false);
          } else {
            txtValidTime.setEnabled(true);
          }
        });
      }
      //Update Valid To Time when Prebook Time changes
      if (txtPrebookTime != null) {
        // Final copies of the two pickers for the watcher below.
        TextView finalTxtPrebookTime = txtPrebookTime;
        TextView finalTxtValidToTime = txtValidToTime;
        txtPrebookTime.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          @Override
          public void afterTextChanged(Editable s) {
            // Any change to the visit date recomputes valid-to through SetToValidDate, replacing a
            // valid-to the user picked earlier.
            if (!finalTxtPrebookTime.getText().toString().isEmpty() && finalTxtValidToTime != null) {
              finalTxtValidToTime.setText(SetToValidDate(isForceManualLogout, finalTxtPrebookTime.getText().toString(), isDefaultValidDaySameDay, totalDays, totalHours));
            }
          }
        });
      }

      // Applies to the group built last. When hidden, its fields are unselected and disabled so
      // checks skip them; when shown, they are enabled.
      if (linearLayoutHost.getVisibility() == View.GONE) {
        for (int m = 0; m < linearLayoutHost.getChildCount(); m++) {
          if (linearLayoutHost.getChildAt(m) instanceof EditText) {
            EditText etNewHost = (EditText) linearLayoutHost.getChildAt(m);
            etNewHost.setSelected(false);
            etNewHost.setEnabled(false);
          }
        }
      } else {
        for (int m = 0; m < linearLayoutHost.getChildCount(); m++) {
          if (linearLayoutHost.getChildAt(m) instanceof EditText) {
            EditText etNewHost = (EditText) linearLayoutHost.getChildAt(m);
            PreControllers cControlFlds = (PreControllers) etNewHost.getTag();
            etNewHost.setEnabled(true);
            // Only an empty new-host name is marked; the optional email stays unmarked.
            if (etNewHost.getText().toString().isEmpty() && cControlFlds.getControlKey().contains(PreControllers.strControlKeyHostName))
              etNewHost.setSelected(true);
            else etNewHost.setSelected(false);
          }
        }
      }


      //region Hide and Show visitor control is selected or not
      String[] str = new String[1];
      // One-element arrays let the listeners below write shared values, which lambdas cannot do
      // with plain locals.
      int[][] indexListMatches = {new int[0]};
      int[] matches = {0};

      // In edit mode the extra fields are filled once: from the matched visitor's details when a
      // visitor autocomplete exists (its id holds the matched position or -1), otherwise from the
      // booking alone.
      if (isEditMode) {
        if (actVisitor != null) {
          PreControllers visitorControllers = (PreControllers) actVisitor.getTag();
          if (visitorControllers.getAlVisitorDetail() != null && actVisitor != null) {
            SetValueForHideControl(visitorControllers, actVisitor.getId());
          }
        } else SetValueForHideControl(null, -1);
      }

      //For Selected Visitor Value
      if (actVisitor != null) {
        // Copies for the lambdas; the company and host listeners are attached only inside this
        // block, so only when a visitor autocomplete exists.
        AutoCompleteTextView finalActHost = actHost;
        AutoCompleteTextView finalActVisitor = actVisitor;
        EditText finalEtCmp = etCmp;
        AutoCompleteTextView finalActCmp = actCmp;
        // Picking a visitor fills the name, the extra fields and the company.
        actVisitor.setOnItemClickListener((parent, view, position, id) -> {
          PreControllers preControllers = (PreControllers) finalActVisitor.getTag();
          ComboControlField items = (ComboControlField) finalActVisitor.getAdapter().getItem(position);

          // The adapter position refers to the filtered list, so the position in the full list is
          // found again by name, ignoring case; with duplicate names the first wins.
          final int[] index = IntStream.range(0, preControllers.getAlValues().size())
              .filter(i -> preControllers.getAlValues().get(i).getName().toLowerCase().equals(((ComboControlField) finalActVisitor.getAdapter().getItem(position)).getName().toLowerCase()))
              .toArray();

          indexListMatches[0] = index;
          if (index.length > 0) {
            matches[0] = index[0];
          }

          if (preControllers.getAlVisitorDetail() != null) {
            SetValueForHideControl(preControllers, matches[0]);
          }
          // The full-list position becomes the view id, which the checking pass uses to send that
          // visitor's id.
          finalActVisitor.setId(matches[0]);
          // The suggestion text spans several lines; only the first, the name, stays in the field.
          finalActVisitor.setText(items.getName().split("\n")[0]); //Set Visitor Name When Selected
          str[0] = items.getName().split("\n")[0];

          finalActVisitor.setSelection(finalActVisitor.getText().length());
          // Looks up the F2 descriptor to decide how the company is shown.
          ListIterator litVisitor = Stream.of(alPreControllers).filter(p -> p.getId().equals(PreControllers.strF2)).collect(Collectors.toList()).listIterator();
          if (litVisitor != null && litVisitor.hasNext()) {
            PreControllers companyControllers = (PreControllers) litVisitor.next();
            if (companyControllers != null) {
              // With a plain company field, the suggestion's second line is copied in when it
              // exists; a one-line suggestion leaves the company as it was.
              if (companyControllers.getControlType().equals(PreControllers.strControlTypeTF)) {
                if (items.getName().split("\n").length > 1) {
                  String strCompany = items.getName().split("\n")[1];
                  if (finalEtCmp != null)
                    finalEtCmp.setText(strCompany);
                }
              } else {
                ArrayList<ComboControlField> result = ((PreControllers) litVisitor.next()).getAlValues();
                Objects.requireNonNull(finalActCmp).setText(result.get(position).getName().split("\n")[1]); // set Company in combo
              }
            }
          }

        });

        if (finalActCmp != null) {
          finalActCmp.setOnItemClickListener((parent, view, position, id) -> {
            PreControllers preControllers = (PreControllers) finalActCmp.getTag();
            // Company pick: the same full-list lookup, and the field keeps the second line of the
            // chosen entry.
            final int[] index = IntStream.range(0, preControllers.getAlValues().size())
                .filter(i -> preControllers.getAlValues().get(i).getName().toLowerCase().equals(((ComboControlField) finalActCmp.getAdapter().getItem(position)).getName().toLowerCase()))
                .toArray();
            indexListMatches[0] = index;
            if (index.length > 0) {
              matches[0] = index[0];
            }
            ComboControlField items = (ComboControlField) finalActCmp.getAdapter().getItem(position);
            finalActCmp.setId(matches[0]);
            finalActCmp.setText(items.getName().split("\n")[1]);
            finalActCmp.setSelection(finalActCmp.getText().length());
          });
        }

        //TextWatch for AutoCompleteTextview
        actVisitor.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Emptying the visitor name clears the company only while the same-company box is
            // unchecked, and clears the extra fields outside edit mode.
            if (finalActVisitor.getText().toString().equals("")) {
              if (isControlClear()) {
                if (finalActCmp != null) {
                  Objects.requireNonNull(finalActCmp).setText(""); // set Company in combo
                }
                if (finalEtCmp != null) {
                  finalEtCmp.setText(""); // set Company in combo
                }
              }
              if (!isEditMode)
                ClearValueForHideControl(false);
            }
          }

          @Override
          public void afterTextChanged(Editable s) {

          }
        });
        if (finalActHost != null) {
          // Host pick: the field shows the full host name and keeps its full-list position as the
          // id for the checking pass.
          finalActHost.setOnItemClickListener((parent, view, position, id) -> {
            PreControllers preControllers = (PreControllers) finalActHost.getTag();
            final int[] index = IntStream.range(0, preControllers.getAlValues().size())
                .filter(i -> preControllers.getAlValues().get(i).getName().toLowerCase().equals(((ComboControlField) finalActHost.getAdapter().getItem(position)).getName().toLowerCase()))
                .toArray();
            indexListMatches[0] = index;
            if (index.length > 0) {
              matches[0] = index[0];
            }
            finalActHost.setText(((ComboControlField) finalActHost.getAdapter().getItem(position)).getName());
            finalActHost.setId(matches[0]);
          });
        }
      }
      //endregion

      LinearLayout linearLayout = new LinearLayout(context);
      // Prebook button: a full-width bar of button height with a 30-pixel top margin, added after
      // all fields.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.btnHeight));
      params.setMargins(0, 30, 0, 0);
      linearLayout.setLayoutParams(params);
      linearLayout.setOrientation(LinearLayout.HORIZONTAL);
      linearLayout.setGravity(Gravity.CENTER);
      linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.button_drawable));
      ImageView imgPrebook = new ImageView(context);
      imgPrebook.setImageResource(R.mipmap.ic_small_prebook);
      imgPrebook.setPadding(0, 0, 16, 0);

      TextView txtPrebook = new TextView(context);
      txtPrebook.setText(context.getString(R.string.cfPrebook));
      txtPrebook.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

      linearLayout.addView(imgPrebook);
      linearLayout.addView(txtPrebook);
      prebookLayout.addView(linearLayout);
      // Every tap runs a fresh check and, if it passes, a save request.
      linearLayout.setOnClickListener(v -> {
        GetValuesFromControl();
      });

    } catch (Exception ex) {
      // The page stops at the failing control and has no prebook button; the user is told so.
      ex.printStackTrace();
      Global.ToastMessage(context.getResources().getString(R.string.prebookFormError), this.context);
    }
  }
  //endregion

  /**
   * Host chevron click, through SetControlLayoutClickListener: opens or closes the new-host group
   * and switches between the host field and the new-host fields.
   */
  void handleSetControlLayoutClick(ImageButton ibChevron, LinearLayout linearLayoutHost, PreControllers preControllers, EditText etHost, AutoCompleteTextView actHost, View v) {
    // Closing the group makes the host field the active one again, marked as waiting when empty,
    // and disables the new-host fields so the checking pass skips them.
    if (ibChevron.isSelected()) { //Set Visibility TO Gone
      ibChevron.setSelected(false);
      linearLayoutHost.setVisibility(View.GONE);
      isExpand = false;
      if (!preControllers.getControlType().equals(PreControllers.strControlTypeATF)) {
        // For a non-ATF host the etHost passed in is used; for ATF, actHost.
        if (etHost.getText().toString().isEmpty())
          etHost.setSelected(true);
        etHost.setEnabled(true);
      } else {
        if (actHost.getText().toString().isEmpty())
          actHost.setSelected(true);
        actHost.setEnabled(true);
      }
      for (int m = 0; m < linearLayoutHost.getChildCount(); m++) {
        if (linearLayoutHost.getChildAt(m) instanceof EditText) {
          EditText etNewHost = (EditText) linearLayoutHost.getChildAt(m);
          etNewHost.setSelected(false);
          etNewHost.setEnabled(false);
        }
      }

    } else { //Set Visibility TO Visible
      // Opening the group disables the host field, so its check is skipped, and enables the
      // new-host fields.
      isExpand = true;
      ibChevron.setSelected(true);
      linearLayoutHost.setVisibility(View.VISIBLE);
      for (int m = 0; m < linearLayoutHost.getChildCount(); m++) {
        if (linearLayoutHost.getChildAt(m) instanceof EditText) {
          EditText etNewHost = (EditText) linearLayoutHost.getChildAt(m);
          PreControllers cControlFlds = (PreControllers) etNewHost.getTag();
          // Only an empty new-host name is marked as waiting; the email is optional.
          etNewHost.setEnabled(true);
          if (etNewHost.getText().toString().isEmpty() && cControlFlds.getControlKey().contains(PreControllers.strControlKeyHostName))
            etNewHost.setSelected(true);
          else etNewHost.setSelected(false);
        }
      }

      if (!preControllers.getControlType().equals(PreControllers.strControlTypeATF)) {
        etHost.setSelected(false);
        etHost.setEnabled(false);
      } else {
        actHost.setSelected(false);
        actHost.setEnabled(false);
      }

    }
  }

  private String SetToValidDate(boolean isForcemanuallogout, String strValidTo, boolean isDefaultValidDaySameDay, int totalDays, int totalHours) {
    // Returns valid-to text in the display format, or "" when strValidTo cannot be parsed. A forced
    // manual logout with the same-day setting, and the non-forced case, both give 23:59 on the
    // start date. Otherwise the start moves by totalDays days and totalHours + 1 hours.
    if (isForcemanuallogout) {
      if (isDefaultValidDaySameDay) {
        try {
          Date date = CustomControlHandler.datetimeFormatter.parse(strValidTo);
          Calendar cal = Calendar.getInstance();
          cal.setTime(date);
          // Example: a start of 09:15 on day D gives 23:59 on day D.
          cal.set(Calendar.HOUR_OF_DAY, 23);
          cal.set(Calendar.MINUTE, 59);
          return CustomControlHandler.datetimeFormatter.format(cal.getTime());
        } catch (ParseException e) {
          e.printStackTrace();
          return "";
        }
      } else {
        try {
          Date date = CustomControlHandler.datetimeFormatter.parse(strValidTo);
          Calendar cal = Calendar.getInstance();
          cal.setTime(date);
          // Adding to DAY_OF_WEEK moves the date by whole days. Example: day D at 10:00 with
          // totalDays 1 and totalHours 2 gives D+1 at 13:00.
          if (totalDays != 0) {
            cal.add(Calendar.DAY_OF_WEEK, totalDays);
          }
          // The extra hour means a totalHours of 0 still gives one hour after the start.
          cal.add(Calendar.HOUR_OF_DAY, totalHours + 1);
          return CustomControlHandler.datetimeFormatter.format(cal.getTime());
        } catch (ParseException e) {
          e.printStackTrace();
          return "";
        }
      }
    } else {
      try {
        // Same end-of-day result as the same-day case above.
        Date date = CustomControlHandler.datetimeFormatter.parse(strValidTo);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        return CustomControlHandler.datetimeFormatter.format(cal.getTime());
      } catch (ParseException e) {
        e.printStackTrace();
        return "";
      }
    }
  }

  /**
   * Fills the visitor extra fields found in the page's row and group layouts from the visitor at
   * index matches in the detail list of visitorControllers. For each field the visitor value comes
   * first, then the booking being edited. -1 means no visitor.
   */
  private void SetValueForHideControl(PreControllers visitorControllers, int matches) {
    LinearLayout linearLayoutHost;
    PreControllers preControllers;
    // alVisitor is needed only when matches is not -1; the caller that passes null also passes -1.
    ArrayList<VisitorDetail> alVisitor = null;
    VisitorDetail objDetail = null;
    if (visitorControllers != null)
      alVisitor = visitorControllers.getAlVisitorDetail();
    if (matches != -1)
      objDetail = alVisitor.get(matches);

    // Only children of nested LinearLayouts are filled, which covers F1's group of extra fields
    // and the field rows; top-level controls are untouched.
    for (int i = 0; i < prebookLayout.getChildCount(); i++) {
      if (prebookLayout.getChildAt(i) instanceof LinearLayout) {
        linearLayoutHost = (LinearLayout) prebookLayout.getChildAt(i);
        for (int j = 0; j < ((LinearLayout) prebookLayout.getChildAt(i)).getChildCount(); j++) {
          if (linearLayoutHost.getChildAt(j) instanceof EditText) {
            EditText etCtrl = (EditText) ((LinearLayout) prebookLayout.getChildAt(i)).getChildAt(j);
            preControllers = (PreControllers) etCtrl.getTag();
            // Views without a descriptor or without a control key are skipped.
            if (preControllers == null) continue;
            if (preControllers.getControlKey() == null) continue;
            // Keys are matched with contains in this order, so the first matching branch wins; the
            // id check keeps new-host fields, whose ids start with the AF prefix, out of the email
            // branch.
            if (preControllers.getControlKey().contains(PreControllers.strControlKeyEmail) && !(preControllers.getId().substring(0, 2).equals(PreControllers.strControlTypeAF))) {
              // A non-empty visitor value wins; otherwise, in edit mode, the booking's value;
              // otherwise the field keeps its text.
              if (objDetail != null && objDetail.getEmail() != null && !objDetail.getEmail().equals(""))
                etCtrl.setText(objDetail.getEmail());
              else if (isEditMode && objPrebookList.getEmail() != null && !objPrebookList.getEmail().equals(""))
                etCtrl.setText(objPrebookList.getEmail());
            } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyTelephone)) {
              if (objDetail != null && objDetail.getPhone() != null && !objDetail.getPhone().equals(""))
                etCtrl.setText(objDetail.getPhone());
              else if (isEditMode && objPrebookList.getPhone() != null && !objPrebookList.getPhone().equals(""))
                etCtrl.setText(objPrebookList.getPhone());
            } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyCellphone)) {
              if (objDetail != null && objDetail.getCellphone() != null && !objDetail.getCellphone().equals(""))
                etCtrl.setText(objDetail.getCellphone());
              else if (isEditMode && objPrebookList.getCellphone() != null && !objPrebookList.getCellphone().equals(""))
                etCtrl.setText(objPrebookList.getCellphone());
            } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyDescription)) {
              if (objDetail != null && objDetail.getDescription() != null && !objDetail.getDescription().equals(""))
                etCtrl.setText(objDetail.getDescription());
              else if (isEditMode && objPrebookList.getDescription() != null && !objPrebookList.getDescription().equals(""))
                etCtrl.setText(objPrebookList.getDescription());
            } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyIDNumber)) {
              if (objDetail != null && objDetail.getVisitorIDNumber() != null && !objDetail.getVisitorIDNumber().equals(""))
                etCtrl.setText(objDetail.getVisitorIDNumber());
              else if (isEditMode && objPrebookList.getIdNumber() != null && !objPrebookList.getIdNumber().equals(""))
                etCtrl.setText(objPrebookList.getIdNumber());
            } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyDepartment)) {
              if (objDetail != null && objDetail.getDepartment() != null && !objDetail.getDepartment().equals(""))
                etCtrl.setText(objDetail.getDepartment());
              else if (isEditMode && objPrebookList.getDepartment() != null && !objPrebookList.getDepartment().equals(""))
                etCtrl.setText(objPrebookList.getDepartment());
            } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyLocation)) {
              if (objDetail != null && objDetail.getLocation() != null && !objDetail.getLocation().equals(""))
                etCtrl.setText(objDetail.getLocation());
              else if (isEditMode && objPrebookList.getLocation() != null && !objPrebookList.getLocation().equals(""))
                etCtrl.setText(objPrebookList.getLocation());
            } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyCitizenship)) {
              if (objDetail != null && objDetail.getVisitorCitizenship() != null && !objDetail.getVisitorCitizenship().equals(""))
                etCtrl.setText(objDetail.getVisitorCitizenship());
              else if (isEditMode && objPrebookList.getCitizenship() != null && !objPrebookList.getCitizenship().equals(""))
                etCtrl.setText(objPrebookList.getCitizenship());
            } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyCarRegistration)) {
              if (objDetail != null && objDetail.getVisitorCarRegistrationNo() != null && !objDetail.getVisitorCarRegistrationNo().equals(""))
                etCtrl.setText(objDetail.getVisitorCarRegistrationNo());
              else if (isEditMode && objPrebookList.getCarRegisterNo() != null && !objPrebookList.getCarRegisterNo().equals(""))
                etCtrl.setText(objPrebookList.getCarRegisterNo());
            } else if (preControllers.getId().equals(PreControllers.strF3)) {
              // A plain host field is filled only while hosts are shown with visitors; the
              // visitor's host is used only when the field is still empty, while the booking's
              // host is written even over existing text.
              if (!isHostHideFromVisitor) {
                if (objDetail != null && objDetail.getHostName() != null && etCtrl.getText().toString().isEmpty() && !objDetail.getHostName().equals(""))
                  etCtrl.setText(objDetail.getHostName());
                else if (isEditMode && objPrebookList.getHostName() != null && !objPrebookList.getHostName().equals(""))
                  etCtrl.setText(objPrebookList.getHostName());
              }
            }
          }
        }
      }
    }
  }

  /**
   * Empties visitor-specific fields inside nested layouts. With isAutoComplete true, the
   * after-save path, autocomplete fields are handled apart: the visitor name is emptied and a host
   * autocomplete only under extra conditions.
   */
  private void ClearValueForHideControl(boolean isAutoComplete) {
    LinearLayout linearLayoutHost;
    PreControllers preControllers;
    for (int i = 0; i < prebookLayout.getChildCount(); i++) {
      if (prebookLayout.getChildAt(i) instanceof LinearLayout) {
        linearLayoutHost = (LinearLayout) prebookLayout.getChildAt(i);
        for (int j = 0; j < linearLayoutHost.getChildCount(); j++) {
          if (linearLayoutHost.getChildAt(j) instanceof EditText) {
            if (isAutoComplete && linearLayoutHost.getChildAt(j) instanceof AutoCompleteTextView) {
              AutoCompleteTextView actCtrl = (AutoCompleteTextView) linearLayoutHost.getChildAt(j);
              preControllers = (PreControllers) actCtrl.getTag();
              if (preControllers.getId().equals(PreControllers.strF1)) {
                actCtrl.setText("");
              } else if (preControllers.getId().equals(PreControllers.strF3) && isControlClear() && !isHostHideFromVisitor && !actCtrl.getText().toString().equals("")) {
                // This path runs only when the same-company box was checked at submit, so while
                // that box stays checked isControlClear returns false and the host autocomplete
                // keeps its text.
                actCtrl.setText("");
              }
            } else {
              // When isAutoComplete is false, autocomplete fields land here as plain EditTexts and
              // go through the same key and id checks.
              EditText etCtrl = (EditText) linearLayoutHost.getChildAt(j);
              preControllers = (PreControllers) etCtrl.getTag();
              // Views without a descriptor or control key are left alone.
              if (preControllers == null) continue;
              if (preControllers.getControlKey() == null) continue;
              if (preControllers.getControlKey().contains(PreControllers.strControlKeyEmail)) {
                if (!etCtrl.getText().toString().equals(""))
                  etCtrl.setText("");
              } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyTelephone)) {
                if (!etCtrl.getText().toString().equals(""))
                  etCtrl.setText("");
              } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyCellphone)) {
                if (!etCtrl.getText().toString().equals(""))
                  etCtrl.setText("");
              } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyDescription)) {
                if (!etCtrl.getText().toString().equals(""))
                  etCtrl.setText("");
              } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyIDNumber)) {
                if (!etCtrl.getText().toString().equals(""))
                  etCtrl.setText("");
              } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyDepartment)) {
                if (!etCtrl.getText().toString().equals(""))
                  etCtrl.setText("");
              } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyLocation)) {
                if (!etCtrl.getText().toString().equals(""))
                  etCtrl.setText("");
              } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyCitizenship)) {
                if (!etCtrl.getText().toString().equals(""))
                  etCtrl.setText("");
              } else if (preControllers.getControlKey().contains(PreControllers.strControlKeyCarRegistration)) {
                if (!etCtrl.getText().toString().equals(""))
                  etCtrl.setText("");
              } else if (preControllers.getId().equals(PreControllers.strF3)) {
                // A plain host field is disabled while the new-host group is open; otherwise it is
                // re-enabled and, with the same-company box unchecked and hosts shown with
                // visitors, emptied.
                if (isExpand)
                  etCtrl.setEnabled(false);
                else {
                  etCtrl.setEnabled(true);
                  if (isControlClear() && !isHostHideFromVisitor && !etCtrl.getText().toString().equals(""))
                    etCtrl.setText("");
                }
              }
            }
          }
        }
      }
    }
  }

  //region Get Values from Control
  private void GetValuesFromControl() {
    // postData collects the top-level booking values; udf collects the T and L field values that
    // are sent nested under UDFValues.
    JSONObject postData = new JSONObject(), udf = new JSONObject();
    LinearLayout linearLayoutHost;
    try {

      // Chevron of the latest "111" row; that row is added before its "110" group, so the chevron
      // is found before a failure inside the group needs it.
      ImageButton ibChevron = null;
      for (int i = 0; i < prebookLayout.getChildCount(); i++) {
        if (prebookLayout.getChildAt(i) instanceof LinearLayout) {
          linearLayoutHost = (LinearLayout) prebookLayout.getChildAt(i);

          if (linearLayoutHost.getTag() != null && linearLayoutHost.getTag().equals("111")) {
            if (linearLayoutHost.getChildCount() > 1)
              ibChevron = (ImageButton) linearLayoutHost.getChildAt(1);
          }

          // Checks each child of a nested layout and stops at the first missing or invalid one, so
          // the flags describe that control.
          for (int j = 0; j < ((LinearLayout) prebookLayout.getChildAt(i)).getChildCount(); j++) {
            CheckAllControlValues(((LinearLayout) prebookLayout.getChildAt(i)).getChildAt(j), postData, udf, false);
            if (isEmptyField || !isEmailValid) break;
          }
          // A failure inside the visitor's extra-field group opens the group by clicking its
          // chevron, so the marked field can be seen.
          if (isEmptyField) {
            if (linearLayoutHost.getTag() != null && linearLayoutHost.getTag().equals("110")) {
              if (ibChevron != null && !ibChevron.isSelected())
                ibChevron.performClick();
            }
            break;
          } else if (!isEmailValid) {

            if (linearLayoutHost.getTag() != null && linearLayoutHost.getTag().equals("110")) {
              if (ibChevron != null && !ibChevron.isSelected())
                ibChevron.performClick();
            }

            break;
          }
        } else
          CheckAllControlValues(prebookLayout.getChildAt(i), postData, udf, false);
        // Top-level controls stop the scan the same way.
        if (isEmptyField || !isEmailValid) break;
      }

      //Created By POST Data then put POST Data
      JSONObject createdBy = new JSONObject();
      // Booking author details from the signed-in user.
      createdBy.put("Email", this.objUser.getEmail());
      createdBy.put("UserName", this.objUser.getUserName());

      postData.put("CloudID", objUser.getCloudId());
      // Fixed source type and prebooked marker sent with every booking.
      postData.put("SourceType", 7);
      postData.put("IsPrebooked", "yes");
      // Edit mode sends the booking's occasion id; a new booking sends 0.
      if (isEditMode && objPrebookList != null) {
        postData.put("VisitorOcassionId", objPrebookList.getPrebookOcassionId());
      } else postData.put("VisitorOcassionId", 0);
      postData.put("CreatedBy", createdBy);
      postData.put("UDFValues", udf);
      postData.put("BookedBy", this.objUser.getUserName());

      // The body is built before this check but sent only when both flags pass; each failure shows
      // its message and resets its flag for the next tap.
      if (isEmptyField) {
        Global.ToastMessage(context.getResources().getString(R.string.requireField), this.context);
        isEmptyField = false;
        return;
      } else if (!isEmailValid) {
        Global.ToastMessage(context.getResources().getString(R.string.validEmailId), this.context);
        isEmailValid = true;
        return;
      } else {
        // serviceType 2 routes the reply to the success handling in GetJsonResponse.
        if (Global.IsInternetAvailable(this.context)) {
          serviceType = 2;
          Log.e("postdata", "postData=>" + postData.toString());
          WebService.PostJsonStringServiceData(context, WebService.preBookUrl + WebService.SavePrebook, PreBookVisitorFragment.this, postData);
        } else Global.ToastMessage(this.getResources().getString(R.string.internetMsg), this.context);
      }

      // Reached only after a send or a no-network message; the early returns for missing or
      // invalid input skip it.
      Global.HideKeyboard(context, prebookLayout);

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  //endregion

  //region Check All Control and Set Value
  private void CheckAllControlValues(View view, JSONObject postData, JSONObject udf, boolean isClear) {
    // Two modes: with isClear true the view is put back to its starting state and postData and udf
    // are null and untouched; with isClear false the view is checked, marked when missing and its
    // value written into postData or udf.
    try {
      if (view instanceof EditText) {
        if (view instanceof AutoCompleteTextView) {
          AutoCompleteTextView etFinalView = (AutoCompleteTextView) view;
          PreControllers preControllers = (PreControllers) etFinalView.getTag();
          // Clearing empties every autocomplete except a host autocomplete while the new-host
          // group is open.
          if (isClear) {
            if (!isExpand && preControllers.getId().equals(PreControllers.strF3))
              etFinalView.setText("");
            else if (!preControllers.getId().equals(PreControllers.strF3))
              etFinalView.setText("");
          } else {
            // A non-empty visitor name always sends NewVisitorName, plus VisitorID from the picked
            // entry or 0.
            if (preControllers.getId().equals(PreControllers.strF1)) {
              if (!etFinalView.getText().toString().isEmpty()) {
                isEmptyField = false;
                // Example: picking the entry at position 3 sets the id to 3; while the text still
                // equals that entry's first line its id is sent, and after the name is edited
                // VisitorID 0 is sent.
                if (preControllers.getAlValues().size() >= 1) {
                  // The view id doubles as the index of the picked entry in getAlValues(). A value
                  // of -1, or a text that is no longer that entry's name, means the name was typed
                  // rather than picked, so VisitorID 0 is sent along with the typed name.
                  if (etFinalView.getId() == -1 || !preControllers.getAlValues().get(etFinalView.getId()).getName().split("\n")[0].equalsIgnoreCase(etFinalView.getText().toString())) {
                    postData.put("VisitorID", 0);
                    postData.put("NewVisitorName", etFinalView.getText());
                  } else {
                    postData.put("VisitorID", preControllers.getAlValues().get(etFinalView.getId()).getId());
                    postData.put("NewVisitorName", etFinalView.getText());
                  }
                } else {
                  postData.put("VisitorID", 0);
                  postData.put("NewVisitorName", etFinalView.getText());
                }
              } else {
                isEmptyField = true;
                etFinalView.setSelected(true);
              }
            } else if (preControllers.getId().equals(PreControllers.strF3)) {
              if (!etFinalView.getText().toString().isEmpty()) {
                isEmptyField = false;
                // While the new-host group is open the host field is disabled and sends nothing;
                // the new-host fields supply the host instead.
                if (etFinalView.isEnabled()) {
                  if (preControllers.getAlValues().size() >= 1) {
                    // As for the visitor, a text other than the picked host's name is a typed name.
                    if (etFinalView.getId() == -1 || !preControllers.getAlValues().get(etFinalView.getId()).getName().equalsIgnoreCase(etFinalView.getText().toString())) {
                      postData.put("HostID", 0);
                      postData.put("NewHostName", etFinalView.getText());
                    } else {
                      // A picked host sends the list's spelling of the name, which may differ in
                      // case from the typed text.
                      postData.put("HostID", preControllers.getAlValues().get(etFinalView.getId()).getId());
                      postData.put("NewHostName", preControllers.getAlValues().get(etFinalView.getId()).getName());
                    }
                  } else {
                    postData.put("HostID", 0);
                    postData.put("NewHostName", etFinalView.getText());
                  }
                }
              } else if (etFinalView.isEnabled()) {
                // An empty host counts as missing only while enabled, that is while the new-host
                // group is closed.
                isEmptyField = true;
                etFinalView.setSelected(true);
              }
            }
            // A missing visitor or host stays marked so the user can see which field failed.
            if (isEmptyField && (preControllers.getId().equals(PreControllers.strF1) || preControllers.getId().equals(PreControllers.strF3))) {
              etFinalView.setSelected(true);
            }
          }
        } else {
          // Plain text fields, including the extra visitor fields, the new-host fields and
          // user-defined text fields.
          EditText finalView = (EditText) view;
          PreControllers preControllers = (PreControllers) finalView.getTag();
          if (isClear) {
            finalView.setText("");
          } else {
            if (finalView.getText().toString().isEmpty()) {
              // An empty field that is still marked counts as missing, except the new-host name
              // while its group is closed, for which the expression below gives false.
              if (finalView.isSelected()) {
                // Trace: a host-name key with isExpand true gives true; a host-name key with
                // isExpand false gives false; any other key gives true.
                if (isExpand && preControllers.getControlKey().contains(PreControllers.strControlKeyHostName))
                  isEmptyField = true;
                else
                  isEmptyField = isExpand || !preControllers.getControlKey().contains(PreControllers.strControlKeyHostName);
              } else if (preControllers.getId().equals(PreControllers.strF1)) {
                // Empty unmarked visitor, host or "101" fields are marked and count as missing
                // only while enabled.
                if (finalView.isEnabled()) {
                  finalView.setSelected(true);
                  isEmptyField = true;
                }
              } else if (preControllers.getId().equals(PreControllers.strF3)) {
                if (finalView.isEnabled()) {
                  finalView.setSelected(true);
                  isEmptyField = true;
                }
              } else if (preControllers.getId().substring(0, 2).equals(PreControllers.strControlTypeAF)) {
                // An empty disabled new-host field sets isEmailValid back to true, so a closed
                // group cannot block the save with an earlier email failure.
                if (!finalView.isEnabled())
                  isEmailValid = true;
              } else if (preControllers.getId().equals("101")) {
                if (finalView.isEnabled()) {
                  finalView.setSelected(true);
                  isEmptyField = true;
                }
              }
            } else {
              // A filled field resets both flags; the branches below then choose the post key by
              // control key, where the first contains match wins, or by id.
              isEmptyField = false;
              isEmailValid = true;
              if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyDepartment)) {
                postData.put("NewDepartment", finalView.getText().toString());
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyHostEmail)) {
                // Host email must pass Global.IsValidEmailId; a failure marks the field and sets
                // isEmailValid false, which stops the scan.
                if (Global.IsValidEmailId(finalView.getText().toString())) {
                  isEmailValid = true;
                  postData.put("NewHostEmail", finalView.getText().toString());
                  finalView.setSelected(false);
                } else {
                  isEmailValid = false;
                  finalView.setSelected(true);
                }
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyHostName)) {
                // A new-host name is sent only while its group is open; with the group closed it
                // is marked instead.
                if (!finalView.getText().toString().isEmpty() && isExpand)
                  postData.put("NewHostName", finalView.getText().toString());
                else
                  finalView.setSelected(true);
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyLocation)) {
                postData.put("NewVisitorLocation", finalView.getText().toString());
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyCellphone)) {
                postData.put("NewVisitorCellphone", finalView.getText().toString());
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyTelephone)) {
                postData.put("NewVisitorPhone", finalView.getText().toString());
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyDescription)) {
                postData.put("NewVisitorDescription", finalView.getText().toString());
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyEmail)) {
                if (Global.IsValidEmailId(finalView.getText().toString())) {
                  isEmailValid = true;
                  postData.put("NewVisitorEmail", finalView.getText().toString());
                  finalView.setSelected(false);
                } else {
                  isEmailValid = false;
                  finalView.setSelected(true);
                }
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyIDNumber)) {
                postData.put("NewVisitorIDNumber", finalView.getText().toString());
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyTextValue)) {
                // T fields are stored in udf under their numbered control key.
                udf.put(preControllers.getControlKey(), finalView.getText().toString());
              } else if (preControllers.getId().equals(PreControllers.strF1)) {
                if (!finalView.getText().toString().isEmpty()) {
                  postData.put("VisitorID", 0);
                  postData.put("NewVisitorName", finalView.getText().toString());
                } else finalView.setSelected(true);
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyCarRegistration)) {
                postData.put("NewVisitorCarRegistrationNo", finalView.getText().toString());
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyCitizenship)) {
                postData.put("NewVisitorCitizenShip", finalView.getText().toString());
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyDepartment)) {
                postData.put("NewDepartment", finalView.getText().toString());
              } else if (preControllers.getId().equals(PreControllers.strF2)) {
                postData.put("NewVisitorCompany", finalView.getText().toString());
              } else if (preControllers.getId().equals(PreControllers.strF3)) {
                if (!finalView.getText().toString().isEmpty()) {
                  postData.put("HostID", 0);
                  postData.put("NewHostName", finalView.getText().toString());
                } else
                  finalView.setSelected(true);
              } else if (preControllers.getId().equals("101")) {
                // The typed location is sent only when not empty; an empty one is marked.
                if (!finalView.getText().toString().isEmpty())
                  postData.put("location", finalView.getText().toString());
                else finalView.setSelected(true);
              } else isEmailValid = true;

              if (isEmptyField && (preControllers.getId().equals(PreControllers.strF1) || preControllers.getId().equals(PreControllers.strF3))) {
                if (finalView.isEnabled()) {
                  finalView.setSelected(true);
                }
              }
            }
          }
        }
      } else if (view instanceof Spinner) {
        // The selected position indexes alValues because the spinner items were built from it in
        // the same order.
        Spinner spinControl = (Spinner) view;
        PreControllers preControllers = (PreControllers) spinControl.getTag();
        ArrayList<ComboControlField> alValues = preControllers.getAlValues();
        // Clearing returns location and access group to their starting positions; list spinners
        // are not reset.
        if (isClear) {
          if (preControllers.getControlKey().contains(PreControllers.strControlKeyLocation)) {
            Log.d("Test", "selectedIndex: " + selectedIndex);
            spinControl.setSelection(selectedIndex);
          }
          if (preControllers.getControlKey().contains(PreControllers.strControlKeyRcoAccessGroup)) {
            Log.d("Test", "selectedIndexRCO: " + selectedIndexRCO);
            spinControl.setSelection(selectedIndexRCO);
          }
        } else {
          // A hidden single-entry access-group spinner still posts its id and name.
          if (preControllers.getControlKey().contains(PreControllers.strControlKeyRcoAccessGroup)) {
            isEmptyField = false;
            postData.put("accessgroupvisitorid", alValues.get(spinControl.getSelectedItemPosition()).getId());
            postData.put("accessgroupvisitorname", alValues.get(spinControl.getSelectedItemPosition()).getName());
          }
          if (preControllers.getControlKey().contains(PreControllers.strControlKeyLocation)) {
            isEmptyField = false;
            postData.put("LocationID", alValues.get(spinControl.getSelectedItemPosition()).getId());
          } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyListValue)) {
            // List fields store the chosen value's name, not its id, under their numbered key.
            isEmptyField = false;
            udf.put(preControllers.getControlKey(), preControllers.getAlValues().get(spinControl.getSelectedItemPosition()).getName());
          }
        }
      } else if (view instanceof TextView) {
        // Checkboxes are told apart by label text. Clearing unchecks a box only while
        // isClearControl is false, that is when the same-company box was not ticked at the last
        // check.
        if (view instanceof CheckBox) {
          CheckBox chkBox = (CheckBox) view;
          PreControllers ctrl = (PreControllers) chkBox.getTag();
          if (isClear && !isClearControl)
            chkBox.setChecked(false);
          else {
            if (chkBox.getText().equals(context.getResources().getString(R.string.loginWithSameCmp))) {
              // This is read during the validation scan, before the clearing step in
              // GetJsonResponse decides how much to clear.
              isClearControl = chkBox.isChecked();
            } else if (chkBox.getText().equals(context.getResources().getString(R.string.hideVisitor))) {
              postData.put("HideAtPrebookScreenWeb", chkBox.isChecked());
            } else if (chkBox.getText().equals(context.getResources().getString(R.string.maxEndDate))) {
              // Checked max-end box: now plus the stored year count, so a count of 5 gives the
              // same moment five years from now; an empty count gives now.
              if (chkBox.isChecked()) {
                Calendar cal = Calendar.getInstance();
                if (ctrl.getDefaultId() != null && !ctrl.getDefaultId().equals("")) {
                  cal.add(Calendar.YEAR, Integer.valueOf(ctrl.getDefaultId()));
                }
                if (postData.optBoolean("VisitorValidToTime")) {
                  postData.remove("VisitorValidToTime");
                }
                // put replaces any earlier VisitorValidToTime, so among the date-of-visit default,
                // this checkbox and an enabled valid-to picker, the last one scanned wins; the
                // layout places them in that order.
                postData.put("VisitorValidToTime", CustomControlHandler.postDateFormatter.format(cal.getTime()));
              }
            }
          }
        } else {
          TextView txtDateTime = (TextView) view;
          PreControllers preControllers = (PreControllers) txtDateTime.getTag();
          // Date pickers take part only in checking; clearing leaves their text. The null check
          // passes over views without a descriptor tag.
          if (!isClear) {
            if (preControllers != null) {
              // Text that does not parse throws, and the outer catch counts the control as
              // missing.
              Date date = CustomControlHandler.datetimeFormatter.parse(txtDateTime.getText().toString());
              if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyPrebookedTime)) {
                postData.put("PrebookedTime", CustomControlHandler.postDateFormatter.format(date));
                // Default valid-to: the visit date at 23:59:00, replaced when a checked max-end
                // box or an enabled valid-to picker comes later in the scan.
                postData.put("VisitorValidToTime", CustomControlHandler.dateFormat.format(date) + "T23:59:00");
              } else if (preControllers.getControlKey() != null && preControllers.getControlKey().contains(PreControllers.strControlKeyValidTo)) {
                // A disabled picker, meaning the max-end box is checked, adds nothing.
                if (txtDateTime.isEnabled()) {
                  if (postData.optBoolean("VisitorValidToTime")) {
                    postData.remove("VisitorValidToTime");
                  }
                  postData.put("VisitorValidToTime", CustomControlHandler.postDateFormatter.format(date));
                }
              }
            }

          }
        }

      } else if (view instanceof ImageButton) {
        ImageButton ibCtrl = (ImageButton) view;
        PreControllers preControllers = (PreControllers) ibCtrl.getTag();
        if (isClear) {
          // A chevron whose open state differs from the descriptor's starting state is clicked, so
          // the group returns to its starting visibility through the same handler a tap would run.
          boolean isVisiblity = !preControllers.isHide();
          if (ibCtrl.isSelected() != isVisiblity) ibCtrl.performClick();
        }
      }
    } catch (Exception ex) {
      Log.e(PreBookVisitorFragment.class.getName(), ex.getMessage());
      // A control that cannot be read counts as unfilled, so the booking is not posted without it.
      if (!isClear) isEmptyField = true;
    }
  }
  //endregion

  //region Check Control is Empty or not
  private boolean CheckError(View view) {
    // Reports whether an EditText is still marked as waiting for input and leaves that answer in
    // isEmptyField as well; other views give false.
    isEmptyField = false;
    if (view instanceof EditText) {
      if (view instanceof AutoCompleteTextView) {
        AutoCompleteTextView etCtrl = (AutoCompleteTextView) view;
        if (etCtrl.isSelected()) {
          isEmptyField = true;
        }
      } else {
        EditText etCtrl = (EditText) view;
        if (etCtrl.isSelected()) {
          isEmptyField = true;
        }
      }
    }
    return isEmptyField;
  }
  //endregion

  //region Check Control is Clear or not
  private boolean isControlClear() {
    // Returns false only when the same-company checkbox, searched by label among top-level
    // children, is checked; without that box the answer is true.
    for (int i = 0; i < prebookLayout.getChildCount(); i++) {
      if (!(prebookLayout.getChildAt(i) instanceof TextView)) continue;
      if (!(prebookLayout.getChildAt(i) instanceof CheckBox)) continue;
      CheckBox chkBox = (CheckBox) prebookLayout.getChildAt(i);
      if (!chkBox.getText().toString().equals(context.getResources().getString(R.string.loginWithSameCmp)))
        continue;
      if (chkBox.isChecked()) {
        return false;
      }
    }
    return true;
  }
  //endregion


  //region For Fill the Autocomplete textview
  public class AutoCompleteAdapter extends ArrayAdapter<ComboControlField> {
    Context context;
    int resource;
    LayoutInflater inflater;
    /**
     * Full suggestion list. The adapter's own items hold only the latest filter result, which is
     * why the pick handlers find positions in this list again by name.
     */
    private ArrayList<ComboControlField> lstFilterList;

    AutoCompleteAdapter(Context context, int resource, ArrayList<ComboControlField> items) {
      // Starts with no items; they appear after the first filter run.
      super(context, resource);
      this.context = context;
      this.resource = resource;
      lstFilterList = items;
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      if (convertView == null) {

        // A recycled row is reused when given; otherwise a new row is inflated without a parent.
        convertView = inflater.inflate(resource, null);
      }
      ComboControlField comboControlField = getItem(position);
      TextView name = convertView.findViewById(R.id.txtTitle);
      if (comboControlField != null) {
        name.setText(comboControlField.getName());
        // The row tag holds the entry's id.
        convertView.setTag(comboControlField.getId());
      }
      return convertView;
    }

    @Override
    public long getItemId(int position) {
      return super.getItemId(position);
    }


    @Override
    public Filter getFilter() {
      // AutoCompleteTextView asks the adapter for this filter, so matching follows nameFilter
      // instead of ArrayAdapter's built-in filter.
      return nameFilter;
    }

    Filter nameFilter = new Filter() {
      @Override
      public CharSequence convertResultToString(Object resultValue) {
        // On a pick the view receives the entry's full text, all lines; the item listeners then
        // shorten it.
        return ((ComboControlField) resultValue).getName();
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        // Example: typing "li" keeps every entry whose full text contains "li" in any case, on any
        // line.
        if (constraint != null) {
          ArrayList<ComboControlField> suggestions = new ArrayList<>();
          for (ComboControlField comboControlField : lstFilterList) {
            if (comboControlField.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
              suggestions.add(comboControlField);
            }

          }
          FilterResults filterResults = new FilterResults();
          filterResults.values = suggestions;
          filterResults.count = suggestions.size();
          return filterResults;
        } else {
          // A null constraint gives zero results, so publishResults leaves the list empty.
          return new FilterResults();
        }
      }

      @Override
      protected void publishResults(CharSequence contraint, FilterResults results) {
        // Replaces the adapter's items with the new results and refreshes the dropdown.
        clear();
        if (results != null && results.count > 0) {
          addAll((ArrayList) results.values);
        }
        notifyDataSetChanged();
      }
    };
  }
  //endregion
}
