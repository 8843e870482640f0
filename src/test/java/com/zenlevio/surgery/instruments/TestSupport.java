package com.zenlevio.surgery.instruments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared by the tests: one backend stand-in per test run on the free loopback port that the
 * backend.url setting names, and ways to let the app's looper and Volley run.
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

    /** Waits for the app to start the given activity and creates it as Android would. */
    public static <T extends Activity> T StartNext(Class<T> expected) {
        Intent next = NextStarted();
        if (next.getComponent() == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but the app started " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Posts a form to the backend stand-in, as its staff would. */
    public static String Admin(String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(fields[i]).append('=')
                    .append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(BACKEND.baseUrl() + "getinfo.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Posts a form to one of the backend's pages (e.g. registration.php) and returns its JSON. */
    public static org.json.JSONObject Post(String page, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(fields[i]).append('=').append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BACKEND.baseUrl() + page).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /**
     * A user registered on the server and in the app's own registration table, installed from the
     * store, signs in on the login screen (the test plays the picker); the app's gate syncs the
     * content and the phone home opens. Returns the home.
     */
    public static main_activity Home(String email) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String hash = Post("registration.php", "tag", "REGISTER", "firstname", "Ann", "lastname", "Lee",
                "email", email, "country", "Germany", "profession", "Surgeon").getString("hash");
        new com.zenlevio.surgery.instruments.database.RegistrationUtilDAO(app).Register(
                new com.zenlevio.surgery.instruments.objects.User("Ann", "Lee", "F", "Germany", "Surgeon", email, "", hash));
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        login.findViewById(R.id.btnSignIn).performClick();
        shadowOf(login).receiveResult(NextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra(com.google.android.gms.auth.api.signin.GoogleSignInAccount.EXTRA_EMAIL, email));
        StartNext(secured_activity.class);
        return SyncedHome();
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

    /** The text of the app's latest (custom view) toast. */
    public static String ToastText() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : ((android.widget.TextView) t.getView().findViewById(R.id.txtToastText)).getText().toString();
    }
}
