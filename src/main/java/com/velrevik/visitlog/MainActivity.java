package com.velrevik.visitlog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.velrevik.common.Global;
import com.velrevik.fragment.EmergencyListFragment;
import com.velrevik.fragment.ParkingListFragment;
import com.velrevik.modal.User;

/**
 * A main activity class that extends <code>AppCompatActivity</code> and shows the emergency list ("Type" 1) or the
 * parking list ("Type" 2) in a <code>FrameLayout</code> below a <code>Toolbar</code>.
 * */
public class MainActivity extends AppCompatActivity {
    /**
     * These are static because the fragments and WebService read them. onCreate reassigns them, so
     * they refer to the most recently created MainActivity.
     */
    public static RelativeLayout progressLayout;
    public static AppBarLayout appBarLayout;
    static TextView txtTitle;
    static ImageView ivNavigationDrawer;
    /**
     * The logged-in user's location name and id.
     */
    public static String strDefaultLocation;
    public static int locationId;
    /**
     * Sent as the list's source computer when set; nothing sets it.
     */
    public static String subLocationName;
    /**
     * The "Type" extra: 1 emergency list, 2 parking list.
     */
    short type;

    /**
     * Initialize the views and add the list fragment that "Type" asks for
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setSupportActionBar(findViewById(R.id.appbar));
        appBarLayout = findViewById(R.id.appBarLayout);
        progressLayout = findViewById(R.id.progressLayout);
        txtTitle = findViewById(R.id.txtTitle);
        ivNavigationDrawer = findViewById(R.id.ivNavigationDrawer);
        ivNavigationDrawer.setImageResource(R.mipmap.back);
        ivNavigationDrawer.setOnClickListener(view -> onBackPressed());
        findViewById(R.id.ivShare).setVisibility(View.GONE);

        User objUser = Global.GetUser(this);
        strDefaultLocation = objUser.getLocationName();
        locationId = objUser.getLocationId();

        type = getIntent().getShortExtra("Type", (short) 0);
        if (type == 1)
            Global.AddFragment(new EmergencyListFragment(), EmergencyListFragment.class.getName(), getSupportFragmentManager(), false);
        else
            Global.AddFragment(new ParkingListFragment(), ParkingListFragment.class.getName(), getSupportFragmentManager(), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);

        return true;
    }

    /**
     * Show the user name and hide the items this activity does not handle
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.userName).setTitle(Global.GetUser(this).getUserName());
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.delete).setVisible(false);
        menu.findItem(R.id.search).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handle the click event on the `changePassword`,`logout` menu item
     * @param item The menu item that was clicked
     * @see #ShowConfirmBox(Context, String)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.changePassword) {
            // Change password opens only while the progress overlay is hidden.
            if(progressLayout.getVisibility() == View.GONE) {
                startActivity(new Intent(MainActivity.this,ChangePasswordActivity.class));
            }
        }
        else if (item.getItemId() == R.id.logout) {
            ShowConfirmBox(this, getResources().getString(R.string.signOutWarning));
        }
        return true;
    }

    /**
     * Set the appbar title, and show the back icon when whetherDrawer is true
     * @param mContext A context value
     * @param mTitle A title of the fragment
     * @param whetherDrawer A back icon visibility
     * @param unused Not used; every caller passes 0
     */
    public static void SetAppbar(Context mContext, String mTitle, boolean whetherDrawer, int unused) {
        txtTitle.setText(mTitle);
        ivNavigationDrawer.setVisibility(whetherDrawer ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Leave the detail screen for the list, or close the activity from the list.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
            SetAppbar(this, getResources().getString(type == 1 ? R.string.emergencyList : R.string.parkingList), false, 0);
        }
        else {
            finish();
            progressLayout = null;
        }
    }

    /**
     * Show the confirmation dialog when user will be signOut
     * @param mContext A Context value
     * @param msg A message to be pass
     */
    private void ShowConfirmBox(Context mContext, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Sign-out happens only while the progress overlay is hidden; otherwise "Yes" just
                // closes the dialog.
                if(progressLayout.getVisibility() == View.GONE) {
                    Global.RemoveUser(MainActivity.this);
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    // Clearing the task removes this activity, so back from the login screen
                    // cannot return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                    progressLayout = null;
                }
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
