/*
 * Shows the user's prebooked visits in a RecyclerView, loads them from the VisitOccasion search
 * endpoint and deletes the ones the user marks. CallSearchService builds and posts a search
 * request. Its reply comes back through GetJsonResponse into ParseJson, which fills alPrebook, the
 * list the inner adapter reads. Rows are marked for deletion by swipe, tap or checkbox. A
 * ListDeleteEvent posted on the EventBus then sends the marked ids, and the delete reply removes
 * those rows locally. The shared fields viewChange (selection mode), serviceType (which request
 * was sent last) and serviceCall (a search started from onResume is pending) coordinate the
 * lifecycle callbacks, click handlers and replies.
 */
package com.velrevik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrevik.common.Global;
import com.velrevik.common.WebService;
import com.velrevik.modal.ListDeleteEvent;
import com.velrevik.modal.PrebookList;
import com.velrevik.modal.User;
import com.velrevik.visitlog.HomeActivity;
import com.velrevik.visitlog.R;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the app-bar navigation icon and the past-prebook checkbox,
 * and as the WebService listener for both the search request and the delete request.
 */
public class PreBookingListFragment extends Fragment implements View.OnClickListener, WebService.ServiceResponseListener {
    Context context;
    /**
     * True while the list is in selection mode. The adapter then shows a checkbox on each row, and
     * onResume skips reloading. A row's delete option sets it; ViewChange and the delete reply
     * clear it.
     */
    public boolean viewChange = false;
    public RecyclerView rvPreBookingList;
    public PreBookingAdapter preBookingAdapter;
    public RecyclerTouchListener onTouchListener;
    /**
     * alPrebook is the adapter's backing list. alDeletePosition holds the row objects sent in the
     * last delete request, so the reply handler can remove exactly those rows.
     */
    ArrayList<PrebookList> alPrebook, alDeletePosition;
    boolean isDelete, iSelected;
    CheckBox cbPreBook;
    /**
     * Optional search filter read by CallSearchService. The checkbox handler sets it to null so
     * that its reload sends no filter.
     */
    public PrebookList objPrebookList;
    /**
     * Kept null; it is the comparand for every field check in ParseJson.
     */
    String strNull = null;
    StringBuffer sbDeletePrebook;
    Button btnDelete;
    User objUser;
    /**
     * serviceType is 1 after a search is sent and 2 after a delete is sent. serviceCall is 1 from
     * the moment onResume starts a search until any reply or error arrives.
     */
    short serviceType = 0, serviceCall = 0;

    /**
     * Runs on the main thread, so it may read alPrebook and touch views directly. Example: with
     * rows whose ids are 12 and 15 marked, the buffer becomes "12, 15, ", which is trimmed to "12,
     * 15" and sent with the user's company id. When no row is marked, the buffer stays empty and
     * no request goes out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ListDeleteEvent(ListDeleteEvent event) {
        alDeletePosition = new ArrayList<>();
        sbDeletePrebook = new StringBuffer();
        for (PrebookList objPrebookList : alPrebook) {
            if (objPrebookList.isDelete()) {
                sbDeletePrebook.append(objPrebookList.getPrebookOcassionId()).append(", ");
                alDeletePosition.add(objPrebookList);
            }
        }
        // A non-empty buffer always ends in ", ", so a length above 1 means at least one id was
        // appended and the two-character trim stays in range.
        if (sbDeletePrebook != null && sbDeletePrebook.toString().length() > 1) {
            // drop the trailing ", " separator
            String strIds = sbDeletePrebook.toString().substring(0, sbDeletePrebook.toString().length() - 2);
            if (Global.IsInternetAvailable(context)) {
                JSONObject jObjPreDelete = new JSONObject();
                try {
                    jObjPreDelete.put(PrebookList.strCompanyId, objUser.getCompanyId());
                    jObjPreDelete.put(PrebookList.strID, strIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set before the post so that GetJsonResponse treats the reply as a delete result
                // rather than as search data.
                serviceType = 2;
                WebService.PostJsonStringServiceData(context, WebService.url + WebService.VisitOccasion + WebService.PrebookDelete, PreBookingListFragment.this, jObjPreDelete);
            } else {
                Global.ToastMessage(getResources().getString(R.string.internetMsg), context);
            }
        }
    }

    public PreBookingListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pre_booking_list, container, false);
        context = getActivity();
        cbPreBook = view.findViewById(R.id.cbPreBook);
        // Starts checked. Its state is sent with every search as the strDonotShowPastPrebooked
        // value.
        cbPreBook.setChecked(true);
        // Created before the adapter, whose getItemCount reads it on the first layout.
        alPrebook = new ArrayList<>();
        rvPreBookingList = view.findViewById(R.id.rvPreBookingList);
        preBookingAdapter = new PreBookingAdapter(context);
        rvPreBookingList.setAdapter(preBookingAdapter);
        rvPreBookingList.setLayoutManager(new LinearLayoutManager(context));
        objUser = Global.GetUser(context);
        // Makes rowFG swipeable to reveal the edit and delete views behind it in rowBG. The
        // listener is attached to the RecyclerView in onResume, not here.
        onTouchListener = new RecyclerTouchListener(PreBookingListFragment.this.getActivity(), rvPreBookingList);
        onTouchListener.setIndependentViews(R.id.rowFG)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                    }

                    @Override
                    public void onIndependentViewClicked(int independentViewID, int position) {
                    }
                })
                .setLongClickable(true, new RecyclerTouchListener.OnRowLongClickListener() {
                    @Override
                    public void onRowLongClicked(int position) {

                    }
                })
                .setSwipeOptionViews(R.id.edit, R.id.delete)
                .setSwipeable(R.id.rowFG, R.id.rowBG, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {
                        // Choosing delete after a swipe marks that row and detaches the touch
                        // listener. No further swipes work until ViewChange or the delete reply
                        // attaches it again.
                        if (viewID == R.id.delete) {
                            alPrebook.get(position).setDelete(true);
                            preBookingAdapter.notifyDataSetChanged();
                            rvPreBookingList.removeOnItemTouchListener(onTouchListener);
                        }
                    }
                });
        // HomeActivity's static navigation icon is pointed at this fragment, so its clicks arrive
        // in onClick below.
        HomeActivity.ivNavigationDrawer.setOnClickListener(this);
        cbPreBook.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the list is not in selection mode and no search started here is still
        // pending. This stops a second resume from sending a duplicate request before the first
        // reply arrives.
        if (!viewChange && serviceCall == 0) {
            // The app-bar title is set only when the newest back-stack entry carries this
            // fragment's class name.
            if (Objects.requireNonNull(getFragmentManager()).getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName() != null) {
                if (getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals(PreBookingListFragment.class.getName()))
                    HomeActivity.SetAppbar(context, context.getResources().getString(R.string.prebookList), true);
            }
            // Set before the request is sent; GetJsonResponse and ErrorResponse set it back to 0.
            serviceCall = 1;
            alPrebook.clear();
            preBookingAdapter.notifyDataSetChanged();
            CallSearchService();
            rvPreBookingList.addOnItemTouchListener(onTouchListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects a second registration of the same subscriber. The check matters because
        // onStart can run again before the single unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart, so ListDeleteEvent is still delivered between
        // onStop and onDestroy.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Toggles isDelete together with btnDelete's visibility and redraws the rows. The adapter
        // itself reads viewChange, not isDelete.
        if (v.getId() == R.id.ivShare) {
            if (!isDelete) {
                isDelete = true;
                btnDelete.setVisibility(View.VISIBLE);
                preBookingAdapter.notifyDataSetChanged();
            } else {
                isDelete = false;
                btnDelete.setVisibility(View.GONE);
                preBookingAdapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.ivNavigationDrawer) {
            Global.HideKeyboard(this.context, v);
            // When this fragment is the newest back-stack entry and HomeActivity's delete action
            // is visible, the icon leaves selection mode without deleting. In every other case it
            // asks HomeActivity to reset its app bar.
            if (getFragmentManager() != null && Objects.requireNonNull(getFragmentManager()).getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName() != null
                    && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals(PreBookingListFragment.class.getName())) {
                if (HomeActivity.delete.isVisible()) {
                    ViewChange();
                } else if (getActivity() != null) {
                    ((HomeActivity) getActivity()).ResetAppBar();
                }
            } else {
                if (context != null)
                    ((HomeActivity) context).ResetAppBar();
            }
        } else if (v.getId() == R.id.cbPreBook) {
            // Toggling the past-prebook checkbox drops any filter, empties the list and searches
            // again with the new checkbox state.
            alPrebook.clear();
            preBookingAdapter.notifyDataSetChanged();
            objPrebookList = null;
            CallSearchService();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void GetJsonResponse(String response) {
        // Routes the reply by serviceType, which records the last request sent. A search reply
        // with a null body is ignored. For a delete reply the body is not read, and the same row
        // objects collected in ListDeleteEvent are removed from alPrebook.
        if (response != null && serviceType == 1) {
            ParseJson(response);
        } else if (serviceType == 2) {
            if (alDeletePosition.size() > 0)
                alPrebook.removeAll(alDeletePosition);
            viewChange = false;
            preBookingAdapter.notifyDataSetChanged();
            ((HomeActivity) getActivity()).ActionModeChange(false);
            rvPreBookingList.addOnItemTouchListener(onTouchListener);
        }
        // Cleared for every kind of reply, so the next onResume may load again.
        serviceCall = 0;
    }

    @Override
    public void GetJsonArrayResponse(JSONArray jsonArray) {

    }

    @Override
    public void ErrorResponse(String message) {
        // Only the pending flag is reset. The list stays as it was emptied before the request.
        serviceCall = 0;
    }

    /**
     * Leaves selection mode without sending a delete. It tells HomeActivity to end its action
     * mode, hides the row checkboxes, restores swiping and sets the title again. The rows' delete
     * flags are left as they are.
     */
    public void ViewChange() {
        ((HomeActivity) getActivity()).ActionModeChange(false);
        viewChange = false;
        preBookingAdapter.notifyDataSetChanged();
        rvPreBookingList.addOnItemTouchListener(onTouchListener);
        HomeActivity.SetAppbar(context, context.getResources().getString(R.string.prebookList), true);
    }

    private void ParseJson(String response) {
        try {
            // Previous rows are dropped, so the list shows exactly the entries in this reply.
            if (alPrebook.size() > 0)
                alPrebook.clear();
            PrebookList objPrebookList;
            JSONObject jObj = new JSONObject(response);
            JSONArray jArr = jObj.optJSONArray("data");
            // A missing or empty "data" array leaves the list empty, and the adapter is still
            // notified after the loop.
            if (jArr != null && jArr.length() > 0) {
                for (int i = 0; i < jArr.length(); i++) {
                    objPrebookList = new PrebookList();
                    JSONObject jObjData = jArr.getJSONObject(i);
                    // JSONObject.NULL equals null, so JSON null values map to "", and so do absent
                    // ones, for which opt returns null. An absent object reads as an empty one.
                    if (Objects.equals(jObjData.opt(PrebookList.strID), strNull)) {
                        objPrebookList.setPrebookOcassionId("");
                    } else {
                        // optString returns the id as text even when the server sends it as a
                        // number, so 42 becomes "42".
                        objPrebookList.setPrebookOcassionId(jObjData.optString(PrebookList.strID));
                    }
                    if (Objects.equals(jObjData.opt(PrebookList.strStartTime), strNull)) {
                        objPrebookList.setStartTime("");
                    } else {
                        objPrebookList.setStartTime(jObjData.getString(PrebookList.strStartTime));
                    }
                    if (Objects.equals(jObjData.opt(PrebookList.strValidToTime), strNull)) {
                        objPrebookList.setValidToTime("");
                    } else {
                        objPrebookList.setValidToTime(jObjData.getString(PrebookList.strValidToTime));
                    }
                    if (Objects.equals(jObjData.opt(PrebookList.strGroupName), strNull)) {
                        objPrebookList.setGroupName("");
                    } else {
                        objPrebookList.setGroupName(jObjData.getString(PrebookList.strGroupName));
                    }
                    // Most of the row's fields come from this nested visitor object. The visitor's
                    // own id is stored apart from the prebook occasion id read above.
                    JSONObject jObjVisitor = jObjData.optJSONObject(PrebookList.strVisitor);
                    if (jObjVisitor == null)
                        jObjVisitor = new JSONObject();
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strFullname), strNull)) {
                        objPrebookList.setVisitorName("");
                    } else {
                        objPrebookList.setVisitorName(jObjVisitor.getString(PrebookList.strFullname));
                    }
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strID), strNull)) {
                        objPrebookList.setVisitorId("");
                    } else {
                        objPrebookList.setVisitorId(jObjVisitor.getString(PrebookList.strID));
                    }
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strCompanyID), strNull)) {
                        objPrebookList.setCompanyID("");
                    } else {
                        objPrebookList.setCompanyID(jObjVisitor.getString(PrebookList.strCompanyID));
                    }
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strCompany), strNull)) {
                        objPrebookList.setVisitorCompany("");
                    } else {
                        objPrebookList.setVisitorCompany(jObjVisitor.getString(PrebookList.strCompany));
                    }
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strEmail), strNull)) {
                        objPrebookList.setEmail("");
                    } else {
                        objPrebookList.setEmail(jObjVisitor.getString(PrebookList.strEmail));
                    }
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strPhone), strNull)) {
                        objPrebookList.setPhone("");
                    } else {
                        objPrebookList.setPhone(jObjVisitor.getString(PrebookList.strPhone));
                    }
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strDepartment), strNull)) {
                        objPrebookList.setDepartment("");
                    } else {
                        objPrebookList.setDepartment(jObjVisitor.getString(PrebookList.strDepartment));
                    }
                    // The value under strLoca goes to setLocation. The row displays
                    // getLocationName instead, which is filled from the separate location object
                    // below.
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strLoca), strNull)) {
                        objPrebookList.setLocation("");
                    } else {
                        objPrebookList.setLocation(jObjVisitor.getString(PrebookList.strLoca));
                    }
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strCellphone), strNull)) {
                        objPrebookList.setCellphone("");
                    } else {
                        objPrebookList.setCellphone(jObjVisitor.getString(PrebookList.strCellphone));
                    }
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strDescription), strNull)) {
                        objPrebookList.setDescription("");
                    } else {
                        objPrebookList.setDescription(jObjVisitor.getString(PrebookList.strDescription));
                    }
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strVisitorIdNumber), strNull)) {
                        objPrebookList.setIdNumber("");
                    } else {
                        objPrebookList.setIdNumber(jObjVisitor.getString(PrebookList.strVisitorIdNumber));
                    }
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strCitizenship), strNull)) {
                        objPrebookList.setCitizenship("");
                    } else {
                        objPrebookList.setCitizenship(jObjVisitor.getString(PrebookList.strCitizenship));
                    }
                    if (Objects.equals(jObjVisitor.opt(PrebookList.strCarRegistrationNo), strNull)) {
                        objPrebookList.setCarRegisterNo("");
                    } else {
                        objPrebookList.setCarRegisterNo(jObjVisitor.getString(PrebookList.strCarRegistrationNo));
                    }
                    // Only the host's full name is kept from the host object.
                    JSONObject jObjHost = jObjData.optJSONObject(PrebookList.strHost);
                    if (jObjHost == null)
                        jObjHost = new JSONObject();
                    if (Objects.equals(jObjHost.opt(PrebookList.strFullname), strNull)) {
                        objPrebookList.setHostName("");
                    } else {
                        objPrebookList.setHostName(jObjHost.getString(PrebookList.strFullname));
                    }
                    JSONObject jObjLocation = jObjData.optJSONObject(PrebookList.strLocation);
                    if (jObjLocation == null)
                        jObjLocation = new JSONObject();
                    if (Objects.equals(jObjLocation.opt(PrebookList.strLocationName), strNull)) {
                        objPrebookList.setLocationName("");
                    } else {
                        objPrebookList.setLocationName(jObjLocation.getString(PrebookList.strLocationName));
                    }
                    // New rows start unmarked, so a reloaded row is never part of the next delete
                    // until the user marks it.
                    objPrebookList.setDelete(false);
                    alPrebook.add(objPrebookList);
                }
            }
            // One full refresh after the loop rather than a notification per row.
            preBookingAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the search with the user's cloud id, the checkbox state and the stored unique GUID.
     * When objPrebookList is set, each of its non-empty fields is added as a search criterion. For
     * example, a filter with only the group name "Floor 3" adds just the group-name key.
     */
    private void CallSearchService() {
        if (Global.IsInternetAvailable(context)) {
            JSONObject jObjPreBook = new JSONObject();
            try {
                jObjPreBook.put(PrebookList.strCloudID, objUser.getCloudId());
                jObjPreBook.put(PrebookList.strDonotShowPastPrebooked, cbPreBook.isChecked());
                jObjPreBook.put(User.strUniqueGUID, Global.GetUser(context).getStrUniqueGUID());
                if (objPrebookList != null) {
                    if (!objPrebookList.getVisitorName().isEmpty()) {
                        jObjPreBook.put(PrebookList.strSearchVisitorName, objPrebookList.getVisitorName());
                    }
                    if (!objPrebookList.getLocationName().isEmpty()) {
                        jObjPreBook.put(PrebookList.strSearchLocationName, objPrebookList.getLocationName());
                    }
                    if (!objPrebookList.getVisitorCompany().isEmpty()) {
                        jObjPreBook.put(PrebookList.strSearchCompanyName, objPrebookList.getVisitorCompany());
                    }
                    if (!objPrebookList.getHostName().isEmpty()) {
                        jObjPreBook.put(PrebookList.strSearchHostName, objPrebookList.getHostName());
                    }
                    if (!objPrebookList.getGroupName().isEmpty()) {
                        jObjPreBook.put(PrebookList.strSearchGroupName, objPrebookList.getGroupName());
                    }
                    // The valid-to time is sent as the prebooked-time search value.
                    if (!objPrebookList.getValidToTime().isEmpty()) {
                        jObjPreBook.put(PrebookList.strSearchPrebookedTime, objPrebookList.getValidToTime());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set before the post so that GetJsonResponse passes the reply to ParseJson.
            serviceType = 1;
            WebService.PostJsonStringServiceData(context, WebService.url + WebService.VisitOccasion + WebService.SearchPrebookListsMobileByUserGuid, PreBookingListFragment.this, jObjPreBook);
        } else {
            Global.ToastMessage(getResources().getString(R.string.internetMsg), context);
        }
    }

    /**
     * Reads alPrebook and viewChange of the enclosing fragment directly, so it must be notified
     * after either of them changes.
     */
    public class PreBookingAdapter extends RecyclerView.Adapter<PreBookingAdapter.PreBookingViewHolder> {
        Context context;
        private LayoutInflater inflater;

        PreBookingAdapter(Context ctx) {
            context = ctx;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public PreBookingAdapter.PreBookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.row_prebooking, parent, false);
            return new PreBookingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PreBookingAdapter.PreBookingViewHolder holder, int position) {
            PrebookList objPrebookList = alPrebook.get(position);
            holder.txtVisitorName.setText(objPrebookList.getVisitorName());
            holder.txtCompany.setText(objPrebookList.getVisitorCompany());
            holder.txtHostName.setText(objPrebookList.getHostName());
            holder.txtLocation.setText(objPrebookList.getLocationName());
            holder.txtGroup.setText(objPrebookList.getGroupName());
            holder.txtDateOfVisit.setText(objPrebookList.getStartTime());
            holder.txtValidTo.setText(objPrebookList.getValidToTime());
            // Both checked states are set explicitly because recycled holders keep the previous
            // row's checkbox state.
            if (viewChange) {
                holder.cbCheck.setVisibility(View.VISIBLE);
                if (objPrebookList.isDelete()) {
                    holder.cbCheck.setChecked(true);
                } else {
                    holder.cbCheck.setChecked(false);
                }
            } else
                holder.cbCheck.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return alPrebook.size();
        }

        /**
         * Each holder wires up the row tap, the checkbox, and the delete and edit views revealed
         * by a swipe. All of them look up the row through getAdapterPosition at click time, so
         * they act on the row's current position rather than the one it was bound at.
         */
        public class PreBookingViewHolder extends RecyclerView.ViewHolder {
            CheckBox cbCheck;
            TextView txtHostNameHeader, txtLocationHeader, txtGroupHeader, txtDateHeader, txtValidToHeader, txtVisitorName, txtCompany, txtHostName, txtLocation, txtGroup, txtDateOfVisit, txtValidTo;
            RelativeLayout rlDelete, rlEdit;

            PreBookingViewHolder(View itemView) {
                super(itemView);
                cbCheck = itemView.findViewById(R.id.cbCheck);
                // Hidden until onBindViewHolder decides from viewChange whether to show it.
                cbCheck.setVisibility(View.GONE);
                txtHostNameHeader = itemView.findViewById(R.id.txtHostNameHeader);
                txtLocationHeader = itemView.findViewById(R.id.txtLocationHeader);
                txtGroupHeader = itemView.findViewById(R.id.txtGroupHeader);
                txtDateHeader = itemView.findViewById(R.id.txtDateHeader);
                txtValidToHeader = itemView.findViewById(R.id.txtValidToHeader);
                txtVisitorName = itemView.findViewById(R.id.txtVisitorName);
                txtCompany = itemView.findViewById(R.id.txtCompany);
                txtHostName = itemView.findViewById(R.id.txtHostName);
                txtLocation = itemView.findViewById(R.id.txtLocation);
                txtGroup = itemView.findViewById(R.id.txtGroup);
                txtDateOfVisit = itemView.findViewById(R.id.txtDateOfVisit);
                txtValidTo = itemView.findViewById(R.id.txtValidTo);
                rlDelete = itemView.findViewById(R.id.delete);
                rlEdit = itemView.findViewById(R.id.edit);
                // A tap on the row flips its delete flag, even outside selection mode where the
                // checkbox is hidden, and redraws only that row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alPrebook.get(getAdapterPosition()).isDelete())
                            alPrebook.get(getAdapterPosition()).setDelete(false);
                        else
                            alPrebook.get(getAdapterPosition()).setDelete(true);
                        notifyItemChanged(getAdapterPosition());
                    }
                });
                // The delete option enters selection mode. HomeActivity switches to its action
                // mode, this row is marked, and the full refresh shows a checkbox on every row.
                rlDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).ActionModeChange(true);
                        viewChange = true;
                        alPrebook.get(getAdapterPosition()).setDelete(true);
                        notifyDataSetChanged();
                    }
                });
                // Edit opens PreBookVisitorFragment with this row passed as the Parcelable
                // argument "PrebookVisitor".
                rlEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreBookVisitorFragment objPreBookFragment = new PreBookVisitorFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("PrebookVisitor", alPrebook.get(getAdapterPosition()));
                        objPreBookFragment.setArguments(bundle);
                        Global.ReplaceFragment(objPreBookFragment, Global.editPreBookVisitorFragment, getFragmentManager(), false);
                    }
                });
                // Same toggle as the row tap, so the checkbox and the row's delete flag stay in
                // step.
                cbCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alPrebook.get(getAdapterPosition()).isDelete())
                            alPrebook.get(getAdapterPosition()).setDelete(false);
                        else
                            alPrebook.get(getAdapterPosition()).setDelete(true);
                        notifyItemChanged(getAdapterPosition());
                    }
                });
            }
        }
    }
}
