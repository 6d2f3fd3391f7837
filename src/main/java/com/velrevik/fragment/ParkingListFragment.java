/*
 * Lists the vehicles parked at the location selected in MainActivity, with a search box over car
 * numbers. Each time the fragment is resumed as the top back-stack entry, it clears its lists and
 * posts a parking request. Pull-to-refresh does the same while blocking touches and setting
 * isRefresh. The reply reaches GetJsonResponse, where JsonParser fills alParkingList, builds a new
 * adapter, and copies the rows into lstFilterList. Search then rebuilds the shared alParkingList
 * from that copy. GetJsonResponse and ErrorResponse both undo the touch block and the spinner.
 */
package com.velrevik.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velrevik.common.Global;
import com.velrevik.common.WebService;
import com.velrevik.common.WrapContentLinearLayoutManager;
import com.velrevik.modal.ParkingList;
import com.velrevik.modal.User;
import com.velrevik.visitlog.MainActivity;
import com.velrevik.visitlog.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingListFragment extends Fragment implements WebService.ServiceResponseListener,
        SearchView.OnQueryTextListener {

    /**
     * Both request sites set this to 1 before posting, and GetJsonResponse parses a reply only
     * when it is 1.
     */
    short isService;
    User objUser;
    /**
     * JSONObject.NULL equals null, so comparing opt(key) with this detects a JSON null value.
     */
    String strNull = null;
    Context context;
    public TextView txtLocationName;
    public SearchView svParkingList;
    public RecyclerView rvParkingList;
    /**
     * The rows currently shown. The adapter holds this same list object, so its filter rewrites it
     * in place.
     */
    ArrayList<ParkingList> alParkingList;
    /**
     * Full, unfiltered copy of the last reply, which every search starts from.
     */
    ArrayList<ParkingList> lstFilterList;
    SwipeRefreshLayout sflParking;
    ParkingListAdapter parkingListAdapter;
    FloatingActionButton fabHome;
    /**
     * Stays true from the start of a pull-to-refresh until its reply is parsed or fails. While
     * set, it blocks a second refresh and the scroll callbacks.
     */
    boolean isRefresh = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parking_list, container, false);

        context = getActivity();
        txtLocationName = view.findViewById(R.id.txtLocationName);
        svParkingList = view.findViewById(R.id.svParkingList);
        sflParking = view.findViewById(R.id.sflParking);
        rvParkingList = view.findViewById(R.id.rvParkingList);
        alParkingList = new ArrayList<>();
        lstFilterList = new ArrayList<>();
        fabHome = view.findViewById(R.id.fabHome);
        // The home button shows only when Global.activityName is empty, and tapping it finishes
        // the whole activity.
        if (Global.activityName.equals(""))
            fabHome.setVisibility(View.VISIBLE);
        else
            fabHome.setVisibility(View.GONE);

        objUser = Global.GetUser(context);

        // The location name comes from MainActivity's static field and is not refreshed by
        // replies.
        txtLocationName.setText(MainActivity.strDefaultLocation);

        svParkingList.setOnQueryTextListener(this);
        // Closing the search clears focus and submits an empty query, which filter treats as "show
        // all rows".
        svParkingList.findViewById(R.id.search_close_btn).setOnClickListener(v -> {
            svParkingList.clearFocus();
            svParkingList.setQuery("", true);
        });

        sflParking.setOnRefreshListener(() -> {
            try {
                Global.HideKeyboard(context, sflParking);

                // A refresh starts only when the progress overlay is hidden, no refresh is in
                // flight, and this fragment is the top back-stack entry. Any exception thrown
                // inside this block is swallowed.
                if (MainActivity.progressLayout.getVisibility() == View.GONE && !isRefresh
                        && getFragmentManager() != null && getFragmentManager().getBackStackEntryAt
                        (getFragmentManager().getBackStackEntryCount() - 1).getName() != null &&
                        getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() -
                                1).getName().equals(ParkingListFragment.class.getName())) {
                    if (Global.IsInternetAvailable(context)) {
                        isRefresh = true;
                        // Old rows are dropped and the list is hidden before the request, so stale
                        // rows never show during the reload.
                        alParkingList.clear();
                        lstFilterList.clear();
                        isService = 1;
                        rvParkingList.setVisibility(View.GONE);
                        rvParkingList.removeAllViews();
                        // Block touches until the reload has finished
                        Objects.requireNonNull(getActivity()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // The reply arrives in GetJsonResponse or ErrorResponse, and both clear
                        // the touch block set above.
                        WebService.PostJsonStringServiceData(context, WebService.mainUrl +
                                WebService.GetParkingList, ParkingListFragment.this, PostParameter());
                    } else
                        Global.ToastMessage(getResources().getString(R.string.internetMsg), context);
                }
            } catch (Exception e) {

            }
            // A pull that sent no request stops its spinner here; a sent one is stopped by its
            // reply.
            if (!isRefresh) {
                sflParking.setRefreshing(false);
            }
        });

        rvParkingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Scroll events are passed on only when no refresh is running and this fragment is
                // on top.
                if (!isRefresh && getFragmentManager() != null && getFragmentManager().getBackStackEntryAt
                        (getFragmentManager().getBackStackEntryCount() - 1).getName() != null &&
                        getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() -
                                1).getName().equals(ParkingListFragment.class.getName())) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!isRefresh && getFragmentManager() != null && getFragmentManager().getBackStackEntryAt
                        (getFragmentManager().getBackStackEntryCount() - 1).getName() != null &&
                        getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() -
                                1).getName().equals(ParkingListFragment.class.getName())) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            }
        });

        fabHome.setOnClickListener(v -> {
            // Finishes the hosting activity, then clears MainActivity's static progress layout
            // reference.
            Objects.requireNonNull(getActivity()).finish();

            MainActivity.progressLayout = null;
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Global.HideKeyboard(context, svParkingList);
        // Reloads on every resume as the top entry. The lists are cleared first so the reply's
        // rows are not added after old ones.
        if (Objects.requireNonNull(getActivity()).getSupportFragmentManager().getBackStackEntryAt
                (getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName()
                != null && getActivity().getSupportFragmentManager().getBackStackEntryAt
                (getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName()
                .equals(ParkingListFragment.class.getName())) {
            MainActivity.SetAppbar(context, getResources().getString(R.string.parkingList), false, 0);
            alParkingList.clear();
            lstFilterList.clear();

            // setElevation exists only from Lollipop on, and zero removes the app bar's shadow on
            // this screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                MainActivity.appBarLayout.setElevation(0);

            if (Global.IsInternetAvailable(context)) {
                isService = 1;
                WebService.PostJsonStringServiceData(context, WebService.mainUrl +
                        WebService.GetParkingList, ParkingListFragment.this, PostParameter());
            } else
                Global.ToastMessage(getResources().getString(R.string.internetMsg), context);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The adapter is null until the first reply is parsed, so search text typed earlier is
        // ignored. Returning false lets SearchView carry out its default handling.
        if (parkingListAdapter != null)
            parkingListAdapter.filter(query);

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (parkingListAdapter != null)
            parkingListAdapter.filter(newText);

        return false;
    }

    @Override
    public void GetJsonResponse(String response) {
        // Parsing needs a non-null reply, but the spinner, touch block and list visibility are
        // reset in every case.
        if (response != null)
            if (isService == 1)
                JsonParser(response);

        sflParking.setRefreshing(false);
        Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        rvParkingList.setVisibility(View.VISIBLE);
    }

    @Override
    public void GetJsonArrayResponse(JSONArray response) {

    }

    @Override
    public void ErrorResponse(String response) {
        // Clearing isRefresh lets the next pull start a request. Failures show no message here.
        isRefresh = false;
        sflParking.setRefreshing(false);
        Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        rvParkingList.setVisibility(View.VISIBLE);
    }


    /**
     * Reads the stored user fresh for company id and unique GUID, and takes the location from
     * MainActivity's static locationId.
     */
    private JSONObject PostParameter() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(User.strCompanyID, Global.GetUser(context).getCompanyId());
            jObject.put(User.strLocationId, MainActivity.locationId);
            jObject.put("UserUniqueID", Global.GetUser(context).getStrUniqueGUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObject;
    }

    /**
     * The error flag false with a non-empty data array adds one ParkingList per entry. An empty
     * array or an error flag shows the server's message instead.
     */
    private void JsonParser(String response) {

        try {
            JSONObject jObject = new JSONObject(response);
            if (!jObject.getBoolean(User.strError)) {
                JSONArray jsonArray = (jObject.getJSONArray(User.strData));
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        ParkingList parkingList;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            parkingList = new ParkingList();

                            // Each text field maps JSON null to "". For example, a "null" visitor
                            // name with plate "AB 12" gives an empty name, so onBindViewHolder
                            // falls through to the host-plate check.
                            if (!jsonArray.getJSONObject(i).opt(ParkingList.strVisitorName).equals(strNull)) {
                                parkingList.setVisitorFullName(jsonArray.getJSONObject(i).getString(ParkingList.strVisitorName));
                            } else {
                                parkingList.setVisitorFullName("");
                            }

                            if (!jsonArray.getJSONObject(i).opt(ParkingList.strHostName).equals(strNull)) {
                                parkingList.setHostName(jsonArray.getJSONObject(i).getString(ParkingList.strHostName));
                            } else {
                                parkingList.setHostName("");
                            }

                            if (!jsonArray.getJSONObject(i).opt(ParkingList.strCompany).equals(strNull)) {
                                parkingList.setCompany(jsonArray.getJSONObject(i).getString(ParkingList.strCompany));
                            } else {
                                parkingList.setCompany("");
                            }


                            if (!jsonArray.getJSONObject(i).opt(ParkingList.strVisitorCarNo).equals(strNull)) {
                                parkingList.setVisitorCarRegistrationNo(jsonArray.getJSONObject(i).getString(ParkingList.strVisitorCarNo));
                            } else {
                                parkingList.setVisitorCarRegistrationNo("");
                            }

                            if (!jsonArray.getJSONObject(i).opt(ParkingList.strHostCarNo).equals(strNull)) {
                                parkingList.setHostCarRegistrationNo(jsonArray.getJSONObject(i).getString(ParkingList.strHostCarNo));
                            } else {
                                parkingList.setHostCarRegistrationNo("");
                            }

                            alParkingList.add(parkingList);
                        }
                    } else
                        Global.ToastMessage(jObject.getString(User.strMessage), context);

                    // Each reply gets a new adapter bound to alParkingList and a new layout
                    // manager.
                    SetRecyclerView();

                    // The master copy is filled after the rows are built and before the filter
                    // below, because filter rebuilds the visible list from lstFilterList.
                    if (alParkingList.size() > 0)
                        lstFilterList.addAll(alParkingList);

                    // Reapplies the current search text, so a reload keeps the same filtered view.
                    if (!svParkingList.getQuery().toString().equals(""))
                        parkingListAdapter.filter(svParkingList.getQuery().toString());
                } else
                    Global.ToastMessage(jObject.getString(User.strMessage), context);
            } else {
                Global.ToastMessage(jObject.getString(User.strMessage), context);
            }

            // Reached after all three message/data branches, and the JSONException path also
            // clears the flag, so a parse failure does not block later refreshes.
            isRefresh = false;

        } catch (JSONException e) {
            isRefresh = false;
            e.printStackTrace();
        }
    }

    private void SetRecyclerView() {
        parkingListAdapter = new ParkingListAdapter(context, alParkingList);
        rvParkingList.setAdapter(parkingListAdapter);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(context);
        rvParkingList.setLayoutManager(wrapContentLinearLayoutManager);
    }

    /**
     * Receives the fragment's own alParkingList, so filtering here changes what the fragment
     * holds. It filters against the outer lstFilterList.
     */
    public class ParkingListAdapter extends RecyclerView.Adapter<ParkingListAdapter.ParkingListViewHolder> {
        Context context;
        ArrayList<ParkingList> alParkingList;


        private LayoutInflater inflater;

        ParkingListAdapter(Context context, ArrayList<ParkingList> alParkingList) {
            this.context = context;
            this.alParkingList = alParkingList;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ParkingListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.row_parking_list, parent, false);
            return new ParkingListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ParkingListViewHolder holder, int position) {
            // Only the vehicle number and the visitor/staff label are set on each row.
            ParkingList parkingList = alParkingList.get(position);

            // A row shows the visitor plate when both visitor name and visitor plate are set. It
            // shows the host plate as staff only when there is no visitor name and both host
            // fields are set. Any other row shows neither plate nor label.
            if (parkingList.getVisitorFullName().length() > 0 && parkingList.getVisitorCarRegistrationNo().length() > 0) {
                holder.txtParkingVehicleNo.setText(parkingList.getVisitorCarRegistrationNo());
                holder.txtVisitorHost.setText(context.getResources().getText(R.string.visitor));
            } else if (parkingList.getHostName().length() > 0 && parkingList.getHostCarRegistrationNo().length() > 0 && parkingList.getVisitorFullName().length() == 0) {
                holder.txtParkingVehicleNo.setText(parkingList.getHostCarRegistrationNo());
                holder.txtVisitorHost.setText(context.getResources().getText(R.string.staff));
            } else {
                holder.txtParkingVehicleNo.setText("");
                holder.txtVisitorHost.setText("");
            }

        }

        @Override
        public int getItemCount() {
            return alParkingList.size();
        }

        // Matches the last word of the search text against the visitor's or, if none, the host's car number
        void filter(String strSearch) {
            try {
                // The text is trimmed and lowercased, then only its last word is kept. For
                // example, "  AB 12 " becomes "ab 12" and then "12".
                strSearch = strSearch.trim().toLowerCase(Locale.getDefault());
                if (strSearch.split(" ").length > 1)
                    strSearch = strSearch.substring(strSearch.lastIndexOf(" ") + 1, strSearch.length());

                alParkingList.clear();
                // An empty search restores every row from the master copy.
                if (strSearch.length() == 0)
                    alParkingList.addAll(lstFilterList);
                else {
                    for (ParkingList parkingList : lstFilterList) {
                        // A row with a visitor plate is matched only on that plate; the host plate
                        // is checked only when the visitor plate is empty. For a multi-word plate,
                        // each word is tested with contains, and break adds the row once. For
                        // example, "AB 12 CD" matches "12".
                        if (!parkingList.getVisitorCarRegistrationNo().isEmpty()) {
                            if (parkingList.getVisitorCarRegistrationNo().split(" ").length > 1) {
                                for (String sName : parkingList.getVisitorCarRegistrationNo().split(" ")) {
                                    if (sName.toLowerCase().contains(strSearch)) {
                                        alParkingList.add(parkingList);
                                        break;
                                    }
                                }
                            } else {
                                if (parkingList.getVisitorCarRegistrationNo().toLowerCase().contains(strSearch))
                                    alParkingList.add(parkingList);
                            }
                        } else {
                            if (parkingList.getHostCarRegistrationNo().split(" ").length > 1) {
                                for (String sName : parkingList.getHostCarRegistrationNo().split(" ")) {
                                    if (sName.toLowerCase().contains(strSearch)) {
                                        alParkingList.add(parkingList);
                                        break;
                                    }
                                }
                            } else {
                                if (parkingList.getHostCarRegistrationNo().toLowerCase().contains(strSearch))
                                    alParkingList.add(parkingList);
                            }
                        }
                    }
                }

                // The recycled view pool is cleared before the notify call, so rows are rebound to
                // new holders. Any exception in filtering is swallowed, leaving the list as far as
                // it got.
                rvParkingList.getRecycledViewPool().clear();
                notifyDataSetChanged();

            } catch (Exception e) {

            }
        }

        /**
         * Holds the row's three text views, looked up once for each inflated row.
         */
        class ParkingListViewHolder extends RecyclerView.ViewHolder {
            TextView txtName, txtParkingVehicleNo, txtVisitorHost;

            ParkingListViewHolder(View view) {
                super(view);
                this.txtName = view.findViewById(R.id.txtName);
                this.txtParkingVehicleNo = view.findViewById(R.id.txtParkingVehicleNo);
                this.txtVisitorHost = view.findViewById(R.id.txtVisitorHost);
            }
        }
    }
}
