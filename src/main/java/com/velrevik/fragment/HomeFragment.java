/*
 * Shows a home screen whose four option buttons start hidden. Only those whose command ids appear
 * in the shared Global.alOption list are revealed; with an empty list the user is sent back to the
 * login screen in a fresh task. Button clicks act only while HomeFragment is the top named
 * back-stack entry. Emergency and parking open MainActivity with a short "Type" extra, and
 * pre-book and sign-out add fragments. ParseUser turns a login reply into a User, and JsonParser
 * uses it to refresh the stored user and show buttons from its role commands.
 */
package com.velrevik.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velrevik.common.Global;
import com.velrevik.common.WebService;
import com.velrevik.modal.User;
import com.velrevik.visitlog.LoginActivity;
import com.velrevik.visitlog.MainActivity;
import com.velrevik.visitlog.R;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all four buttons and as a WebService reply listener; of the
 * reply callbacks, only ErrorResponse does anything.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, WebService.ServiceResponseListener {


    Button btnEmergencyList, btnPrebookList, btnSignoutVisitor, btnParkingList;
    /**
     * Stored user read in onCreateView. JsonParser replaces it after saving a newer copy, and
     * PostParameter reads its email and password.
     */
    User objSaveUser;
    Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_home_layout, container, false);

        context = getActivity();

        btnEmergencyList = view.findViewById(R.id.btnEmergencyList);
        btnParkingList = view.findViewById(R.id.btnParkingList);
        btnPrebookList = view.findViewById(R.id.btnPrebookList);
        btnSignoutVisitor = view.findViewById(R.id.btnSignoutVisitor);

        // Everything starts hidden so that only the options granted in SetOption become visible.
        btnEmergencyList.setVisibility(View.GONE);
        btnParkingList.setVisibility(View.GONE);
        btnPrebookList.setVisibility(View.GONE);
        btnSignoutVisitor.setVisibility(View.GONE);

        objSaveUser = Global.GetUser(context);

        // Must run after the buttons are looked up, because it changes their visibility. With no
        // options it leaves for the login screen at once.
        SetOption();

        btnSignoutVisitor.setOnClickListener(this);
        btnPrebookList.setOnClickListener(this);
        btnParkingList.setOnClickListener(this);
        btnEmergencyList.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A button serves only as the view needed to reach the window that holds the keyboard.
        Global.HideKeyboard(context, btnEmergencyList);
    }

    @Override
    public void onClick(View v) {
        // Only react while this fragment is the top entry of the back stack
        if (Objects.requireNonNull(getActivity()).getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The outer count check keeps index count - 1 from going negative. A null or different
            // name at the top means another fragment is showing, so the click is ignored.
            if (getActivity().getSupportFragmentManager().getBackStackEntryAt(Objects
                    .requireNonNull(getFragmentManager())
                    .getBackStackEntryCount() - 1).getName() != null
                    && getActivity().getSupportFragmentManager().getBackStackEntryAt(getFragmentManager()
                    .getBackStackEntryCount() - 1).getName().equals(HomeFragment.class.getName())) {
                if (v.getId() == R.id.btnEmergencyList) {
                    Intent intent = new Intent(context, MainActivity.class);
                    // The value is a short, so the receiver must read it as a short; 1 selects
                    // this branch and 2 the parking branch below.
                    intent.putExtra("Type", (short) 1);
                    // If MainActivity is already in the task, the activities above it are closed
                    // and that instance is brought forward instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else if (v.getId() == R.id.btnPrebookList) {
                    // Added under its class name, which is what later back-stack name checks
                    // compare against.
                    Global.AddFragment(new PreBookVisitorFragment(), PreBookVisitorFragment.class.getName(),
                            getFragmentManager(), false);
                } else if (v.getId() == R.id.btnSignoutVisitor) {
                    Global.AddFragment(new SignOutVisitorFragment(), SignOutVisitorFragment.class.getName(),
                            getFragmentManager(), false);
                } else if (v.getId() == R.id.btnParkingList) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("Type", (short) 2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }
    }


    @Override
    public void GetJsonResponse(String response) {

    }

    @Override
    public void GetJsonArrayResponse(JSONArray response) {

    }

    @Override
    public void ErrorResponse(String response) {
        // Any error reply is treated as lost permission: a toast is shown, then login opens.
        Global.ToastMessage(context.getResources().getString(R.string.noPermission), context);

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so pressing Back cannot
        // return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * Builds the request body from the saved email and password. On JSONException only the stack
     * trace is printed, and the partly filled object is still returned.
     */
    private JSONObject PostParameter() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(User.strUserName, objSaveUser.getEmail());
            jObject.put(User.strPassword, objSaveUser.getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    /**
     * An error flag in the reply sends the user to login. Otherwise the user is rebuilt, stored,
     * and reread, and the buttons are shown from its role commands. An empty command list also
     * sends the user to login.
     */
    private void JsonParser(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            if (jObject.getBoolean(User.strError)) {
                Global.ToastMessage(context.getResources().getString(R.string.noPermission), context);

                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // Email and password come from the saved user, because ParseUser takes them as
                // arguments and does not read them from the reply.
                User user = ParseUser((JSONObject) jObject.get(User.strData), objSaveUser.getEmail(), objSaveUser.getPassword());
                // The old user is removed before the new one is saved, then reread so objSaveUser
                // matches exactly what storage now holds.
                Global.RemoveUser(context);
                Global.SaveUser(context, user);
                objSaveUser = Global.GetUser(context);
                if (objSaveUser.getAlRoleCommandId().size() > 0) {
                    // Ids that match none of the four constants are skipped, and a repeated id
                    // only sets VISIBLE again.
                    for (String strCommandId : objSaveUser.getAlRoleCommandId()) {
                        if (strCommandId.equals(User.strEmergencyList)) {
                            btnEmergencyList.setVisibility(View.VISIBLE);
                        } else if (strCommandId.equals(User.strPrebookVisitor)) {
                            btnPrebookList.setVisibility(View.VISIBLE);
                        } else if (strCommandId.equals(User.strSignoutVisitors)) {
                            btnSignoutVisitor.setVisibility(View.VISIBLE);
                        } else if (strCommandId.equals(User.strParkingList)) {
                            btnParkingList.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    Global.ToastMessage(context.getResources().getString(R.string.noPermission), context);

                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }

        } catch (JSONException e) {
            // A malformed reply is only logged, so the buttons keep their earlier visibility.
            e.printStackTrace();
        }

    }

    /**
     * Builds the user from a login answer's data. Email and password are given rather than read
     * from the answer.
     */
    public static User ParseUser(JSONObject json, String strEmail, String strPassword) throws JSONException {
        // org.json's JSONObject.NULL reports itself equal to null, so opt(key).equals(strNull) is
        // true exactly when the key holds a JSON null. That case picks the default branch.
        String strNull = null;
        User user = new User();

        // For example, "ID": null gives id 0, and "ID": 7 gives 7 through optInt.
        if (!json.opt(User.strID).equals(strNull)) {
            user.setId(json.optInt(User.strID));
        } else {
            user.setId(0);
        }

        // These fields use strict getters, so a missing key or a wrong type throws JSONException
        // to the caller.
        user.setCompanyId(json.getInt(User.strCompanyID));
        user.setEmail(strEmail);
        user.setUserName(json.getString(User.strUserName));
        user.setStrUniqueGUID(json.getString(User.strUniqueGUID));
        user.setChecked(json.getBoolean(User.strIsChecked));

        if (!json.opt(User.strVisitorName).equals(strNull)) {
            user.setVisitorName(json.getString(User.strVisitorName));
        } else {
            user.setVisitorName("");
        }

        if (!json.opt(User.strLocationId).equals(strNull)) {
            user.setLocationId(json.optInt(User.strLocationId));
        } else {
            user.setLocationId(0);
        }

        // Both JSON null and an empty string fall back to "", and the same rule applies to the
        // cloud id and host name below.
        if (!json.opt(User.strLocationName).equals(strNull) && !json.getString(User.strLocationName).equals("")) {
            user.setLocationName(json.getString(User.strLocationName));
        } else {
            user.setLocationName("");
        }

        if (!json.opt(User.strCloudId).equals(strNull) && !json.getString(User.strCloudId).equals("")) {
            user.setCloudId(json.getString(User.strCloudId));
        } else {
            user.setCloudId("");
        }

        if (!json.opt(User.strHostName).equals(strNull) && !json.getString(User.strHostName).equals("")) {
            user.setHostName(json.getString(User.strHostName));
        } else {
            user.setHostName("");
        }

        // An empty string gives host id 0. A non-empty value goes through getInt, which throws if
        // it is not numeric.
        if (!json.opt(User.strHostID).equals(strNull) && !json.getString(User.strHostID).equals("")) {
            user.setHostId(json.getInt(User.strHostID));
        } else {
            user.setHostId(0);
        }

        // optJSONArray returns null when the key is missing or is not an array, and that leaves
        // the permission list empty.
        JSONArray jsonArray = json.optJSONArray(User.strPermissionCommands);

        ArrayList<String> alPermission = new ArrayList<>();

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObjectCommand = jsonArray.getJSONObject(i);
                // Commands whose role id is JSON null or empty are dropped, so the list holds only
                // usable ids.
                if (!jObjectCommand.opt(User.strRoleCommandId).equals(strNull) && !jObjectCommand.optString
                        (User.strRoleCommandId).equals("")) {

                    alPermission.add(jObjectCommand.optString(User.strRoleCommandId));
                }
            }
        }

        user.setAlRoleCommandId(alPermission);
        // The password is set from the argument, which keeps the stored user able to sign in
        // again.
        user.setPassword(strPassword);
        return user;
    }

    /**
     * Reveals buttons from the shared Global.alOption list rather than from objSaveUser. If the
     * list is empty, it shows a toast and restarts at login.
     */
    private void SetOption() {
        if (Global.alOption.size() > 0) {
            for (String strCommandId : Global.alOption) {
                if (strCommandId.equals(User.strEmergencyList)) {
                    btnEmergencyList.setVisibility(View.VISIBLE);
                } else if (strCommandId.equals(User.strPrebookVisitor)) {
                    btnPrebookList.setVisibility(View.VISIBLE);
                } else if (strCommandId.equals(User.strSignoutVisitors)) {
                    btnSignoutVisitor.setVisibility(View.VISIBLE);
                } else if (strCommandId.equals(User.strParkingList)) {
                    btnParkingList.setVisibility(View.VISIBLE);
                }
            }

        } else {
            Global.ToastMessage(context.getResources().getString(R.string.noPermission), context);

            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
