/*
 * Shows a list of emergency entries fetched from a web service, and lets the user search it by
 * name, change an entry's status on the server, pull to reload, and open an entry's detail screen.
 * A fetch is sent from onResume and from pull-to-refresh, and the reply arrives in
 * GetJsonResponse, which uses isService to tell a list reply (1) from a status-update reply (2).
 * JsonParser fills alEmergencyList, copies it into lstFilterList and builds a new adapter that
 * shares alEmergencyList, so filtering rewrites the fragment's own list from that copy. Refresh,
 * toggles and row taps act only when this fragment's class name is the top back-stack entry, no
 * refresh is in flight and MainActivity.progressLayout is hidden.
 */
package com.velrevik.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velrevik.common.Global;
import com.velrevik.common.WebService;
import com.velrevik.common.WrapContentLinearLayoutManager;
import com.velrevik.modal.EmergencyList;
import com.velrevik.modal.User;
import com.velrevik.visitlog.MainActivity;
import com.velrevik.visitlog.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyListFragment extends Fragment implements WebService.ServiceResponseListener, SearchView.OnQueryTextListener {

    public RecyclerView rvEmergencyList;
    SwipeRefreshLayout sflEmergency;
    /**
     * Null until the first list reply has been parsed; each parsed list reply replaces it, so the
     * search handlers check for null first.
     */
    EmergencyListAdapter emergencyListAdapter;
    public SearchView svEmergencyList;
    FloatingActionButton fabHome;
    /**
     * Full copy of the rows from the last parsed list reply. filter rebuilds the shown list from
     * it, and it is refilled only by JsonParser.
     */
    ArrayList<EmergencyList> lstFilterList;
    public TextView txtPersonName;

    Context context;
    /**
     * The adapter is given this same list instance, so after a search it holds only the matching
     * rows. Row positions from the adapter index into it.
     */
    ArrayList<EmergencyList> alEmergencyList;
    /**
     * 1 while a list fetch is pending and 2 after a status toggle, so GetJsonResponse knows how to
     * read the reply. Only the last request sent decides this.
     */
    short isService;
    /**
     * isRefresh is set while a pull-to-refresh is in flight and is cleared by any reply or error.
     * Until then, toggles, row taps and scroll callbacks are ignored.
     */
    boolean isChecked = false,isRefresh = false;
    /**
     * Compared against the result of opt() with Objects.equals. A missing key gives null and
     * JSONObject.NULL equals null, so a missing or JSON null field is read as "".
     */
    String strNull = null;
    /**
     * Adapter position of the last toggled row. GetJsonResponse updates the row at this index when
     * the status change succeeds.
     */
    int position;

    public EmergencyListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_emergency_list, container, false);

        context = getActivity();

        svEmergencyList = view.findViewById(R.id.svEmergencyList);
        fabHome = view.findViewById(R.id.fabHome);

        // The home button shows only when Global.activityName is empty.
        if (Global.activityName.equals("")) {
            fabHome.setVisibility(View.VISIBLE);
        } else {
            fabHome.setVisibility(View.GONE);
        }

        sflEmergency = view.findViewById(R.id.sflEmergency);
        sflEmergency.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));

        txtPersonName = view.findViewById(R.id.txtPersonName);

        // The header shows MainActivity.strDefaultLocation, which is read once when the view is
        // created.
        txtPersonName.setText(MainActivity.strDefaultLocation);

        alEmergencyList = new ArrayList<>();
        lstFilterList = new ArrayList<>();

        rvEmergencyList = view.findViewById(R.id.rvEmergencyList);

        svEmergencyList.setOnQueryTextListener(this);

        // Setting an empty query fires onQueryTextChange with "", which makes filter restore the
        // full list from lstFilterList.
        svEmergencyList.findViewById(R.id.search_close_btn).setOnClickListener(v -> {
            svEmergencyList.clearFocus();
            svEmergencyList.setQuery("", true);
        });

        sflEmergency.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Any exception in this block, such as a null progressLayout after the home
                    // button has run, is swallowed. The spinner is then stopped below because
                    // isRefresh is still false.
                    Global.HideKeyboard(context, sflEmergency);

                if (MainActivity.progressLayout.getVisibility() == View.GONE) {
                        // Reads the top entry at index count − 1 of the back stack and refreshes
                        // only when its name is this fragment's class name. No new pull is allowed
                        // while isRefresh is set.
                        if (!isRefresh && getFragmentManager() != null && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName() != null && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals(EmergencyListFragment.class.getName())) {

                            if (Global.IsInternetAvailable(context)) {

                                isRefresh = true;

                                // Both lists are emptied before the request goes out, so a failed
                                // fetch leaves the list empty. Since lstFilterList is cleared too,
                                // a search during the fetch finds nothing.
                                alEmergencyList.clear();
                                lstFilterList.clear();
                                isService = 1;

                                rvEmergencyList.setVisibility(View.GONE);
                                rvEmergencyList.removeAllViews();

                                // Blocks every touch on the window until GetJsonResponse or
                                // ErrorResponse clears the flag, so nothing can be tapped while
                                // the list is reloading.
                                Objects.requireNonNull(getActivity()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                WebService.PostJsonStringServiceData(context, WebService.mainUrl + WebService.GetEmergencyList, EmergencyListFragment.this, PostParameter());
                            } else
                                Global.ToastMessage(getResources().getString(R.string.internetMsg), context);
                        }
                    }
                } catch (Exception e) {
                }
                // A pull that sent no request stops its spinner here; a sent one is stopped by its
                // reply.
                if (!isRefresh) {
                    sflEmergency.setRefreshing(false);
                }
            }
        });

        // Scroll events are passed to the base listener only while no refresh is in flight and
        // this fragment is on top.
        rvEmergencyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (!isRefresh && getFragmentManager() != null && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName() != null && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals(EmergencyListFragment.class.getName())) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!isRefresh && getFragmentManager() != null && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName() != null && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals(EmergencyListFragment.class.getName())) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            }
        });

        fabHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulls the shared progressLayout after finishing the activity. Later handlers
                // that read it throw, catch the exception and do nothing.
                Objects.requireNonNull(getActivity()).finish();
                MainActivity.progressLayout = null;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the keyboard before the back-stack check, so it happens on every resume.
        Global.HideKeyboard(context, svEmergencyList);

        // Runs on every resume while this fragment is on top, such as the return from another
        // activity, so the list is refetched each time. The detail screen is added on top and
        // leaves this fragment resumed.
        if (Objects.requireNonNull(getActivity()).getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null && getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(EmergencyListFragment.class.getName())) {
            MainActivity.SetAppbar(context, getResources().getString(R.string.emergencyList), false, 0);

            // Clears the old rows and tells any existing adapter before the fetch, so stale rows
            // are not shown while the request runs. Unlike a pull, this path neither sets
            // isRefresh nor blocks touches.
            alEmergencyList.clear();
            lstFilterList.clear();
            if (emergencyListAdapter != null) {
                emergencyListAdapter.notifyDataSetChanged();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation is set to 0 only on API 21 and above, because setElevation does not
                // exist on older versions.
                MainActivity.appBarLayout.setElevation(0);
            }

            if (Global.IsInternetAvailable(context)) {
                isService = 1;

                // PostParameter builds a new object on each call, so the logged object and the one
                // sent are separate but hold the same values.
                Log.e("TAG", "--->> onResume: "+ PostParameter());

                WebService.PostJsonStringServiceData(context, WebService.mainUrl + WebService.GetEmergencyList, this, PostParameter());
            } else {
                Global.ToastMessage(getResources().getString(R.string.internetMsg), context);
            }
        }
    }

    /**
     * Any reply, null included, ends a refresh: it stops the spinner, clears the touch block and
     * shows the list again.
     */
    @Override
    public void GetJsonResponse(String strServiceResponse) {

        Log.e("TAG", "--->> GetJsonResponse: "+ strServiceResponse);
        if (strServiceResponse != null) {
            // A status-update reply (isService 2) only flips one row. A list reply is handed to
            // JsonParser, which rebuilds everything.
            if (isService == 1) {
                JsonParser(strServiceResponse);
            } else {
                try {
                    JSONObject object = new JSONObject(strServiceResponse);

                    if (!object.getBoolean(User.strError)) {
                        // Writes the status that the toggle expected, held in isChecked, into the
                        // row at the saved position. lstFilterList holds the same objects, so the
                        // filtered copy changes too.
                        alEmergencyList.get(position).setStatus(isChecked);
                        emergencyListAdapter.notifyItemChanged(position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        isRefresh = false;
        sflEmergency.setRefreshing(false);
        // The activity may be gone by the time the reply arrives, so the touch block is cleared
        // only while the fragment is still attached.
        if (getActivity() != null) {
            Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        rvEmergencyList.setVisibility(View.VISIBLE);
    }

    @Override
    public void GetJsonArrayResponse(JSONArray jsonArray) {
    }

    /**
     * Ends a refresh and undoes its UI state.
     */
    @Override
    public void ErrorResponse(String strErrorResponse) {
        isRefresh = false;
        sflEmergency.setRefreshing(false);
        Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        rvEmergencyList.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (emergencyListAdapter != null) {
            emergencyListAdapter.filter(query);
        }
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (emergencyListAdapter != null) {
            emergencyListAdapter.filter(newText);
        }
        return false;
    }

    private JSONObject PostParameter() {
        JSONObject object = new JSONObject();

        try {
            // The company id and user GUID come from Global.GetUser, and the location id from
            // MainActivity.locationId. A JSONException part-way leaves the keys added so far and
            // still returns the object.
            object.put(User.strCompanyID, Global.GetUser(context).getCompanyId());
            object.put(User.strLocationId, MainActivity.locationId);
            object.put("UserUniqueID", Global.GetUser(context).getStrUniqueGUID());

            // sourcecomputername is sent only when a sub-location name is set and not empty.
            // Otherwise the key is left out.
            if (MainActivity.subLocationName != null && !MainActivity.subLocationName.isEmpty()) {
                object.put("sourcecomputername", MainActivity.subLocationName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private void JsonParser(String strResponse) {
        try {
            JSONObject object = new JSONObject(strResponse);

            // Any error flag other than false shows the server message and adds nothing.
            // getBoolean also accepts the strings "true" and "false".
            if (!object.getBoolean(User.strError)) {
                JSONArray jsonData = object.getJSONArray(User.strData);
                if (jsonData != null) {

                    if (jsonData.length() > 0) {
                        for (int i = 0; i < jsonData.length(); i++) {
                            EmergencyList objEmergencyList = new EmergencyList();

                            // getInt and, further down, getBoolean throw when the key is missing
                            // or has the wrong type. The parse then stops with the earlier rows
                            // already added, and no adapter is built.
                            objEmergencyList.setId(jsonData.getJSONObject(i).getInt(EmergencyList.strID));

                            // opt returns null for a missing key and JSONObject.NULL for a JSON
                            // null, and both equal strNull. For example, a missing or null
                            // VisitorName becomes "", while any other value is read as a string.
                            if (!Objects.equals(jsonData.getJSONObject(i).opt(EmergencyList.strVisitorName), strNull)) {
                                objEmergencyList.setVisitorName(jsonData.getJSONObject(i).getString(EmergencyList.strVisitorName));
                            } else {
                                objEmergencyList.setVisitorName("");
                            }

                            if (!Objects.equals(jsonData.getJSONObject(i).opt(EmergencyList.strHostName), strNull)) {
                                objEmergencyList.setHostName(jsonData.getJSONObject(i).getString(EmergencyList.strHostName));
                            } else {
                                objEmergencyList.setHostName("");
                            }

                            if (!Objects.equals(jsonData.getJSONObject(i).opt(EmergencyList.strCompany), strNull)) {
                                objEmergencyList.setCompany(jsonData.getJSONObject(i).getString(EmergencyList.strCompany));
                            } else {
                                objEmergencyList.setCompany("");
                            }

                            if (!Objects.equals(jsonData.getJSONObject(i).opt(EmergencyList.strSourceComputerName), strNull)) {
                                objEmergencyList.setSourcecomputername(jsonData.getJSONObject(i).getString(EmergencyList.strSourceComputerName));
                            } else {
                                objEmergencyList.setSourcecomputername("");
                            }

                            if (!Objects.equals(jsonData.getJSONObject(i).opt(EmergencyList.strLocation), strNull)) {
                                objEmergencyList.setLocation(jsonData.getJSONObject(i).getString(EmergencyList.strLocation));
                            } else {
                                objEmergencyList.setLocation("");
                            }

                            objEmergencyList.setStatus(jsonData.getJSONObject(i).getBoolean(EmergencyList.strStatus));

                            alEmergencyList.add(objEmergencyList);
                        }
                    } else {
                        // An empty data array shows the server message but still goes on to build
                        // an empty adapter below.
                        Global.ToastMessage(object.getString(User.strMessage), context);
                    }
                    // Drops cached row views tied to the old adapter before the new one is
                    // attached.
                    rvEmergencyList.getRecycledViewPool().clear();

                    SetRecyclerView();

                    // The copy is taken after the adapter is built, so a list reply that arrives
                    // while a query is typed is filtered against the new rows.
                    if (alEmergencyList.size() > 0) {
                        lstFilterList.addAll(alEmergencyList);
                    }

                    // Applies the current search text again, so the rows shown after a reload
                    // still match it.
                    if (!svEmergencyList.getQuery().toString().equals("")) {
                        emergencyListAdapter.filter(svEmergencyList.getQuery().toString());
                    }
                } else {
                    Global.ToastMessage(object.getString(User.strMessage), context);
                }
            } else {
                Global.ToastMessage(object.getString(User.strMessage), context);
            }
            // Not reached on JSONException; GetJsonResponse then clears isRefresh.
            isRefresh = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void SetRecyclerView() {
        // The adapter keeps a reference to the fragment's alEmergencyList rather than a copy,
        // which is why filter changes the fragment's list. A new layout manager is attached each
        // time.
        emergencyListAdapter = new EmergencyListAdapter(context, alEmergencyList);
        rvEmergencyList.setAdapter(emergencyListAdapter);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        rvEmergencyList.setLayoutManager(layoutManager);
    }


    public class EmergencyListAdapter extends RecyclerView.Adapter<EmergencyListAdapter.EmergencyListViewHolder> {

        Context context;
        ArrayList<EmergencyList> alEmergencyList;
        private LayoutInflater inflater;

        EmergencyListAdapter(Context ctx, ArrayList<EmergencyList> alEmergencyList) {

            context = ctx;
            this.alEmergencyList = alEmergencyList;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public EmergencyListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.row_emergency_list, parent, false);
            return new EmergencyListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EmergencyListViewHolder holder, int position) {

            EmergencyList eObj = alEmergencyList.get(position);

            // When there is no visitor name, the host name is shown in the name field instead.
            if (eObj.getVisitorName().isEmpty()) {
                holder.txtVisitorName.setText(eObj.getHostName());
            } else {
                holder.txtVisitorName.setText(eObj.getVisitorName());
            }
            // The location line shows the source computer name, not the location field.
            holder.txtLocation.setText(eObj.getSourcecomputername());
            holder.txtCompany.setText(eObj.getCompany());
            // Shows the stored status. Taps only change it after the server confirms.
            holder.tbCheck.setChecked(eObj.isStatus());
        }

        @Override
        public int getItemCount() {
            return alEmergencyList.size();
        }

        /**
         * Uses only the last word of the trimmed, lower-cased query. For example, "  Ann Lee "
         * becomes "lee", and a visitor named "Kathleen Brown" matches because the word "kathleen"
         * contains "lee". Exceptions are swallowed, so the shown list may then be left empty.
         */
        void filter(String strChar) {
            try {
                String charText = strChar.trim().toLowerCase(Locale.getDefault());
                String[] arrName = charText.split(" ");

                if (arrName.length > 1) {

                    charText = charText.substring(charText.lastIndexOf(" ") + 1, charText.length());
                }

                // This clears the list the fragment shares, so the fragment's alEmergencyList then
                // holds only the matches.
                alEmergencyList.clear();

                // An empty or all-space query restores every row from lstFilterList.
                if (charText.length() == 0) {
                    alEmergencyList.addAll(lstFilterList);
                } else {
                    if (lstFilterList.size() > 0) {

                        for (EmergencyList eObj : lstFilterList) {

                            // Matches on the visitor name, or on the host name when there is none,
                            // which is the same field that onBindViewHolder shows.
                            if (!eObj.getVisitorName().isEmpty()) {
                                String[] arrName1 = eObj.getVisitorName().split(" ");

                                // In a name of several words, each word is tested on its own, so a
                                // query can never match across a space. The row is added at most
                                // once because the loop breaks on the first match.
                                if (arrName1.length > 1) {

                                    for (String string : arrName1) {

                                        if (string.toLowerCase().contains(charText)) {
                                            alEmergencyList.add(eObj);
                                            break;
                                        }
                                    }
                                } else {
                                    if (eObj.getVisitorName().toLowerCase().contains(charText)) {
                                        alEmergencyList.add(eObj);
                                    }
                                }
                            } else {
                                String[] arrName1 = eObj.getHostName().split(" ");

                                if (arrName1.length > 1) {

                                    for (String string : arrName1) {

                                        if (string.toLowerCase().contains(charText)) {
                                            alEmergencyList.add(eObj);
                                            break;
                                        }
                                    }
                                } else {
                                    if (eObj.getHostName().toLowerCase().contains(charText)) {
                                        alEmergencyList.add(eObj);
                                    }
                                }
                            }

                        }
                    }
                }
                // Cached row views are dropped and the whole list is redrawn, since its size and
                // order may have changed.
                rvEmergencyList.getRecycledViewPool().clear();
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        class EmergencyListViewHolder extends RecyclerView.ViewHolder {

            LinearLayout textLayout;
            TextView txtVisitorName, txtCompany, txtLocation;
            ToggleButton tbCheck;

            EmergencyListViewHolder(View v) {
                super(v);

                textLayout = v.findViewById(R.id.textLayout);
                txtVisitorName = v.findViewById(R.id.txtVisitorName);
                txtCompany = v.findViewById(R.id.txtCompany);
                txtLocation = v.findViewById(R.id.txtLocation);
                tbCheck = v.findViewById(R.id.tbCheck);

                // Sends the inverse of the row's current status (1 when unchecked, 0 when
                // checked). The tap's own flip is undone at once, so the shown status changes only
                // when the server reports success and the row is bound again.
                tbCheck.setOnClickListener(view -> {
                    tbCheck.toggle();
                    try {

                        if (MainActivity.progressLayout.getVisibility() == View.GONE) {
                            if (!isRefresh && getFragmentManager() != null && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName() != null && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals(EmergencyListFragment.class.getName())) {
                                // The position is saved for GetJsonResponse, which reads it when
                                // the reply arrives. A later toggle before the reply overwrites
                                // it.
                                position = getAdapterPosition();
                                if (Global.IsInternetAvailable(context)) {

                                    // Marks the pending reply as a status update, so
                                    // GetJsonResponse changes this row instead of parsing a list.
                                    isService = 2;

                                    JSONObject object = new JSONObject();

                                    try {
                                        object.put(User.strID, alEmergencyList.get(getAdapterPosition()).getId());
                                        object.put(User.strCompanyID, Global.GetUser(context).getCompanyId());
                                        // The request asks for the opposite of the stored status,
                                        // and isChecked holds that target. For example, a stored
                                        // false sends 1 and sets isChecked to true, and a success
                                        // reply then sets the row to true.
                                        if (!alEmergencyList.get(getAdapterPosition()).isStatus()) {
                                            isChecked = true;
                                            object.put(EmergencyList.strIsChecked, 1);
                                        } else {
                                            isChecked = false;
                                            object.put(EmergencyList.strIsChecked, 0);
                                        }
                                        object.put(User.strUserName, Global.GetUser(context).getUserName());
                                        // The visitor and host names are sent as stored, ""
                                        // included, along with the logged-in user's name.
                                        object.put(User.strVisitorName, alEmergencyList.get(getAdapterPosition()).getVisitorName());
                                        object.put(EmergencyList.strHostName, alEmergencyList.get(getAdapterPosition()).getHostName());

                                        WebService.PostJsonStringServiceData(context, WebService.mainUrl + WebService.UpdateEmergencyStatus, EmergencyListFragment.this, object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else
                                    Global.ToastMessage(getResources().getString(R.string.internetMsg), context);
                            }
                        }
                    } catch (Exception e) {
                    }
                });

                textLayout.setOnClickListener(view -> {
                    try {
                        // Opens the detail screen only when no refresh is in flight, the progress
                        // layout is hidden and this fragment is the top back-stack entry.
                        // Otherwise the tap does nothing, and exceptions are swallowed.
                        if (!isRefresh && MainActivity.progressLayout.getVisibility() == View.GONE) {
                            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName() != null && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals(EmergencyListFragment.class.getName())) {
                                Global.HideKeyboard(context, MainActivity.appBarLayout);

                                Bundle bundle = new Bundle();
                                // The tapped row's EmergencyList is passed to the detail screen as
                                // a Parcelable under the key "Detail".
                                bundle.putParcelable("Detail", alEmergencyList.get(getAdapterPosition()));
                                EmergencyListDetailFragment emergencyListDetailFragment = new EmergencyListDetailFragment();
                                emergencyListDetailFragment.setArguments(bundle);
                                // The detail fragment is added under its own class name, not
                                // replacing this one.
                                Global.AddFragment(emergencyListDetailFragment, EmergencyListDetailFragment.class.getName(), Objects.requireNonNull(getFragmentManager()), true);
                            }
                        }
                    } catch (Exception e) {
                    }
                });
            }
        }
    }
}
