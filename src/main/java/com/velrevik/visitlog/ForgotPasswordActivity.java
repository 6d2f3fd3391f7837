package com.velrevik.visitlog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrevik.common.Global;
import com.velrevik.common.WebService;
import com.velrevik.modal.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A forgot password activity class that extends <code>AppCompatActivity</code> for the forgot password webservice.
 * */
public class ForgotPasswordActivity extends AppCompatActivity implements WebService.ServiceResponseListener {

    EditText etEmail;
    float dpHeight, dpWidth;
    DisplayMetrics displayMetrics;
    Button btnSend;
    TextView txtVersion;
    /**
     * Static field: each onCreate reassigns it, and a successful response and onDestroy set it to
     * null.
     */
    public static RelativeLayout progressLayout;

    /**
     * Initialize all views.
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        etEmail = findViewById(R.id.etEmail);
        progressLayout = findViewById(R.id.progressLayout);

        displayMetrics = getResources().getDisplayMetrics();
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        // For example, 1080 px wide at density 3.0 gives a dpWidth of 360, which SetEditText uses
        // for the margins.
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        btnSend = findViewById(R.id.btnSend);
        txtVersion = findViewById(R.id.txtVersion);
        String ver = String.format(getString(R.string.version), Global.GetVersionName(this));
        txtVersion.setText(ver);

        SetEditText();

        btnSend.setOnClickListener(view -> {
            Global.HideKeyboard(ForgotPasswordActivity.this,view);
            // Only emptiness is checked. The text is neither trimmed nor checked for e-mail format
            // before it is sent.
            if (etEmail.getText().toString().isEmpty()) {
                Global.ToastMessage(getResources().getString(R.string.emailMsg),ForgotPasswordActivity.this);
            } else {
                // No request is sent while offline; a toast is shown instead.
                if(Global.IsInternetAvailable(ForgotPasswordActivity.this)) {
                    WebService.PostJsonStringServiceData(ForgotPasswordActivity.this, WebService.mainUrl + WebService.ForgetPassword,PostParameter());
                }
                else{
                    Global.ToastMessage(getResources().getString(R.string.internetMsg),ForgotPasswordActivity.this);
                }
            }
        });
    }

    /**
     * Release the static view, so that it does not keep this closed screen alive.
     * */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressLayout = null;
    }

    /**
     * A callback that shows the response message and closes the screen on success
     * @param response - A response
     * */
    @Override
    public void GetJsonResponse(String response) {
        // A null response is ignored, and the screen stays open.
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // An error flag shows the server message and keeps the screen open so the address
                // can be corrected.
                if (jsonObject.getBoolean(User.strError)) {
                    Global.ToastMessage(jsonObject.getString(User.strMessage), ForgotPasswordActivity.this);
                } else {
                    // finish() only requests that the activity close, so the toast below still
                    // runs with this activity as its context.
                    finish();
                    progressLayout = null;
                    Global.ToastMessage(jsonObject.getString(User.strMessage), ForgotPasswordActivity.this);
                }
            } catch (JSONException e) {
                // Malformed JSON, or a missing error or message key, ends here with no message
                // shown.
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
        LinearLayout.LayoutParams paramsEtEmail = (LinearLayout.LayoutParams) etEmail.getLayoutParams();
        // The horizontal margins are 10% of dpWidth, rounded. A dpWidth of 360 gives 36 on each
        // side, and the bottom margin is 16.
        paramsEtEmail.setMargins(Math.round(dpWidth * 10/ 100),0,Math.round(dpWidth * 10/ 100),16);

        LinearLayout.LayoutParams paramsBtnSend = (LinearLayout.LayoutParams) btnSend.getLayoutParams();
        paramsBtnSend.setMargins(Math.round(dpWidth * 10/ 100),0,Math.round(dpWidth * 10/ 100),16);
    }

    /**
     * Return the request body with the entered e-mail as user name.
     * */
    private JSONObject PostParameter() {
        JSONObject params = new JSONObject();
        try {
            // The e-mail is sent exactly as typed, as the user name.
            params.put(User.strUserName,etEmail.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
