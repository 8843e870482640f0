/*
 * Checks what the app does from launch until login or the gate: splash language and counters,
 * notification launches, the maintenance and unauthorized screens, losing and regaining the
 * network, and the app-open ad. All tests talk to the shared test backend; some switch its
 * maintenance flag with Admin posts. tearDown switches maintenance off, puts back the service URL
 * and English, so each test starts from the same server and static state whatever the order. Each
 * screen is followed through TestSupport.StartNext, so assertions run only after the app has fired
 * that start.
 */
package com.zenlevio.surgery.instruments;

import static com.zenlevio.surgery.instruments.TestSupport.FromStore;
import static com.zenlevio.surgery.instruments.TestSupport.Lang;
import static com.zenlevio.surgery.instruments.TestSupport.Login;
import static com.zenlevio.surgery.instruments.TestSupport.Network;
import static com.zenlevio.surgery.instruments.TestSupport.NothingStarted;
import static com.zenlevio.surgery.instruments.TestSupport.Pick;
import static com.zenlevio.surgery.instruments.TestSupport.Prefs;
import static com.zenlevio.surgery.instruments.TestSupport.Stored;
import static com.zenlevio.surgery.instruments.TestSupport.Text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.AppOpenManager;
import com.zenlevio.surgery.instruments.database.RegistrationUtilDAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;

/** Launch, splash, maintenance and unauthorized screens, connectivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    // The backend stand-in must be up before the app's AppConfig is first read.
    static final String BASE = TestSupport.BACKEND.baseUrl();
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppConfig.LANGUAGE_CODE = "en";
        AppConfig.URL_SERVICE_AVAILABLE = BASE + "checkserveravailable.php";
        // Admin throws if the backend does not answer, which fails the teardown rather than
        // leaving maintenance on.
        TestSupport.Admin("tag", "ADMIN_MAINTENANCE", "on", "0");
    }

    @Test
    public void launcherOpensSplashInSavedLanguageThenLoginWithCountersRaised() {
        // With the counters saved at 4 and 9, one launch must raise each by one, to 5 and 10.
        Prefs().edit().putString("LANG_CODE", "de")
                .putInt("NO_OF_LOGS", 4).putInt("RATE_LOGINS", 9).commit();
        Robolectric.buildActivity(dummy_activity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        assertEquals("de", Lang(TestSupport.StartNext(splash_activity.class)));
        Activity login = TestSupport.StartNext(login_activity.class);
        assertEquals("de", Lang(login));
        // Login marks the saved language's label in green as the current one.
        assertEquals(Color.argb(255, 71, 230, 67), ((TextView) login.findViewById(R.id.txt_de)).getCurrentTextColor());
        assertEquals(5, Prefs().getInt("NO_OF_LOGS", 0));
        assertEquals(10, Prefs().getInt("RATE_LOGINS", 0));
    }

    @Test
    public void notificationLaunchOpensLinkOrImageScreen() {
        String link = "https://www.who.int/news", image = BASE + "images/ad_checklist_en.png";
        // With only NOTI_URL, the launch opens the link through ACTION_VIEW and finishes without
        // showing a screen.
        Activity dummy = Robolectric.buildActivity(dummy_activity.class,
                new Intent(app, dummy_activity.class).putExtra("NOTI_URL", link)).setup().get();
        Intent view = TestSupport.NextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        assertTrue(dummy.isFinishing());

        // Adding NOTI_IMAGEURL, served by the backend, sends the launch to the notification screen
        // instead.
        Intent withImage = new Intent(app, dummy_activity.class).putExtra("NOTI_URL", link).putExtra("NOTI_IMAGEURL", image);
        int[] taps = {R.id.imageview_main, R.id.linearLayout, R.id.txtClose};
        // Each of the three taps closes the screen; only the image opens the link, while the
        // background and Close start nothing.
        for (int tap : taps) {
            Robolectric.buildActivity(dummy_activity.class, withImage).setup();
            Activity shown = TestSupport.StartNext(notification_activity.class);
            shown.findViewById(tap).performClick();
            assertTrue(shown.isFinishing());
            Intent next = shadowOf(app).getNextStartedActivity();
            // No started activity reads as null here, so the same check covers both outcomes.
            assertEquals(tap == R.id.imageview_main ? link : null, next == null ? null : next.getDataString());
        }
    }

    @Test
    public void serverMaintenanceDownOrUnreadableOpensMaintenance() throws Exception {
        // Maintenance on: the splash must go to the maintenance screen instead of login.
        TestSupport.Admin("tag", "ADMIN_MAINTENANCE", "on", "1");
        Robolectric.buildActivity(splash_activity.class).setup();
        Activity screen = TestSupport.StartNext(maintainance_activity.class);
        assertEquals(screen.getString(R.string.app_name), ((TextView) screen.findViewById(R.id.txtTitle)).getText());
        screen.findViewById(R.id.btnExit).performClick();
        assertTrue(screen.isFinishing());
        // Maintenance goes off before the next cases, so only the failing service URL can send
        // them there.
        TestSupport.Admin("tag", "ADMIN_MAINTENANCE", "on", "0");

        int closedPort;
        // Port 0 gets a free port from the system; closing the socket leaves nothing listening, so
        // requests there are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // Two failures: a refused connection and a reply that is an image, not the service's
        // answer; each must lead to maintenance.
        for (String url : new String[]{"http://127.0.0.1:" + closedPort + "/checkserveravailable.php",
                BASE + "images/ad_checklist_en.png"}) {
            AppConfig.URL_SERVICE_AVAILABLE = url;
            Robolectric.buildActivity(splash_activity.class).setup();
            TestSupport.StartNext(maintainance_activity.class);
        }
        // After three splashes that went to maintenance, NO_OF_LOGS is still 0, so this path does
        // not raise it.
        assertEquals(0, Prefs().getInt("NO_OF_LOGS", 0));
    }

    @Test
    public void offlineSplashShowsDialogAndReconnectionRetries() throws Exception {
        NetworkInfo online = Network(null);
        Activity splash = Robolectric.buildActivity(splash_activity.class).setup().get();
        // The offline dialog appears asynchronously, so the looper runs until one exists.
        TestSupport.IdleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnOK).performClick();
        // OK sends the user to the wireless settings.
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // The network comes back: the receiver AppController registered tells the open splash.
        Network(online);
        // The test sends the connectivity broadcast itself after changing the network, so the
        // app's receiver runs.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.StartNext(login_activity.class);
        assertFalse(dialog.isShowing());

        Network(null);
        splash = Robolectric.buildActivity(splash_activity.class).setup().get();
        // Waits for a dialog other than the one from the first splash.
        TestSupport.IdleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // Cancel on the offline dialog closes the splash.
        assertTrue(splash.isFinishing());

        // The secured gate opened offline sets up billing when the network comes back, then syncs.
        String hash = TestSupport.Registered("offline19@example.com");
        FromStore();
        // The gate is opened directly and offline, with the email and the server's hash as its
        // extras.
        Robolectric.buildActivity(secured_activity.class, new Intent()
                .putExtra("EMAIL", "offline19@example.com").putExtra("HASH", hash)).setup();
        Network(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // SyncedHome passes the advertisement screen if it shows and fails unless the home opens.
        TestSupport.SyncedHome();
    }

    @Test
    public void appOpenAdShowsThenStartupGoesOn() {
        // With the app-open ad switched on, the splash loads the ad and waits on its timer.
        Prefs().edit().putBoolean("ADMOB_APPOPEN", true).commit();
        splash_activity splash = Robolectric.buildActivity(splash_activity.class).setup().get();
        // The ad loaded, the timer's first tick showed it (cancelling the timer) and it was dismissed.
        assertFalse(shadowOf(splash.countDownTimer).hasStarted());
        // No ad is left loaded once it has been shown and closed.
        assertFalse(AppOpenManager.adsisLoaded());
        TestSupport.StartNext(login_activity.class);

        // Purchased: no ad, straight on.
        Prefs().edit().putBoolean("PURCHASED", true).commit();
        // Once purchased, the splash goes straight to login and never creates the timer.
        splash = Robolectric.buildActivity(splash_activity.class).setup().get();
        TestSupport.StartNext(login_activity.class);
        assertNull(splash.countDownTimer);
    }

    @Test
    public void unauthorizedReasonsAndContactSupport() {
        // One row per reason 1 to 3: the string ids of the cause and of the description.
        int[][] texts = {{R.string.account_suspended, R.string.invalid_user},
                {R.string.unauthorized_application, R.string.non_googleplay_user},
                {R.string.unauthorized_access, R.string.unauthenticated_user}};
        // REASON_DB picks the row at reason - 1.
        for (int reason = 1; reason <= 3; reason++) {
            Activity screen = Robolectric.buildActivity(unauthorized_activity.class,
                    new Intent(app, unauthorized_activity.class).putExtra("REASON_DB", reason)).setup().get();
            String cause = screen.getString(texts[reason - 1][0]);
            assertEquals(cause, Text(screen, R.id.txtCause));
            assertEquals(screen.getString(texts[reason - 1][1]),
                    Text(screen, R.id.txtDescription));
            // Only reason 3 shows the register button.
            assertEquals(reason == 3, screen.findViewById(R.id.layoutbtnRegister).getVisibility() == View.VISIBLE);
            screen.findViewById(R.id.btnContact).performClick();
            // Contact opens a chooser around an ACTION_SEND mail to support, with the cause as
            // subject, and finishes the screen.
            Intent chooser = shadowOf(app).getNextStartedActivity();
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals(cause, mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void unknownRegistrationIsRefusedAndRegisterAgainSignsOut() {
        String email = "stale.startup@mail.example";
        FromStore();
        // The hash "stale" is not one the server knows.
        Stored(email, "stale");
        // Login(null) is a plain launch; the stored email gets past login, and the gate must then
        // refuse it as unauthorized access.
        Pick(Login(null), R.id.sign_in_button, email, null);
        TestSupport.StartNext(secured_activity.class);
        Activity screen = TestSupport.StartNext(unauthorized_activity.class);
        assertEquals(screen.getString(R.string.unauthorized_access),
                Text(screen, R.id.txtCause));

        // Register clears the local registration, signs out of Google and returns to login.
        screen.findViewById(R.id.btnRegister).performClick();
        assertFalse(new RegistrationUtilDAO(app).isRegistered());
        TestSupport.StartNext(login_activity.class);
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        // Two more seconds with nothing started show the login screen stays put instead of signing
        // in again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NothingStarted();
    }
}
