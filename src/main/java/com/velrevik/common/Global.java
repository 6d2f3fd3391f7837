package com.velrevik.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrevik.modal.User;
import com.velrevik.visitlog.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static state and helpers shared by the activities and fragments.
 */
public class Global {

    /**
     * The one screen the logged-in user may open (a User.str* command id), or "" for the home
     * screen. LoginActivity sets it.
     */
    public static String activityName = "";

    /**
     * The permission command ids of the logged-in user. LoginActivity fills it.
     */
    public static ArrayList<String> alOption = new ArrayList<>();

    /**
     * Back-stack name of the pre-book form opened in edit mode.
     */
    public static String editPreBookVisitorFragment = "EditPreBookVisitorFragment";

    /**
     * SharedPreferences file that holds the logged-in user, one value per User key.
     */
    private static String strPreferences = "User";

    /**
     * Add the fragment to the activity's mainLayout under tag, and add the transaction to the back
     * stack under the same name.
     * @param isAnimation Slide the fragment in and out
     */
    public static void AddFragment(Fragment fragment, String tag, FragmentManager fragmentManager, boolean isAnimation) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isAnimation)
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.add(R.id.mainLayout, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * Replace the fragment in the activity's mainLayout with this one under tag, and add the
     * transaction to the back stack under the same name.
     * @param isAnimation Slide the fragment in and out
     */
    public static void ReplaceFragment(Fragment fragment, String tag, FragmentManager fragmentManager, boolean isAnimation) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isAnimation)
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.mainLayout, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * Return the saved user. With no saved user, numbers are 0, texts "" and the permission list
     * is empty.
     */
    public static User GetUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(strPreferences, Context.MODE_PRIVATE);
        User user = new User();
        user.setId(preferences.getInt(User.strID, 0));
        user.setCompanyId(preferences.getInt(User.strCompanyID, 0));
        user.setLocationId(preferences.getInt(User.strLocationId, 0));
        user.setHostId(preferences.getInt(User.strHostID, 0));
        user.setUserName(preferences.getString(User.strUserName, ""));
        user.setHostName(preferences.getString(User.strHostName, ""));
        user.setEmail(preferences.getString("Email", ""));
        user.setVisitorName(preferences.getString(User.strVisitorName, ""));
        user.setStrUniqueGUID(preferences.getString(User.strUniqueGUID, ""));
        user.setCloudId(preferences.getString(User.strCloudId, ""));
        user.setPassword(preferences.getString(User.strPassword, ""));
        user.setLocationName(preferences.getString(User.strLocationName, ""));
        user.setChecked(preferences.getBoolean(User.strIsChecked, false));

        ArrayList<String> alPermission = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(preferences.getString(User.strPermissionCommands, "[]"));
            for (int i = 0; i < jsonArray.length(); i++)
                alPermission.add(jsonArray.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        user.setAlRoleCommandId(alPermission);
        return user;
    }

    /**
     * Save every field of the user; the permission list is stored as a JSON array text.
     */
    public static void SaveUser(Context context, User user) {
        context.getSharedPreferences(strPreferences, Context.MODE_PRIVATE).edit()
                .putInt(User.strID, user.getId())
                .putInt(User.strCompanyID, user.getCompanyId())
                .putInt(User.strLocationId, user.getLocationId())
                .putInt(User.strHostID, user.getHostId())
                .putString(User.strUserName, user.getUserName())
                .putString(User.strHostName, user.getHostName())
                .putString("Email", user.getEmail())
                .putString(User.strVisitorName, user.getVisitorName())
                .putString(User.strUniqueGUID, user.getStrUniqueGUID())
                .putString(User.strCloudId, user.getCloudId())
                .putString(User.strPassword, user.getPassword())
                .putString(User.strLocationName, user.getLocationName())
                .putBoolean(User.strIsChecked, user.isChecked())
                .putString(User.strPermissionCommands, new JSONArray(user.getAlRoleCommandId()).toString())
                .apply();
    }

    /**
     * Forget the saved user.
     */
    public static void RemoveUser(Context context) {
        context.getSharedPreferences(strPreferences, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void HideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void ToastMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Return true when the active network is connected.
     */
    public static boolean IsInternetAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Return the app's versionName from the package manager.
     */
    public static String GetVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean IsValidEmailId(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
