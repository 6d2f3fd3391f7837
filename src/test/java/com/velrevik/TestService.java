package com.velrevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrevik.common.Global;
import com.velrevik.visitlog.ForgotPasswordActivity;
import com.velrevik.visitlog.HomeActivity;
import com.velrevik.visitlog.LoginActivity;
import com.velrevik.visitlog.MainActivity;

import com.velrevik.visitlog.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import webservice.StubWebService;

/**
 * Test support: the stand-in web service (stubs/server) on a free port, and waiting for Volley's answers.
 */
public final class TestService {

    private TestService() {
    }

    /**
     * Starts the stand-in once per JVM and points the app's webservice.url setting at it; every later call
     * reloads its seed. The reset is kept as a Runnable in the system properties, since each Robolectric
     * sandbox loads these classes anew. The app's static state is set back as at a new process.
     */
    public static synchronized void Start() {
        Global.activityName = "";
        Global.alOption = new ArrayList<>();
        LoginActivity.progressLayout = null;
        ForgotPasswordActivity.progressLayout = null;
        MainActivity.progressLayout = null;
        HomeActivity.progressLayout = null;
        Runnable reset = (Runnable) System.getProperties().get("webservice.reset");
        if (reset != null) {
            reset.run();
            return;
        }
        StubWebService service = StubWebService.start(0);
        System.setProperty("webservice.url", service.url());
        System.getProperties().put("webservice.reset", (Runnable) service::reset);
    }

    /** Types the e-mail and password into a new login screen and presses the login button. */
    public static LoginActivity LogIn(String email, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    /** Logs in and opens the activity that the login screen starts, as Android would. */
    public static Activity LogInToHome(String email, String password) {
        LoginActivity login = LogIn(email, password);
        WaitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Runs the main looper until the condition holds (Volley answers on it), for at most ten seconds. */
    public static void WaitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the service's answer");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the activity that the given one started, as Android would. */
    public static <T extends Activity> T StartNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + " to be started, was " + next);
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Pulls the layout down with a finger far enough to refresh. SwipeRefreshLayout calls its listener when the
     * spinner's move animation ends, which Robolectric never draws, so that end is delivered here.
     */
    public static void PullToRefresh(SwipeRefreshLayout layout) throws Exception {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int y = 50; y <= 600; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 600, 0));
        for (int i = 0; i < layout.getChildCount(); i++) {
            View spinner = layout.getChildAt(i);
            if (spinner.getAnimation() != null) {
                Method end = spinner.getClass().getMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(spinner);
            }
        }
    }

    /** Lays out the screen and returns the text that each shown row of the list has in the view textId. */
    public static List<String> RowTexts(RecyclerView list, int textId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
