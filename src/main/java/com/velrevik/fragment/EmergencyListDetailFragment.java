/*
 * Shows one emergency-list record in detail. The record passed under the "Detail" argument is sent
 * by id to the GetEmergencyDetailByID service, and the JSON reply is parsed back into that same
 * object and rendered. GetJsonResponse runs JSONParser and then setDetailLayout, which fills the
 * visitor and host rows and appends history rows. Tapping a phone or email row opens the dialer or
 * a mail app with the shown text. isShareClick, set in onPause and cleared in onResume, gates
 * those taps.
 */
package com.velrevik.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velrevik.common.Global;
import com.velrevik.common.WebService;
import com.velrevik.modal.EmergencyList;
import com.velrevik.modal.HistoryList;
import com.velrevik.modal.User;
import com.velrevik.visitlog.MainActivity;
import com.velrevik.visitlog.R;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the web-service callback passed to PostJsonStringServiceData and as the click
 * listener that onCreateView registers on the six contact rows.
 */
public class EmergencyListDetailFragment extends Fragment implements WebService.ServiceResponseListener, View.OnClickListener {
    Context context;
    LinearLayout mainLayout, visitorMobileLayout, visitorLandLineLayout, visitorEmailLayout, hostMobileLayout, hostTelephoneLayout, hostEmailLayout, lResponsiveHost, historyLayout;
    TextView txtVisitorName, txtCompany, txtVisitorMobile, txtVisitorLandLine, txtVisitorEmail, txtLocation, txtStatus, txtHostName, txtHostMobile, txtHostLandLine, txtHostEmail, txtTitle;
    /**
     * Starts as the record from the arguments and is then overwritten field by field by
     * JSONParser. Any field the reply handling does not set, such as the status, keeps its
     * argument value.
     */
    EmergencyList objEmergencyList;
    ToggleButton tbCheck;
    View hostView;
    /**
     * Holds null as the argument to equals: org.json's JSONObject.NULL reports itself equal to
     * null, so opt(key).equals(strNull) is true for a JSON null value and false for a real string.
     */
    String strNull = null;
    /**
     * True from onPause until the next onResume; while it is true, onClick starts no intent.
     */
    boolean isShareClick;

    public EmergencyListDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_emergency_list_detail, container, false);
        // The hosting activity serves as the context for resources, toasts, new views and the user
        // lookup below.
        context = getActivity();
        MainActivity.SetAppbar(context, getResources().getString(R.string.detail), true, 0);
        historyLayout = rootView.findViewById(R.id.historyLayout);
        lResponsiveHost = rootView.findViewById(R.id.lResponsiveHost);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        visitorMobileLayout = rootView.findViewById(R.id.visitorMobileLayout);
        visitorLandLineLayout = rootView.findViewById(R.id.visitorLandLineLayout);
        visitorEmailLayout = rootView.findViewById(R.id.visitorEmailLayout);
        hostMobileLayout = rootView.findViewById(R.id.hostMobileLayout);
        hostTelephoneLayout = rootView.findViewById(R.id.hostTelephoneLayout);
        hostEmailLayout = rootView.findViewById(R.id.hostEmailLayout);

        // This is read before the request is started, because PostParameter takes the record id
        // from it. A missing arguments bundle throws here.
        objEmergencyList = Objects.requireNonNull(getArguments()).getParcelable("Detail");

        txtVisitorName = rootView.findViewById(R.id.txtVisitorName);
        txtCompany = rootView.findViewById(R.id.txtCompany);
        txtVisitorMobile = rootView.findViewById(R.id.txtVisitorMobile);
        txtVisitorLandLine = rootView.findViewById(R.id.txtVisitorLandLine);
        txtLocation = rootView.findViewById(R.id.txtLocation);
        txtStatus = rootView.findViewById(R.id.txtStatus);
        txtHostName = rootView.findViewById(R.id.txtHostName);
        txtHostMobile = rootView.findViewById(R.id.txtHostMobile);
        txtHostLandLine = rootView.findViewById(R.id.txtHostLandLine);
        txtHostEmail = rootView.findViewById(R.id.txtHostEmail);
        txtTitle = rootView.findViewById(R.id.txtTitle);
        txtVisitorEmail = rootView.findViewById(R.id.txtVisitorEmail);

        hostView = rootView.findViewById(R.id.hostView);

        tbCheck = rootView.findViewById(R.id.tbCheck);

        // Without a connection only a toast is shown and no request is made, so the detail rows
        // are never filled from the service.
        if (Global.IsInternetAvailable(context)) {
            WebService.PostJsonStringServiceData(context, WebService.mainUrl + WebService.GetEmergencyDetailByID, this, PostParameter());

        } else {
            Global.ToastMessage(getResources().getString(R.string.internetMsg), context);
        }

        // This is needed for onPrepareOptionsMenu to be called for this fragment, which is where
        // the share item is hidden.
        setHasOptionsMenu(true);

        visitorMobileLayout.setOnClickListener(this);
        visitorLandLineLayout.setOnClickListener(this);
        visitorEmailLayout.setOnClickListener(this);
        hostMobileLayout.setOnClickListener(this);
        hostTelephoneLayout.setOnClickListener(this);
        hostEmailLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem mi_share = menu.findItem(R.id.share);

        // This runs each time the menu is prepared while this fragment contributes to it, so share
        // stays hidden on this screen.
        mi_share.setVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment as paused so that a tap arriving while it is not in front starts no
        // second dial or mail intent.
        isShareClick = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        mainLayout.requestFocus();

        // Taps are accepted again once the fragment is back in front, for example after returning
        // from the dialer.
        isShareClick = false;

        // View.setElevation exists only from API 21, hence the version check; on older devices the
        // app bar keeps its elevation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.appBarLayout.setElevation(8);
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every tap, before the row is identified.
        Global.HideKeyboard(context, view);

        // Each branch acts only when its text is non-empty and isShareClick is false. For a
        // host-only record, setDetailLayout put the host's numbers and email into the visitor
        // rows, so this branch then dials the host's mobile.
        if (view.getId() == R.id.visitorMobileLayout) {
            if (!txtVisitorMobile.getText().toString().isEmpty()) {
                if (!isShareClick) {
                    isShareClick = false;

                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call, so no CALL_PHONE permission is needed; text 5551234 gives the URI
                    // tel:5551234.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + txtVisitorMobile.getText().toString()));
                    startActivity(intent);
                }
            }
        } else if (view.getId() == R.id.visitorLandLineLayout) {
            if (!txtVisitorLandLine.getText().toString().isEmpty()) {
                if (!isShareClick) {
                    isShareClick = false;

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + txtVisitorLandLine.getText().toString()));
                    startActivity(intent);
                }
            }
        } else if (view.getId() == R.id.hostMobileLayout) {
            if (!txtHostMobile.getText().toString().isEmpty()) {
                if (!isShareClick) {
                    isShareClick = false;

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + txtHostMobile.getText().toString()));
                    startActivity(intent);
                }
            }
        } else if (view.getId() == R.id.hostTelephoneLayout) {
            if (!txtHostLandLine.getText().toString().isEmpty()) {
                if (!isShareClick) {
                    isShareClick = false;

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + txtHostLandLine.getText().toString()));
                    startActivity(intent);
                }
            }
        } else if (view.getId() == R.id.hostEmailLayout) {
            if (!txtHostEmail.getText().toString().isEmpty()) {
                if (!isShareClick) {
                    isShareClick = false;

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("mailto:?subject=" + String.format(context.getResources().getString(R.string.subject), txtHostEmail.getText().toString()) + "&to=" + txtHostEmail.getText().toString()));
                    startActivity(intent);
                }
            }
        } else if (view.getId() == R.id.visitorEmailLayout) {
            if (!txtVisitorEmail.getText().toString().isEmpty()) {
                if (!isShareClick) {
                    isShareClick = false;

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("mailto:?subject=" + String.format(context.getResources().getString(R.string.subject), txtVisitorEmail.getText().toString()) + "&to=" + txtVisitorEmail.getText().toString()));
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void ErrorResponse(String errorResponse) {

    }

    @Override
    public void GetJsonResponse(String jsonResponse) {
        // A null reply is ignored. Otherwise the record is parsed and then rendered. Rendering
        // runs even if parsing stopped on a JSONException, and then shows whatever the record
        // holds at that point.
        if (jsonResponse != null) {
            JSONParser(jsonResponse);
            setDetailLayout();
        }
    }

    @Override
    public void GetJsonArrayResponse(JSONArray jsonArrayResponse) {

    }

    /**
     * Builds the request body from the signed-in user's company id (via Global.GetUser) and the
     * record id. A JSONException is only printed, so a partly filled object is still returned and
     * sent.
     */
    private JSONObject PostParameter() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(User.strCompanyID, Global.GetUser(context).getCompanyId());
            jsonObject.put(User.strID, objEmergencyList.getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    private void JSONParser(String strResponse) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strResponse);

            // Fields are copied only when the reply's error flag is false. When it is true,
            // nothing is changed and the record keeps its argument values.
            if (!jsonObject.getBoolean(User.strError)) {
                JSONObject jsonData = (JSONObject) jsonObject.get(User.strData);

                // getInt throws if the id is absent or not numeric; the catch below then skips
                // every later field, the toggle and the history.
                objEmergencyList.setId(jsonData.getInt(User.strID));

                // Each text field follows the same pattern: a JSON null becomes an empty string.
                // setDetailLayout relies on this, since it calls equals and isEmpty on these
                // values.
                if (!jsonData.opt(EmergencyList.strVisitorName).equals(strNull))
                    objEmergencyList.setVisitorName(jsonData.getString(EmergencyList.strVisitorName));
                else
                    objEmergencyList.setVisitorName("");

                if (!jsonData.opt(EmergencyList.strVisitorEmail).equals(strNull))
                    objEmergencyList.setVisitorEmail(jsonData.getString(EmergencyList.strVisitorEmail));
                else
                    objEmergencyList.setVisitorEmail("");

                if (!jsonData.opt(EmergencyList.strCompany).equals(strNull))
                    objEmergencyList.setCompany(jsonData.getString(EmergencyList.strCompany));
                else
                    objEmergencyList.setCompany("");

                // Only the source computer name is guarded by has. When the key is absent, the
                // record keeps whatever value it had before.
                if (jsonData.has(EmergencyList.strSourceComputerName)) {
                    if (!jsonData.opt(EmergencyList.strSourceComputerName).equals(strNull))
                        objEmergencyList.setSourcecomputername(jsonData.getString(EmergencyList.strSourceComputerName));
                    else
                        objEmergencyList.setSourcecomputername("");
                }

                if (!jsonData.opt(EmergencyList.strVisitorMobile).equals(strNull))
                    objEmergencyList.setVisitorMobile(jsonData.getString(EmergencyList.strVisitorMobile));
                else
                    objEmergencyList.setVisitorMobile("");

                if (!jsonData.opt(EmergencyList.strVisitorLandLine).equals(strNull))
                    objEmergencyList.setVisitorLandLine(jsonData.getString(EmergencyList.strVisitorLandLine));
                else
                    objEmergencyList.setVisitorLandLine("");

                if (!jsonData.opt(EmergencyList.strLocation).equals(strNull))
                    objEmergencyList.setLocation(jsonData.getString(EmergencyList.strLocation));
                else
                    objEmergencyList.setLocation("");

                if (!jsonData.opt(EmergencyList.strHostName).equals(strNull))
                    objEmergencyList.setHostName(jsonData.getString(EmergencyList.strHostName));
                else
                    objEmergencyList.setHostName("");

                if (!jsonData.opt(EmergencyList.strHostMobile).equals(strNull))
                    objEmergencyList.setHostMobile(jsonData.getString(EmergencyList.strHostMobile));
                else
                    objEmergencyList.setHostMobile("");

                if (!jsonData.opt(EmergencyList.strHostLandLine).equals(strNull))
                    objEmergencyList.setHostLandLine(jsonData.getString(EmergencyList.strHostLandLine));
                else
                    objEmergencyList.setHostLandLine("");

                if (!jsonData.opt(EmergencyList.strHostEmail).equals(strNull))
                    objEmergencyList.setHostEmail(jsonData.getString(EmergencyList.strHostEmail));
                else
                    objEmergencyList.setHostEmail("");

                // getJSONArray throws when the key is absent or not an array. The catch then skips
                // setting the toggle and the history list.
                JSONArray array = jsonData.getJSONArray(EmergencyList.strHistoryList);

                ArrayList<HistoryList> alHistoryList = new ArrayList<>();

                if (array != null && array.length() > 0) {
                    // Each entry becomes a HistoryList with its log text and timestamp, turning
                    // JSON nulls into empty strings like the fields above.
                    for (int i = 0; i < array.length(); i++) {
                        HistoryList objHistoryList = new HistoryList();

                        if (!array.getJSONObject(i).opt(HistoryList.strLogText).equals(strNull))
                            objHistoryList.setLogText(array.getJSONObject(i).getString(HistoryList.strLogText));
                        else
                            objHistoryList.setLogText("");

                        if (!array.getJSONObject(i).opt(HistoryList.strTimeStamp).equals(strNull))
                            objHistoryList.setTimeStamp(array.getJSONObject(i).getString(HistoryList.strTimeStamp));
                        else
                            objHistoryList.setTimeStamp("");
                        
                        // An entry is kept if either text is non-empty. An entry whose log text
                        // and timestamp are both null becomes two empty strings and is dropped.
                        if(!objHistoryList.getLogText().equals("") || !objHistoryList.getTimeStamp().equals(""))
                            alHistoryList.add(objHistoryList);
                    }
                }

                // The toggle shows the status from the arguments, because no status is read from
                // the reply.
                tbCheck.setChecked(objEmergencyList.isStatus());

                // The parsed history replaces any list the record carried from the arguments.
                objEmergencyList.setAlHistoryList(alHistoryList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one vertical row per history entry, with the timestamp above the log text, each
     * clipped to one line with a trailing ellipsis. Rows are appended to historyLayout without
     * clearing it, so each call adds a full set. The two arrays hold the new views only while they
     * are built.
     */
    private void SetHistoryLayout() {
        if (objEmergencyList.getAlHistoryList() != null && objEmergencyList.getAlHistoryList().size() > 0) {
            TextView[] tvDate = new TextView[objEmergencyList.getAlHistoryList().size()];
            TextView[] tvDetail = new TextView[objEmergencyList.getAlHistoryList().size()];

            for (int i = 0; i < objEmergencyList.getAlHistoryList().size(); i++) {
                HistoryList objHistoryList = objEmergencyList.getAlHistoryList().get(i);

                LinearLayout layout = new LinearLayout(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(params);
                // setPadding takes pixels, so each row gets 16 px above and below regardless of
                // screen density.
                layout.setPadding(0, 16, 0, 16);
                layout.setOrientation(LinearLayout.VERTICAL);

                tvDate[i] = new TextView(context);
                // setTextSize(float) uses sp units, so the timestamp is 14sp and the log text
                // below is 16sp.
                tvDate[i].setTextSize(14);
                tvDate[i].setMaxLines(1);
                tvDate[i].setSingleLine(true);
                tvDate[i].setText(objHistoryList.getTimeStamp());
                tvDate[i].setEllipsize(TextUtils.TruncateAt.END);

                tvDetail[i] = new TextView(context);
                tvDetail[i].setTextSize(16);
                tvDetail[i].setMaxLines(1);
                tvDetail[i].setSingleLine(true);
                tvDetail[i].setText(objHistoryList.getLogText());
                tvDetail[i].setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                tvDetail[i].setEllipsize(TextUtils.TruncateAt.END);

                layout.addView(tvDate[i]);
                layout.addView(tvDetail[i]);

                historyLayout.addView(layout);
            }
        }
    }

    /**
     * An empty visitor name marks a host-only record. In that case the title switches to host, the
     * host's name and contacts fill the visitor rows, and the separate host section is hidden.
     * Otherwise the visitor rows show the visitor and the host section shows the host. Each
     * contact row is shown only when its value is non-empty.
     */
    private void setDetailLayout() {
        if (objEmergencyList.getVisitorName().equals("")) {
            txtTitle.setText(context.getResources().getString(R.string.host));
            txtVisitorName.setText(objEmergencyList.getHostName());

            if (objEmergencyList.getHostMobile().isEmpty()) {
                visitorMobileLayout.setVisibility(View.GONE);
            } else {
                visitorMobileLayout.setVisibility(View.VISIBLE);
                txtVisitorMobile.setText(objEmergencyList.getHostMobile());
            }

            if (objEmergencyList.getHostLandLine().isEmpty()) {
                visitorLandLineLayout.setVisibility(View.GONE);
            } else {
                visitorLandLineLayout.setVisibility(View.VISIBLE);
                txtVisitorLandLine.setText(objEmergencyList.getHostLandLine());
            }

            if (objEmergencyList.getHostEmail().isEmpty()) {
                visitorEmailLayout.setVisibility(View.GONE);
            } else {
                visitorEmailLayout.setVisibility(View.VISIBLE);
                txtVisitorEmail.setText(objEmergencyList.getHostEmail());
            }

            // The host section and the responsive-host block are hidden because the host's details
            // are already shown in the top rows.
            hostView.setVisibility(View.GONE);
            lResponsiveHost.setVisibility(View.GONE);
        } else {
            txtTitle.setText(context.getResources().getString(R.string.visitor));
            txtVisitorName.setText(objEmergencyList.getVisitorName());

            if (objEmergencyList.getVisitorMobile().isEmpty()) {
                visitorMobileLayout.setVisibility(View.GONE);
            } else {
                visitorMobileLayout.setVisibility(View.VISIBLE);
                txtVisitorMobile.setText(objEmergencyList.getVisitorMobile());
            }

            if (objEmergencyList.getVisitorEmail().isEmpty()) {
                visitorEmailLayout.setVisibility(View.GONE);
            } else {
                visitorEmailLayout.setVisibility(View.VISIBLE);
                txtVisitorEmail.setText(objEmergencyList.getVisitorEmail());
            }

            if (objEmergencyList.getVisitorLandLine().isEmpty()) {
                visitorLandLineLayout.setVisibility(View.GONE);
            } else {
                visitorLandLineLayout.setVisibility(View.VISIBLE);
                txtVisitorLandLine.setText(objEmergencyList.getVisitorLandLine());
            }

            if (objEmergencyList.getHostLandLine().isEmpty()) {
                hostTelephoneLayout.setVisibility(View.GONE);
            } else {
                hostTelephoneLayout.setVisibility(View.VISIBLE);
                txtHostLandLine.setText(objEmergencyList.getHostLandLine());
            }

            // The responsive-host block is shown for every visitor record, even when all of the
            // host rows below end up hidden.
            lResponsiveHost.setVisibility(View.VISIBLE);

            if (objEmergencyList.getHostEmail().isEmpty()) {
                hostEmailLayout.setVisibility(View.GONE);
            } else {
                hostEmailLayout.setVisibility(View.VISIBLE);
                txtHostEmail.setText(objEmergencyList.getHostEmail());
            }

            if (objEmergencyList.getHostMobile().isEmpty()) {
                hostMobileLayout.setVisibility(View.GONE);
            } else {
                hostMobileLayout.setVisibility(View.VISIBLE);
                txtHostMobile.setText(objEmergencyList.getHostMobile());
            }

            // The host name row follows the host name, so a host with just a landline or email is still named.
            if (objEmergencyList.getHostName().isEmpty()) {
                hostView.setVisibility(View.GONE);
                txtHostName.setVisibility(View.GONE);
            } else {
                hostView.setVisibility(View.VISIBLE);
                txtHostName.setVisibility(View.VISIBLE);
                txtHostName.setText(objEmergencyList.getHostName());
            }
        }

        // Location, company and status are set the same way for both host-only and visitor
        // records.
        if (objEmergencyList.getLocation().isEmpty()) {
            txtLocation.setVisibility(View.GONE);
        } else {
            txtLocation.setVisibility(View.VISIBLE);
            txtLocation.setText(objEmergencyList.getLocation());
        }

        if (objEmergencyList.getCompany().isEmpty()) {
            txtCompany.setVisibility(View.GONE);
        } else {
            txtCompany.setVisibility(View.VISIBLE);
            txtCompany.setText(objEmergencyList.getCompany());
        }

        // The status reflects the argument record, since JSONParser never sets it; the toggle in
        // JSONParser uses the same value.
        if (objEmergencyList.isStatus()) {
            txtStatus.setText(context.getResources().getText(R.string.checked));
        } else {
            txtStatus.setText(context.getResources().getText(R.string.notChecked));
        }

        // History is added last. Because SetHistoryLayout appends, each run of this method adds
        // another set of rows.
        SetHistoryLayout();
    }

    /**
     * Places a call directly with ACTION_CALL only when CALL_PHONE is granted; otherwise it shows
     * a toast and starts nothing. The contact rows in onClick use ACTION_DIAL instead.
     */
    private void PhoneCall(String strMobNumber) {
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + strMobNumber));
            startActivity(callIntent);
        } else {
            Global.ToastMessage("You don't assign permission.", context);
        }
    }
}
