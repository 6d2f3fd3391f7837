/*
 * Lets a user find a signed-in visitor by typing and sign them out. Each resume posts a request
 * for the visitor list, and a second request signs out the row picked from the suggestions. Both
 * go through WebService with this fragment as listener, and the shared isServiceType field records
 * which request was sent last so that GetJsonResponse can route the reply. The nested adapter
 * filters the fetched rows by visitor name, company or location and formats each suggestion.
 * Sign-out needs a pick first, which sets objEmergencyList and strPickedName and enables the
 * button.
 */
package com.velrevik.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velrevik.common.Global;
import com.velrevik.common.WebService;
import com.velrevik.modal.EmergencyList;
import com.velrevik.modal.User;
import com.velrevik.visitlog.HomeActivity;
import com.velrevik.visitlog.R;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignOutVisitorFragment extends Fragment implements WebService.ServiceResponseListener, android.view.View.OnClickListener {

    AutoCompleteTextView actVisitorName;
    Button btnSignOutVisitor;
    Context context;
    AutoCompleteAdapter visitorListAdapter;
    /**
     * 0 before any request, 1 for the visitor-list request, 2 for sign-out. It must be set before
     * PostParameter builds the body, and each reply is read according to its latest value.
     */
    short isServiceType = 0;
    /**
     * With org.json, opt returns JSONObject.NULL for a JSON null, and that object equals null.
     * Comparing against this field with Objects.equals therefore catches JSON nulls, and missing
     * keys, for which opt returns null.
     */
    String strNull = null;
    /**
     * Holds the fetched rows. The adapter keeps a reference to this same list as its filter
     * source, so JsonParser refills it in place instead of replacing it.
     */
    ArrayList<EmergencyList> alEmergencyList;
    EmergencyList objEmergencyList;
    /**
     * The field's text when objEmergencyList was picked; sign-out is sent only while it still shows.
     */
    String strPickedName;
    boolean isShareClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sign_out_visitor, container, false);

        actVisitorName = rootView.findViewById(R.id.actVisitorName);
        btnSignOutVisitor = rootView.findViewById(R.id.btnSignOutVisitor);
        // Disabled until a suggestion is picked, since sign-out sends the id of objEmergencyList.
        btnSignOutVisitor.setEnabled(false);
        context = getActivity();
        alEmergencyList = new ArrayList<>();
        // Suggestions start after two typed characters.
        actVisitorName.setThreshold(2);
        visitorListAdapter = new AutoCompleteAdapter(context, R.layout.row_autocomplete_textview, alEmergencyList);
        actVisitorName.setAdapter(visitorListAdapter);
        btnSignOutVisitor.setOnClickListener(this);

        actVisitorName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter's items are the filtered suggestions, so position indexes those, not
                // alEmergencyList.
                objEmergencyList = (EmergencyList) parent.getAdapter().getItem(position);

                // AutoCompleteTextView has already written convertResultToString's text by the
                // time this runs. Replacing it with the row's title makes the field and
                // strPickedName match what the row showed, e.g. "Ann, Acme" rather than "Ann,
                // Acme, ".
                TextView tvname = (TextView) ((LinearLayout) view).getChildAt(0);
                actVisitorName.setText(tvname.getText().toString());
                strPickedName = tvname.getText().toString();
                // Moves the cursor to the end of the text.
                actVisitorName.setSelection(tvname.getText().length());
                btnSignOutVisitor.setEnabled(true);
            }
        });

        actVisitorName.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Done only hides the keyboard; returning true consumes the action so the default
            // handling is skipped.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                handled = true;
                Global.HideKeyboard(context, v);
            }
            return handled;
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        isShareClick = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isShareClick = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists from API 21, hence the version check.
            HomeActivity.appBarLayout.setElevation(8);
        }

        // The flag passed to SetAppbar depends only on whether Global.activityName is empty.
        if (Global.activityName.equals(""))
            HomeActivity.SetAppbar(context, getResources().getString(R.string.signOutVisitor), true);
        else
            HomeActivity.SetAppbar(context, getResources().getString(R.string.signOutVisitor), false);

        // The list is fetched on every resume. JsonParser replaces the rows of alEmergencyList.
        if (Global.IsInternetAvailable(context)) {
            isServiceType = 1;
            WebService.PostJsonStringServiceData(context, WebService.mainUrl + WebService.GetEmergencyList,
                    SignOutVisitorFragment.this, PostParameter());
        } else {
            Global.ToastMessage(getResources().getString(R.string.internetMsg), context);
        }
    }

    @Override
    public void GetJsonResponse(String result) {
        // A null result is ignored for both request types.
        if (result != null && isServiceType == 1) {
            JsonParser(result);
        } else if (result != null && isServiceType == 2) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);

                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    // Leaves the screen before the server's message is read. If the reply has no
                    // message, the JSONException is caught after the back press has already
                    // happened.
                    activity.onBackPressed();
                }

                Toast.makeText(context, jsonObject.getString(User.strMessage), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void GetJsonArrayResponse(JSONArray result) {

    }

    @Override
    public void ErrorResponse(String error) {

    }

    @Override
    public void onClick(View v) {
        Global.HideKeyboard(context, v);
        if (v.getId() == R.id.btnSignOutVisitor) {
            // The id sent comes from objEmergencyList, not from the text, so the field must still
            // show the picked visitor.
            if (actVisitorName.getText() != null && !actVisitorName.getText().toString().equals("")
                    && actVisitorName.getText().toString().equals(strPickedName)) {
                // Reached only when the text equals strPickedName. That field is null until a
                // pick, and equals(null) is false, so nothing is sent before a suggestion was
                // chosen; editing the text after a pick also blocks the request.
                if (Global.IsInternetAvailable(context)) {
                    // Set before PostParameter runs, so the body carries the picked id.
                    isServiceType = 2;
                    WebService.PostJsonStringServiceData(context, WebService.mainUrl + WebService.SignOutVisitor,
                            SignOutVisitorFragment.this, PostParameter());
                } else {
                    Global.ToastMessage(getResources().getString(R.string.internetMsg), context);
                }
            }
        }
    }

    private JSONObject PostParameter() {
        JSONObject obj = new JSONObject();
        try {

            // The list request sends company, location and user identifiers, while sign-out sends
            // only the picked row's id; with type 0 an empty object is returned.
            if (isServiceType == 1) {
                obj.put(User.strCompanyID, Global.GetUser(context).getCompanyId());
                obj.put(User.strLocationId, 0);
                obj.put("UserUniqueID", Global.GetUser(context).getStrUniqueGUID());
            } else if (isServiceType == 2) {
                // objEmergencyList is non-null here, because onClick sends only after a pick.
                obj.put(EmergencyList.strID, objEmergencyList.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private void JsonParser(String result) {
        try {
            JSONObject jobj = new JSONObject(result);
            // When the error flag is set, the current rows are kept as they were.
            if (!jobj.getBoolean(User.strError)) {
                // The list is cleared before parsing. A row missing ID or Status is rejected by
                // getInt or getBoolean, which ends the loop with only the rows before it kept.
                alEmergencyList.clear();

                JSONArray jArray = jobj.getJSONArray(User.strData);
                if (jArray != null && jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        EmergencyList objEmergencyList = new EmergencyList();

                        objEmergencyList.setId(jArray.getJSONObject(i).getInt(EmergencyList.strID));

                        // Absent or null text fields become empty strings, so performFiltering can
                        // lowercase visitor name, company and location without a null check.
                        if (!Objects.equals(jArray.getJSONObject(i).opt(EmergencyList.strVisitorName), strNull))
                            objEmergencyList.setVisitorName(jArray.getJSONObject(i).getString(EmergencyList.strVisitorName));
                        else
                            objEmergencyList.setVisitorName("");

                        if (!Objects.equals(jArray.getJSONObject(i).opt(EmergencyList.strHostName), strNull))
                            objEmergencyList.setHostName(jArray.getJSONObject(i).getString(EmergencyList.strHostName));
                        else
                            objEmergencyList.setHostName("");

                        if (!Objects.equals(jArray.getJSONObject(i).opt(EmergencyList.strCompany), strNull))
                            objEmergencyList.setCompany(jArray.getJSONObject(i).getString(EmergencyList.strCompany));
                        else
                            objEmergencyList.setCompany("");

                        if (!Objects.equals(jArray.getJSONObject(i).opt(EmergencyList.strSourceComputerName), strNull))
                            objEmergencyList.setSourcecomputername(jArray.getJSONObject(i).getString(EmergencyList.strSourceComputerName));
                        else
                            objEmergencyList.setSourcecomputername("");

                        if (!Objects.equals(jArray.getJSONObject(i).opt(EmergencyList.strLocation), strNull))
                            objEmergencyList.setLocation(jArray.getJSONObject(i).getString(EmergencyList.strLocation));
                        else
                            objEmergencyList.setLocation("");

                        objEmergencyList.setStatus(jArray.getJSONObject(i).getBoolean(EmergencyList.strStatus));

                        alEmergencyList.add(objEmergencyList);
                    }
                }
                // The adapter shows only filtered results; the new rows are searched on the next
                // filtering pass, which reads this same list.
                visitorListAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Extends ArrayAdapter without passing it a list, so its own items start empty and hold only
     * the current suggestions. lstFilterList is the full source, and clear and addAll in
     * publishResults touch only the adapter's items, never alEmergencyList.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<EmergencyList> {
        private ArrayList<EmergencyList> lstFilterList;
        Context context;
        int resource;
        private Filter nameFilter;
        LayoutInflater inflater;
        /**
         * Scratch strings shared by getView and convertResultToString; each call overwrites them
         * before use.
         */
        String strName, strVisitorName, strHostName, strCmp, strLocation;

        AutoCompleteAdapter(Context context, int resource, ArrayList<EmergencyList> lstFilterList) {
            super(context, resource);
            this.context = context;
            this.resource = resource;
            this.lstFilterList = lstFilterList;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated without a parent when no recycled view is given.
                view = inflater.inflate(resource, null);
            }

            final EmergencyList item = getItem(position);

            TextView txttitle = view.findViewById(R.id.txtTitle);

            if (item != null) {

                // Each non-blank part gets a trailing ", ". The name is the visitor's, or the
                // host's when the visitor name is blank.
                strVisitorName = (item.getVisitorName() != null && !item.getVisitorName().equals("")) ?
                        item.getVisitorName() + ", " :
                        "";
                strHostName = (item.getHostName() != null && !item.getHostName().equals("")) ?
                        item.getHostName() + ", " :
                        "";
                strCmp = (item.getCompany() != null && !item.getCompany().equals("")) ?
                        item.getCompany() + ", " :
                        "";
                strLocation = (item.getLocation() != null && !item.getLocation().equals("")) ?
                        item.getLocation() + ", " :
                        "";
                // E.g. visitor blank, host "Bo", company "Acme" and location blank give "Bo, Acme,
                // ", which the next line trims to "Bo, Acme".
                strName = strVisitorName.equals("") ? strHostName : strVisitorName;

                // Drops the trailing ", "
                txttitle.setText((strName + strCmp + strLocation).substring(0, (strName + strCmp + strLocation).length() - 2));

            }
            // The row's tag is its EmergencyList.
            view.setTag(item);
            return view;
        }

        @Override
        public Filter getFilter() {
            // The filter is created once and reused.
            if (nameFilter == null) {
                nameFilter = new Filter() {
                    @Override
                    public String convertResultToString(Object resultValue) {
                        // Joins the parts with ", " even when they are blank, so a row with no
                        // company reads "Ann, , Hall"; onItemClick then replaces this text with
                        // the row title.
                        EmergencyList in = (EmergencyList) resultValue;

                        strVisitorName = (in.getVisitorName() != null && !in.getVisitorName().equals("")) ?
                                in.getVisitorName() :
                                "";
                        strHostName = (in.getHostName() != null && !in.getHostName().equals("")) ?
                                in.getHostName() :
                                "";
                        strCmp = (in.getCompany() != null && !in.getCompany().equals("")) ?
                                in.getCompany() :
                                "";
                        strLocation = (in.getLocation() != null && !in.getLocation().equals("")) ?
                                in.getLocation() :
                                "";

                        strName = strVisitorName.equals("") ? strHostName : strVisitorName;

                        return strName + ", " +
                                strCmp + ", " +
                                strLocation;
                    }

                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        // Case-insensitive substring test on visitor name, then company, then
                        // location. The else-if chain adds each row at most once, and host name is
                        // not searched; for "ac", a row with company "Acme" matches.
                        if (constraint != null) {
                            ArrayList<EmergencyList> suggestions = new ArrayList<>();
                            for (EmergencyList temp : lstFilterList) {
                                if (temp.getVisitorName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    suggestions.add(temp);
                                } else if (temp.getCompany().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    suggestions.add(temp);
                                } else if (temp.getLocation().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    suggestions.add(temp);
                                }
                            }

                            FilterResults filterResults = new FilterResults();
                            filterResults.values = suggestions;
                            filterResults.count = suggestions.size();
                            return filterResults;

                        } else {
                            // A null constraint yields empty results, so publishResults clears the
                            // suggestions.
                            return new FilterResults();
                        }
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {

                        // Replaces the adapter's items with the suggestions; with no matches the
                        // list is left empty.
                        clear();
                        if (results != null && results.count > 0) {
                            // we have filtered results
                            addAll((ArrayList<EmergencyList>) results.values);
                        }
                        notifyDataSetChanged();
                    }
                };
            }
            return nameFilter;
        }
    }
}
