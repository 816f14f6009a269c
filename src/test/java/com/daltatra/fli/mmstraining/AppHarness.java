package com.daltatra.fli.mmstraining;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.daltatra.fli.mmstraining.backend.BackendServer;
import com.daltatra.fli.mmstraining.data.model.User;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;

import org.junit.rules.ExternalResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as a phone would, against the backend replacement, and lets a test act as the user. */
public final class AppHarness {
    public static final String EMAIL = "julie.martin@mmstraining.test";
    public static final String PASSWORD = "Julie2024!";
    /** An account that has paid its subscription (payer "1"). */
    public static final String PAID_EMAIL = "thomas.bernard@mmstraining.test";
    public static final String PAID_PASSWORD = "Thomas2024!";

    private AppHarness() {
    }

    /** Each test gets a fresh backend replacement, and the sign-in and billing stand-ins as nobody set them. */
    public static final class Backend extends ExternalResource {
        public BackendServer server;

        @Override
        protected void before() throws IOException {
            server = BackendServer.start();
        }

        @Override
        protected void after() {
            // Process-wide sign-in and billing state is reset so the next test starts signed out
            // with no queued purchase answer.
            BillingClient.reset();
            AccessToken.setCurrentAccessToken(null);
            GoogleSignIn.setSignedInAccount(null);
            server.stop();
        }
    }

    /** The push service hands the app its device token, as Firebase does after install. */
    public static void deliverDeviceToken(String token) {
        Robolectric.buildService(MyFirebaseMessagingService.class).get().onNewToken(token);
    }

    /** A user who logged in earlier: logs in on the replacement and keeps the user where the app keeps it. */
    public static User storeLoggedUser(String email, String password) throws IOException {
        // Each login opens a new session on the replacement, so logging in while the app runs
        // makes the app's own session count as opened elsewhere.
        User user = MMStrainingApiService.Companion.invoke().login(email, password, "").execute().body().getData().getUser();
        // commit() rather than apply(), so the user is written before the activity that reads it
        // is started.
        RuntimeEnvironment.getApplication().getSharedPreferences(BaseMMStrainingActivityKt.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(BaseMMStrainingActivityKt.USER_EXTRA, new Gson().toJson(user)).commit();
        return user;
    }

    /** Starts the app as its launcher does for a user who logged in earlier: the home menu. */
    public static MainActivity launchLoggedIn(String email, String password) throws IOException {
        // Order matters: the device token and the user must be stored before MainActivity starts,
        // because it reads both on start.
        deliverDeviceToken("device-token");
        storeLoggedUser(email, password);
        return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    public static NavController navController(Activity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /** The fragment the main graph shows now. */
    public static Fragment currentFragment(FragmentActivity activity) {
        // The primary navigation fragment of the nav host is the destination shown now.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // setup() runs create, start, resume and makes the activity visible; the idle then runs
        // what those steps posted.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    public static void idle() {
        // With the paused main looper, posted work runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (answers of the replacement arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline, checked only after the condition, so a condition met on the last
        // pass still succeeds.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // Gives the threads that receive the HTTP answers time to post them before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the message dialog an answer makes the app show (the "Chargement" progress dialogs left aside). */
    public static AlertDialog waitForMessageDialog() {
        // ProgressDialog extends AlertDialog, so the progress dialogs must be excluded explicitly
        // or they would be returned first.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    /** The list row that shows the text. */
    public static View row(Activity activity, String text) {
        // Fails when no text matches or the view is not inside a RecyclerView, because the walk
        // then climbs past the root.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // contentEquals matches any CharSequence text, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first, and the first match wins.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the screen shows, in order. */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; a parent's text comes before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
