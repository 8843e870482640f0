package com.zenlevio.surgery.instruments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.zenlevio.surgery.instruments.database.RegistrationUtilDAO;
import com.zenlevio.surgery.instruments.objects.User;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared by the tests: one backend stand-in per test run on the free loopback port that the
 * backend.url setting names, ways to let the app's looper and Volley run, and the steps and reads
 * several test classes take alike (a registered user, the sign-in picker, a screen's texts).
 */
public final class TestSupport {

    public static final BackendServer BACKEND;

    static {
        try {
            // The build names a free port in backend.url before any test runs (see pom.xml).
            BACKEND = BackendServer.start(java.net.URI.create(System.getProperty("backend.url")).getPort(),
                    Paths.get("stubs/backend/data"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private TestSupport() {
    }

    /** Runs the main looper, moving the app's clock with the real one, until done or 20 s pass. */
    public static void IdleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity, then returns that intent. */
    public static Intent NextStarted() {
        Intent[] next = new Intent[1];
        IdleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the app to start the given activity and returns that intent. */
    public static Intent Started(Class<? extends Activity> expected) {
        Intent next = NextStarted();
        if (next.getComponent() == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but the app started " + next);
        }
        return next;
    }

    /** Waits for the app to start the given activity and creates it as Android would. */
    public static <T extends Activity> T StartNext(Class<T> expected) {
        return Robolectric.buildActivity(expected, Started(expected)).setup().get();
    }

    /** Asserts that the app started no activity. */
    public static void NothingStarted() {
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Posts a form to one of the backend's pages (e.g. registration.php) and returns its JSON. */
    public static JSONObject Post(String page, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND.baseUrl() + page).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** Posts a form to the backend stand-in, as its staff would. */
    public static JSONObject Admin(String... fields) throws Exception {
        return Post("getinfo.php", fields);
    }

    /** Registers Ann Lee with the server and stores her as registration does; returns the server's hash. */
    public static String Registered(String email) throws Exception {
        String hash = Post("registration.php", "tag", "REGISTER", "firstname", "Ann", "lastname", "Lee",
                "email", email, "country", "Germany", "profession", "Surgeon").getString("hash");
        Stored(email, hash);
        return hash;
    }

    /** Stores Ann Lee in the app's own registration table with the given hash. */
    public static void Stored(String email, String hash) {
        new RegistrationUtilDAO(RuntimeEnvironment.getApplication())
                .Register(new User("Ann", "Lee", "F", "Germany", "Surgeon", email, "", hash));
    }

    /** The installer as the host reports it for a store install (the licence check). */
    public static void FromStore() {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    /** Launches the app with the intent (null: a plain launch) and follows it to the login screen. */
    public static login_activity Login(Intent launch) {
        Robolectric.buildActivity(dummy_activity.class, launch).setup();
        StartNext(splash_activity.class);
        return StartNext(login_activity.class);
    }

    /** Taps the login's sign-in button and plays the account picker: email, given name, family name Lee. */
    public static void Pick(Activity login, int button, String email, String givenName) {
        login.findViewById(button).performClick();
        Intent picker = NextStarted();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, picker.getAction());
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInAccount.EXTRA_GIVEN_NAME, givenName)
                .putExtra(GoogleSignInAccount.EXTRA_FAMILY_NAME, "Lee"));
    }

    /** Login with the sign-in picker answered with the stored account: the gate opens. */
    public static void SignIn(Activity login, String email) {
        Pick(login, R.id.btnSignIn, email, null);
        StartNext(secured_activity.class);
    }

    /** The same on a new login screen. */
    public static void SignIn(String email) {
        SignIn(Robolectric.buildActivity(login_activity.class).setup().get(), email);
    }

    /**
     * A user registered on the server and in the app's own registration table, installed from the
     * store, signs in on the login screen (the test plays the picker); the app's gate syncs the
     * content and the phone home opens. Returns the home.
     */
    public static main_activity Home(String email) throws Exception {
        SignedIn(email);
        return SyncedHome();
    }

    /** A registered user, installed from the store, signs in on a new login screen: the gate opens. Returns the hash. */
    public static String SignedIn(String email) throws Exception {
        String hash = Registered(email);
        FromStore();
        SignIn(email);
        return hash;
    }

    /** Follows the gate's sync to the phone home, closing the advertisement screen if it shows. */
    public static main_activity SyncedHome() {
        Intent next = NextStarted();
        if (next.getComponent().getClassName().equals(advertiesment_activity.class.getName())) {
            advertiesment_activity ad = Robolectric.buildActivity(advertiesment_activity.class, next).setup().get();
            if (!ad.isFinishing()) {
                ad.findViewById(R.id.txtClose).performClick();
            }
            next = NextStarted();
        }
        if (!next.getComponent().getClassName().equals(main_activity.class.getName())) {
            throw new AssertionError("expected the phone home but the app started " + next);
        }
        return Robolectric.buildActivity(main_activity.class, next).setup().get();
    }

    /** Sets the active network (null: offline) and returns the one before. */
    public static NetworkInfo Network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    /** The app's default preferences. */
    public static SharedPreferences Prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The language of the screen's resources. */
    public static String Lang(Activity a) {
        return a.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** The text of the TextView with the id. */
    public static String Text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String Text(Activity screen, int id) {
        return Text(screen.getWindow().getDecorView(), id);
    }

    public static String Text(Dialog dialog, int id) {
        return Text(dialog.getWindow().getDecorView(), id);
    }

    /** The text of the app's latest (custom view) toast. */
    public static String ToastText() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : Text(t.getView(), R.id.txtToastText);
    }
}
