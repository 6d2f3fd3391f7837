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
import com.velrevik.fragment.HomeFragment;
import com.velrevik.modal.User;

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

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        progressLayout = findViewById(R.id.progressLayout);

        btnLogin = findViewById(R.id.btnLogin);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        txtVersion = findViewById(R.id.txtVersion);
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
                    User user = HomeFragment.ParseUser(jsonObject.getJSONObject(User.strData), etEmail.getText().toString(), etPassword.getText().toString());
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
}
