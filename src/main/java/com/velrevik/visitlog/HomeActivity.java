/*
 * Hosts the signed-in screens: a toolbar above a frame into which fragments are added or replaced
 * through Global helpers. Global.activityName chooses the first content: a forward to
 * MainActivity, a delayed fragment, or HomeFragment. Views and menu items are kept in static
 * fields, so the static SetAppbar and other callers can change the header without a reference to
 * this instance. The back key and the home icon both go through ResetAppBar, which reads the name
 * of the top back-stack entry to decide whether to pop, leave list selection mode or only reset
 * the title. Delete is broadcast as a ListDeleteEvent on EventBus, and logout clears the stored
 * user and restarts in LoginActivity.
 */
package com.velrevik.visitlog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.velrevik.common.Global;
import com.velrevik.fragment.HomeFragment;
import com.velrevik.fragment.ParkingListFragment;
import com.velrevik.fragment.PreBookVisitorFragment;
import com.velrevik.fragment.PreBookingListFragment;
import com.velrevik.fragment.PreBookingSearchFragment;
import com.velrevik.fragment.SignOutVisitorFragment;
import com.velrevik.modal.ListDeleteEvent;
import com.velrevik.modal.User;

import org.greenrobot.eventbus.EventBus;

/**
 * A home activity class that extends <code>AppCompatActivity</code> and shows its fragments in a <code>FrameLayout</code>
 * below a shared <code>Toolbar</code>. List delete requests are posted through <code>EventBus</code>.
 * @see EventBus
 * */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These static fields are overwritten by InitView on each onCreate, so they always point at
     * the views of the latest HomeActivity.
     */
    public static Toolbar appbar;
    public static AppBarLayout appBarLayout;
    public static TextView txtTitle;
    public static ImageView ivNavigationDrawer,ivShare;
    FrameLayout mainLayout;
    public static RelativeLayout progressLayout;
    /**
     * True for 2000 ms after a first back press at the stack root; a second press in that window
     * finishes the activity.
     */
    boolean doubleBackToExitPressedOnce;
    /**
     * Set in onPrepareOptionsMenu; SetAppbar, ResetAppBar and ActionModeChange read them, so those
     * calls need the menu to have been prepared first.
     */
    public static MenuItem share,delete,actionMore;
    public static MenuItem search;

    /**
     * Initialize all views in home activity
     * @see #InitView()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_layout);
        InitView();

        // A non-empty name either forwards to MainActivity and finishes this activity, or adds one
        // fragment. Any non-empty name not matched here adds nothing to the frame.
        if(!Global.activityName.equals("")){
            if(Global.activityName.equals(User.strEmergencyList)){
                Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                // The Type extra is put as a short (1 here, 2 for the parking list); the cast
                // makes it a short extra rather than an int.
                intent.putExtra("Type", (short) 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            else if(Global.activityName.equals(User.strPrebookVisitor)){
                // The fragment is added one second later through a Handler on the thread that runs
                // onCreate, not during onCreate itself.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Global.AddFragment(new PreBookVisitorFragment(), PreBookVisitorFragment.class.getName(), getSupportFragmentManager(), false);
                    }
                },1000);
            }
            else if(Global.activityName.equals(User.strSignoutVisitors)){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Global.AddFragment(new SignOutVisitorFragment(), SignOutVisitorFragment.class.getName(), getSupportFragmentManager(), false);
                    }
                },1000);
            }
            else if(Global.activityName.equals(User.strParkingList)){
                Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                intent.putExtra("Type", (short) 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        }
        else
            Global.AddFragment(new HomeFragment(), HomeFragment.class.getName(), getSupportFragmentManager(),false);
    }

    /**
     * Reset the appBar when no activity was requested and at most one fragment is on the back stack
     * @see #ResetAppBar()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Only in default mode, and with zero or one back-stack entry. With an empty stack,
        // ResetAppBar takes its last branch and only sets the title to home.
        if(Global.activityName.equals("")){
            if(getSupportFragmentManager().getBackStackEntryCount() <= 1)
                ResetAppBar();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);

        return true;
    }

    /**
     * Show the user name and keep references to the menu items
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the user name is refreshed, share is hidden
        // again and the static item references are replaced.
        menu.findItem(R.id.userName).setTitle(Global.GetUser(this).getUserName());
        share = menu.findItem(R.id.share);
        share.setVisible(false);
        delete = menu.findItem(R.id.delete);
        actionMore = menu.findItem(R.id.action_more);
        search = menu.findItem(R.id.search);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handle the click event on the `changePassword`,`logout`,`search`,`delete` menu item
     * @param item The menu item that was clicked
     * @see #ShowConfirmBox(Context, String)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so selection counts as handled whichever branch runs.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.changePassword) {
            // The tap is ignored while the progress overlay is showing.
            if(progressLayout.getVisibility() == View.GONE) {
                startActivity(new Intent(HomeActivity.this,ChangePasswordActivity.class));
            }
        }
        else if (item.getItemId() == R.id.logout) {
            ShowConfirmBox(this, getResources().getString(R.string.signOutWarning));
        }
        else if (item.getItemId() == R.id.search) {
            // Takes the top back-stack entry's name as the fragment tag and casts the fragment to
            // PreBookingListFragment. Search is made visible by SetAppbar only when that fragment
            // is on top, and by ActionModeChange(false). Its list object is cleared before the
            // search fragment replaces it.
            PreBookingListFragment tempPreBookingListFragment = ((PreBookingListFragment) getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));

            if(tempPreBookingListFragment != null){
                tempPreBookingListFragment.objPrebookList = null;
            }
            Global.ReplaceFragment(new PreBookingSearchFragment(), PreBookingSearchFragment.class.getName(), getSupportFragmentManager(), false);
        }
        else if(item.getItemId() == R.id.delete){
            // Handled by whatever subscriber is registered on the default EventBus at that moment;
            // this activity holds no list itself.
            EventBus.getDefault().post(new ListDeleteEvent());
        }
        return true;
    }

    /**
     * Initialize the view
     */
    private void InitView() {
        appbar = findViewById(R.id.appbar);
        // The action bar is installed only if the layout contains the toolbar.
        if(appbar != null) {
            setSupportActionBar(appbar);
        }

        appBarLayout = findViewById(R.id.appBarLayout);
        mainLayout = findViewById(R.id.mainLayout);
        progressLayout = findViewById(R.id.progressLayout);
        txtTitle = findViewById(R.id.txtTitle);

        ivNavigationDrawer = findViewById(R.id.ivNavigationDrawer);

        // INVISIBLE keeps the icon's space in the toolbar in default mode; GONE removes it when a
        // specific activity was requested. ResetAppBar repeats this rule.
        if(Global.activityName.equals("")) {
            ivNavigationDrawer.setVisibility(View.INVISIBLE);
        }
        else {
            ivNavigationDrawer.setVisibility(View.GONE);
        }

        ivShare = findViewById(R.id.ivShare);
        ivShare.setVisibility(View.GONE);

        ivNavigationDrawer.setOnClickListener(this);
        ivShare.setOnClickListener(this);
    }

    /**
     * Set the appbar title,as well as Home logo visibility
     * @param mContext A context value
     * @param mTitle A title of the fragment
     * @param whetherDrawer A drawer(Home Logo) visibility
     */
    public static void SetAppbar(Context mContext, String mTitle, boolean whetherDrawer) {
         // Updates the title and then checks the top back-stack entry name in order; an empty
         // stack or a null name falls through to the last branch. mContext must be an
         // AppCompatActivity because of the cast below.
         txtTitle.setText(mTitle);
        // With whetherDrawer false, the home icon's visibility is left as it was; nothing hides it
        // here.
        if (whetherDrawer) {
            ivNavigationDrawer.setVisibility(View.VISIBLE);
            ivNavigationDrawer.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.ic_home));
        }

        AppCompatActivity activity = (AppCompatActivity)mContext;

        if(activity.getSupportFragmentManager().getBackStackEntryCount() != 0 && activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null && activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(PreBookVisitorFragment.class.getName())){
            // With PreBookVisitorFragment on top, the share icon becomes a list icon; tapping it
            // in onClick opens PreBookingListFragment.
            ivShare.setVisibility(View.VISIBLE);
            ivShare.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.ic_view_list));

            actionMore.setVisible(true);
            search.setVisible(false);
        }
        else if(activity.getSupportFragmentManager().getBackStackEntryCount() != 0 && activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null && activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(PreBookingListFragment.class.getName())){
            // Both list and search screens turn the left icon into a back arrow, and its tap goes
            // to ResetAppBar, which pops the stack.
            ivNavigationDrawer.setVisibility(View.VISIBLE);
            ivNavigationDrawer.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.back));

            ivShare.setVisibility(View.GONE);
            actionMore.setVisible(false);
            search.setVisible(true);
        }
        else if(activity.getSupportFragmentManager().getBackStackEntryCount() != 0 && activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null && activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(PreBookingSearchFragment.class.getName())){
            ivNavigationDrawer.setVisibility(View.VISIBLE);
            ivNavigationDrawer.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.back));
            ivShare.setVisibility(View.GONE);
            actionMore.setVisible(false);
            search.setVisible(false);
        }
        else if(activity.getSupportFragmentManager().getBackStackEntryCount() != 0 && activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null && activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(Global.editPreBookVisitorFragment)){
            ivShare.setVisibility(View.GONE);
            actionMore.setVisible(true);
            search.setVisible(false);
        }
        else{
            ivShare.setVisibility(View.GONE);
            actionMore.setVisible(true);
            search.setVisible(false);
        }
    }

    /**
     * Handle the click event on the `home logo`, and `view list logo` view
     * @param view  The click view which is visible on the HomeActivity
     * @see #ResetAppBar()
     */
    @Override
    public void onClick(View view) {
        Global.HideKeyboard(this,view);
        // The left icon acts as home or back depending on what SetAppbar or InitView last set; in
        // every case its tap goes through ResetAppBar.
        if (view.getId() == R.id.ivNavigationDrawer) {
            ResetAppBar();
        }
        else if (view.getId() == R.id.ivShare) {
            Global.ReplaceFragment(new PreBookingListFragment(), PreBookingListFragment.class.getName(), getSupportFragmentManager(), false);
        }
    }

    /**
     * Handle the exit of app when app will press back twice.
     */
    @Override
    public void onBackPressed() {
        Global.HideKeyboard(HomeActivity.this, mainLayout);

        // With more than one entry, the key is passed to ResetAppBar: it pops or leaves selection
        // mode, and the activity is not finished.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            ResetAppBar();
        }
        else {
            if (doubleBackToExitPressedOnce) {
                finish();
            }
            else {
                // Example: a press at 0 ms sets the flag and shows the toast; a second press
                // before 2000 ms finishes; after 2000 ms the posted reset clears the flag.
                doubleBackToExitPressedOnce = true;
                if (getApplicationContext() != null) {

                    Global.ToastMessage(getResources().getString(R.string.exitMsg),this);
                    new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                }
            }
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
                // Logout goes ahead only if the progress overlay is hidden. NEW_TASK with
                // CLEAR_TASK clears the whole task, so this activity is removed as LoginActivity
                // starts.
                if(progressLayout.getVisibility() == View.GONE) {
                    Global.RemoveUser(HomeActivity.this);
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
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

    /**
     * Reset the Appbar, so that the appropriate logo will be visible on the header of the app.
     * */
    public void ResetAppBar() {
        // setElevation exists only from API 21, hence the version check; the value is in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(8);
        }
        // Restores the share drawable that SetAppbar may have swapped for the list icon, and hides
        // it.
        ivShare.setImageDrawable(ContextCompat.getDrawable(this,R.mipmap.share));
        ivShare.setVisibility(View.GONE);
        if(Global.activityName.equals("")) {
            ivNavigationDrawer.setVisibility(View.INVISIBLE);
        }
        else {
            ivNavigationDrawer.setVisibility(View.GONE);
        }

        // Acts only when the top entry is one of six known names. Any other top, or an empty
        // stack, only sets the title to home, without popping.
        if(getSupportFragmentManager().getBackStackEntryCount() != 0 && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null && (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(PreBookingSearchFragment.class.getName()) || getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(PreBookingListFragment.class.getName()) || getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(PreBookVisitorFragment.class.getName()) || getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(SignOutVisitorFragment.class.getName()) ||getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(Global.editPreBookVisitorFragment) || getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(ParkingListFragment.class.getName()))){
            if(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(PreBookVisitorFragment.class.getName()) || getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(SignOutVisitorFragment.class.getName())){
                txtTitle.setText(getResources().getString(R.string.home));
            }

            // While delete is visible (list selection mode), back leaves selection through
            // ViewChange instead of popping, except on the parking list. Example: with
            // PreBookingSearchFragment on top and delete hidden, one entry is popped. The list
            // fragment is looked up by its class-name tag.
            if(delete.isVisible() && !getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(ParkingListFragment.class.getName())){
                PreBookingListFragment tempPreBookingListFragment = ((PreBookingListFragment) getSupportFragmentManager().findFragmentByTag(PreBookingListFragment.class.getName()));
                tempPreBookingListFragment.ViewChange();
            }
            else{
                // popBackStack is asynchronous, so the stack still has the old top until the
                // fragment manager runs the pop.
                getSupportFragmentManager().popBackStack();
            }
        }
        else{
            txtTitle.setText(getResources().getString(R.string.home));
        }
    }

    /**
     * Change the actionMode,according to boolean actionMode
     * */
    public void ActionModeChange(boolean actionMode) {
        // Keeps search and delete mutually exclusive: true shows delete for selection mode, false
        // brings search back.
        search.setVisible(!actionMode);
        delete.setVisible(actionMode);
    }
}
