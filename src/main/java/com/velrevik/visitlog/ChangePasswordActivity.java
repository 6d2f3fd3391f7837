/*
 * Lets the signed-in user set a new password. onCreate finds the views, shows the version text and
 * sizes the side margins from the screen width. The click handler validates the two fields, checks
 * connectivity and posts a JSON body to the change-password endpoint. It passes this activity as
 * the listener, so the reply comes back in GetJsonResponse, which toasts the server message and
 * closes the screen only when the error flag is false.
 */
package com.velrevik.visitlog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrevik.common.Global;
import com.velrevik.common.WebService;
import com.velrevik.modal.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change password activity class that extends <code>AppCompatActivity</code> for changing the password of the user.
 * */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, WebService.ServiceResponseListener {

    Button btnChangePassword;
    EditText etNewPassword,etConfirmPassword;
    /**
     * Screen size in density-independent units, computed once in onCreate; SetEditText reads
     * dpWidth, so it must be set before that call.
     */
    float dpHeight, dpWidth;
    DisplayMetrics displayMetrics;
    TextView txtVersion;


    /**
     * Initialize all views.
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        displayMetrics = getResources().getDisplayMetrics();
        // Pixels divided by density, e.g. 1080 px wide at density 2.75 gives a dpWidth of about
        // 392.7.
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        btnChangePassword = findViewById(R.id.btnChangePassword);
        txtVersion = findViewById(R.id.txtVersion);

        String ver = String.format(getString(R.string.version), Global.GetVersionName(this));
        txtVersion.setText(ver);
        // Runs after dpWidth is computed and the three views are found; called earlier, dpWidth
        // would still be 0 and every side margin would be 0.
        SetEditText();

        btnChangePassword.setOnClickListener(this);
    }

    /**
     * Handle the click on the change password button: validate the input and invoke the webservice.
     * @see #CheckValidation()
     * @see #PostParameter()
     * */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnChangePassword){
            Global.HideKeyboard(this,view);
            if (CheckValidation()) {
                if(Global.IsInternetAvailable(this)) {
                    // The body is built at click time from the current field text, after
                    // CheckValidation has passed.
                    WebService.PostJsonStringServiceData(this, WebService.mainUrl + WebService.ChangePassword,PostParameter());
                }
                else{
                    Global.ToastMessage(getResources().getString(R.string.internetMsg),this);
                }
            }
        }
    }

    /**
     * A callback that shows the response message and closes the screen on success
     * @param response - A response
     * */
    @Override
    public void GetJsonResponse(String response) {
        if(response != null){
            try{
                JSONObject jsonObject = new JSONObject(response);
                // getBoolean throws JSONException if the key is missing or not a boolean; both
                // branches toast the same message key, and only the success branch calls finish.
                if (jsonObject.getBoolean(User.strError)) {
                    Global.ToastMessage(jsonObject.getString(User.strMessage),this);
                } else {
                    Global.ToastMessage(jsonObject.getString(User.strMessage),this);
                    finish();
                }
            }
            catch (JSONException e){
                // A malformed reply is only logged: no toast is shown and the screen stays open.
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
     * Initialize the marginLeft,marginRight,marginBottom
     * */
    private void SetEditText(){
        LinearLayout.LayoutParams paramsEtNewPassword = (LinearLayout.LayoutParams) etNewPassword.getLayoutParams();
        // Left and right margins are 10% of dpWidth, e.g. 392.7 * 10 / 100 = 39.27, rounded to 39;
        // the bottom margin is a fixed 16 and the top is 0.
        paramsEtNewPassword.setMargins(Math.round(dpWidth * 10/ 100),0,Math.round(dpWidth * 10/ 100),16);

        LinearLayout.LayoutParams paramsEtConfirmPassword = (LinearLayout.LayoutParams) etConfirmPassword.getLayoutParams();
        paramsEtConfirmPassword.setMargins(Math.round(dpWidth * 10/ 100),0,Math.round(dpWidth * 10/ 100),16);

        LinearLayout.LayoutParams paramsBtnChangePassword = (LinearLayout.LayoutParams) btnChangePassword.getLayoutParams();
        paramsBtnChangePassword.setMargins(Math.round(dpWidth * 10/ 100),0,Math.round(dpWidth * 10/ 100),16);
    }

    /**
     * Check password and confirm password validation of User Activity
     * */
    private boolean CheckValidation() {
        // The branches are checked in order: both fields empty, or either one empty, gives
        // changePasswordMsg; both filled but different (e.g. "abc" and "abd") gives
        // confirmPasswordMsg. Text is not trimmed, so a field holding only spaces counts as
        // filled.
        boolean ret = true;
        if((etNewPassword.getText().toString().equals(""))&&(etConfirmPassword.getText().toString().equals(""))){
            ret = false;
            Global.ToastMessage(getResources().getString(R.string.changePasswordMsg),this);
        }
        else if((etNewPassword.getText().toString().equals(""))&&(!etConfirmPassword.getText().toString().equals(""))){
            ret = false;
            Global.ToastMessage(getResources().getString(R.string.changePasswordMsg),this);
        }
        else if((etConfirmPassword.getText().toString().equals(""))&&(!etNewPassword.getText().toString().equals(""))){
            ret = false;
            Global.ToastMessage(getResources().getString(R.string.changePasswordMsg),this);
        }
        else if((!etNewPassword.getText().toString().equals(""))&&(!etConfirmPassword.getText().toString().equals(""))&&(!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString()))){
            ret = false;
            Global.ToastMessage(getResources().getString(R.string.confirmPasswordMsg),this);
        }
        return ret;
    }

    /**
     * Return the request body with the user's e-mail and the new password.
     * */
    private JSONObject PostParameter() {
        JSONObject params = new JSONObject();
        try {
            params.put(User.strUserName,Global.GetUser(this).getEmail());
            // Sending the confirm field is equivalent to sending the new one, because
            // CheckValidation has already required them to be equal; the user-name key carries the
            // stored user's e-mail.
            params.put(User.strPassword,etConfirmPassword.getText().toString());
        } catch (JSONException e) {
            // On JSONException the object is returned partly filled and the request is still sent.
            e.printStackTrace();
        }
        return params;
    }
}
