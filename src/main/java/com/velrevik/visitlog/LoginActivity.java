package com.velrevik.visitlog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrevik.common.Global;
import com.velrevik.common.WebService;
import com.velrevik.modal.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login activity class that extends <code>AppCompatActivity</code> for the login webservice. It is the launcher.
 * */
public class LoginActivity extends AppCompatActivity implements WebService.ServiceResponseListener {

    EditText etEmail, etPassword;
    Button btnLogin;
    TextView txtForgotPassword, txtVersion;
    String strNull = null;
    /**
     * Static field: each onCreate reassigns it, and a successful login sets it to null.
     */
    public static RelativeLayout progressLayout;

    /**
     * Initialize all views.
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        String ver = String.format(getString(R.string.version), Global.GetVersionName(this));
        txtVersion.setText(ver);

        btnLogin.setOnClickListener(view -> {
            Global.HideKeyboard(LoginActivity.this,view);
            // Only emptiness is checked, the e-mail first.
            if (etEmail.getText().toString().isEmpty()) {
                Global.ToastMessage(getResources().getString(R.string.emailMsg),LoginActivity.this);
            } else if (etPassword.getText().toString().isEmpty()) {
                Global.ToastMessage(getResources().getString(R.string.passwordMsg),LoginActivity.this);
            } else {
                // No request is sent while offline; a toast is shown instead.
                if(Global.IsInternetAvailable(LoginActivity.this)) {
                    WebService.PostJsonStringServiceData(LoginActivity.this, WebService.mainUrl + WebService.Login,PostParameter());
                }
                else{
                    Global.ToastMessage(getResources().getString(R.string.internetMsg),LoginActivity.this);
                }
            }
        });

        txtForgotPassword.setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class)));
    }

    /**
     * A callback that shows the error message, or saves the user and opens the home screen
     * @param response - A response
     * */
    @Override
    public void GetJsonResponse(String response) {
        // A null response is ignored, and the screen stays open.
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.getBoolean(User.strError)) {
                    Global.ToastMessage(jsonObject.getString(User.strMessage), LoginActivity.this);
                } else {
                    User user = JsonParser(jsonObject.getJSONObject(User.strData));
                    Global.SaveUser(LoginActivity.this, user);
                    Global.alOption = user.getAlRoleCommandId();

                    // A user permitted exactly one of the four screens starts on it.
                    HashSet<String> hsScreen = new HashSet<>(user.getAlRoleCommandId());
                    hsScreen.retainAll(Arrays.asList(User.strEmergencyList, User.strPrebookVisitor, User.strSignoutVisitors, User.strParkingList));
                    Global.activityName = hsScreen.size() == 1 ? hsScreen.iterator().next() : "";

                    progressLayout = null;
                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    finish();
                }
            } catch (JSONException e) {
                // Malformed JSON, or a missing or mistyped key, ends here with no message shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Not used.
     * @param response - A response
     * */
    @Override
    public void GetJsonArrayResponse(JSONArray response) {

    }

    /**
     * Not used.
     * @param message - A response message
     * */
    @Override
    public void ErrorResponse(String message) {

    }

    /**
     * Return the request body with the entered e-mail as user name and the password.
     * */
    private JSONObject PostParameter() {
        JSONObject params = new JSONObject();
        try {
            params.put(User.strUserName,etEmail.getText().toString());
            params.put(User.strPassword,etPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Build the user from the answer's data the way HomeFragment reads it. E-mail and password
     * come from the fields.
     * @param json - The answer's data object
     * */
    private User JsonParser(JSONObject json) throws JSONException {
        User user = new User();

        // For a JSON null, opt returns JSONObject.NULL, whose equals(null) is true.
        if (!json.opt(User.strID).equals(strNull)) {
            user.setId(json.optInt(User.strID));
        } else {
            user.setId(0);
        }

        user.setCompanyId(json.getInt(User.strCompanyID));
        user.setEmail(etEmail.getText().toString());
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

        // A JSON null and an empty string both end up as "".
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

        if (!json.opt(User.strHostID).equals(strNull) && !json.getString(User.strHostID).equals("")) {
            user.setHostId(json.getInt(User.strHostID));
        } else {
            user.setHostId(0);
        }

        JSONArray jsonArray = json.optJSONArray(User.strPermissionCommands);

        ArrayList<String> alPermission = new ArrayList<>();

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObjectCommand = jsonArray.getJSONObject(i);
                // Only ids that are neither JSON null nor empty enter the permission list.
                if (!jObjectCommand.opt(User.strRoleCommandId).equals(strNull) && !jObjectCommand.optString
                        (User.strRoleCommandId).equals("")) {

                    alPermission.add(jObjectCommand.optString(User.strRoleCommandId));
                }
            }
        }

        user.setAlRoleCommandId(alPermission);
        user.setPassword(etPassword.getText().toString());
        return user;
    }
}
