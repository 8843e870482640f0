/*
 * Walks a registered user's start through secured_activity. Login routes a remembered account to
 * the gate, which syncs categories, specialities and instruments into medapps.db, checks the
 * version policy, the installer and the account status, and then opens the advertisement screen, a
 * home activity or a refusal screen. Server state is changed through Admin calls and outlives a
 * test, so the tests that change the policy or maintenance put it back in finally blocks. Results
 * are read straight from the SQLite tables through Count and from the prefs the gate writes.
 */
package com.zenlevio.surgery.instruments;

import static com.zenlevio.surgery.instruments.TestSupport.Admin;
import static com.zenlevio.surgery.instruments.TestSupport.FromStore;
import static com.zenlevio.surgery.instruments.TestSupport.IdleUntil;
import static com.zenlevio.surgery.instruments.TestSupport.Login;
import static com.zenlevio.surgery.instruments.TestSupport.NextStarted;
import static com.zenlevio.surgery.instruments.TestSupport.Prefs;
import static com.zenlevio.surgery.instruments.TestSupport.Registered;
import static com.zenlevio.surgery.instruments.TestSupport.SignIn;
import static com.zenlevio.surgery.instruments.TestSupport.SignedIn;
import static com.zenlevio.surgery.instruments.TestSupport.StartNext;
import static com.zenlevio.surgery.instruments.TestSupport.Started;
import static com.zenlevio.surgery.instruments.TestSupport.Stored;
import static com.zenlevio.surgery.instruments.TestSupport.Text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.tablet.tablet_main_activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A registered user's start through the secured gate (sync, update dialog,
 * advertisement screen, server notifications) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SecuredGateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void English() {
        // AppConfig lives on from test to test (and the language another test chose with it):
        // these tests run in English, and leave the language as a plain launch sets it.
        AppConfig.LANGUAGE_CODE = "en";
    }

    /** A later start: login routes the remembered account to the gate by itself. */
    private void Again() {
        // The login activity is built only for its routing. StartNext then builds the
        // secured_activity it started.
        Robolectric.buildActivity(login_activity.class).setup();
        StartNext(secured_activity.class);
    }

    private long Count(String sql) {
        // Opens the app's database file directly, read-write since the flags are 0, and closes it
        // even when the query throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("medapps.db").getPath(), null, 0);
        try {
            // longForQuery returns the first column of the first row, so sql must be a
            // single-value query such as a COUNT.
            return DatabaseUtils.longForQuery(db, sql, null);
        } finally {
            db.close();
        }
    }

    private boolean AdImageStored() {
        // Both conditions must hold: exactly one English page-1 ad row with its image blob, and a
        // non-zero CLIENT_ADZ_HASH, which reads 0 before any ad has been synced.
        return Count("SELECT COUNT(*) FROM adz_tab WHERE page=1 AND lng_code='en' AND imagedata IS NOT NULL") == 1
                && Prefs().getInt("CLIENT_ADZ_HASH", 0) != 0;
    }

    private String Content() {
        // Joined as categories/specialities/instruments/free instruments. "5/4/16/5" is the full
        // catalogue without a purchase and "5/4/16/16" after one.
        return Count("SELECT COUNT(*) FROM category_tab") + "/" + Count("SELECT COUNT(*) FROM speciality_tab")
                + "/" + Count("SELECT COUNT(*) FROM instrument_tab") + "/"
                + Count("SELECT COUNT(*) FROM instrument_tab WHERE isfree=1");
    }

    @Test
    public void launchSyncsThenShowsTheAdThenHome() throws Exception {
        // Registered returns the account's hash, which the ad intent must carry along with the
        // email.
        String hash = Registered("gate6@example.com");
        // Without FromStore, the installer check refuses the start with reason 2, as the refusal
        // test shows.
        FromStore();
        SignIn(Login(null), "gate6@example.com");
        Intent ad = NextStarted();
        // The first sync filled the three tables and stored the page-1 ad, whose image follows.
        assertEquals("5/4/16/5", Content());
        assertEquals("gate6@example.com", ad.getStringExtra("EMAIL"));
        assertEquals(hash, ad.getStringExtra("HASH"));
        assertTrue(ad.getStringExtra("IMAGE_URL").endsWith("/images/ad_checklist_en.png"));
        IdleUntil(this::AdImageStored);
        // The impression is logged asynchronously once the ad screen is built. The count is taken
        // before building it and must rise by exactly one.
        int impressions = TestSupport.BACKEND.impressions();
        advertiesment_activity screen = Robolectric.buildActivity(advertiesment_activity.class, ad).setup().get();
        IdleUntil(() -> TestSupport.BACKEND.impressions() == impressions + 1);
        screen.findViewById(R.id.txtClose).performClick();
        StartNext(main_activity.class);
        // CLIENT_HASH is non-zero once a content sync has stored it. The share link set during the
        // gate carries this account's referral code.
        assertTrue(Prefs().getInt("CLIENT_HASH", 0) != 0);
        assertTrue(AppConfig.SHARE_LINK, AppConfig.SHARE_LINK.contains(TestSupport.BACKEND.referralCode("gate6@example.com")));
    }

    @Test
    public void updateOpensStoreLaterGoesOnMandatoryHasNoLater() throws Exception {
        Registered("gate7@example.com");
        FromStore();
        try {
            // A latest version 13 named 1.3, newer than the installed app, makes the gate show the
            // optional update dialog with its Later button visible.
            Admin("tag", "ADMIN_VERSION_POLICY", "latest", "13", "latest_name", "1.3");
            SignIn("gate7@example.com");
            IdleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(Text(update, R.id.txtContent).contains("1.3"));
            assertEquals(View.VISIBLE, update.findViewById(R.id.layoutbtnLater).getVisibility());
            // Update opens the package's store page but leaves the dialog showing. Later then
            // closes it and the start goes on to the ad with the full sync done.
            update.findViewById(R.id.btnUpdate).performClick();
            Intent store = NextStarted();
            assertEquals("market://details?id=com.zenlevio.surgery.instruments", store.getDataString());
            update.findViewById(R.id.btnLater).performClick();
            assertFalse(update.isShowing());
            Started(advertiesment_activity.class);
            assertEquals("5/4/16/5", Content());

            // A minimum of 13 makes the update mandatory. A new dialog, not the first one, shows
            // without the Later button.
            Admin("tag", "ADMIN_VERSION_POLICY", "minimum", "13");
            Again();
            IdleUntil(() -> ShadowDialog.getLatestDialog() != update && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.layoutbtnLater).getVisibility());
        } finally {
            // Restores the policy of latest 12 named 1.2 with a minimum of 10 even when an
            // assertion fails, because backend state outlives the test.
            Admin("tag", "ADMIN_VERSION_POLICY", "latest", "12", "latest_name", "1.2", "minimum", "10");
        }
    }

    @Test
    public void adScreenLogsImpressionAndClickAndGoesHome() throws Exception {
        // The first start's ad intent is skipped. The test waits for the ad image to be stored so
        // that later starts can show it.
        SignedIn("gate8@example.com");
        NextStarted();
        IdleUntil(this::AdImageStored);
        // The next start shows the stored ad: the impression is logged and the timeout goes home.
        int impressions = TestSupport.BACKEND.impressions(), clicks = TestSupport.BACKEND.clicks();
        Again();
        advertiesment_activity screen = StartNext(advertiesment_activity.class);
        // The drawable must be present when the screen is built, since it comes from the stored
        // image.
        assertTrue(((ImageView) screen.findViewById(R.id.imageview_main)).getDrawable() != null);
        IdleUntil(() -> TestSupport.BACKEND.impressions() == impressions + 1);
        StartNext(main_activity.class);
        // A tap logs the click and opens the link; back from it returns home.
        Again();
        ActivityController<advertiesment_activity> ad =
                Robolectric.buildActivity(advertiesment_activity.class, NextStarted()).setup();
        // Tapping the image opens the ad's link with ACTION_VIEW and logs one click
        // asynchronously.
        ad.get().findViewById(R.id.imageview_main).performClick();
        Intent link = NextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://www.who.int/"));
        IdleUntil(() -> TestSupport.BACKEND.clicks() == clicks + 1);
        // Pausing and resuming stands for returning from the browser, after which the screen moves
        // on to main_activity.
        ad.pause().resume();
        StartNext(main_activity.class);
    }

    @Test
    public void serverNotificationsArePostedOnce() throws Exception {
        Registered("gate18@example.com");
        FromStore();
        // Queues one server notification for this email. The sync during sign-in posts it as a
        // system notification whose tap views the link.
        Admin("tag", "ADMIN_QUEUE_NOTIFICATION", "email", "gate18@example.com", "title", "New instruments",
                "description", "Ten more", "link", "https://example.org/new");
        SignIn("gate18@example.com");
        NextStarted();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New instruments", shadowOf(shown).getContentTitle().toString());
        assertEquals("Ten more", shadowOf(shown).getContentText().toString());
        assertEquals("https://example.org/new", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
        // After cancelAll, a later start must post nothing, so the server hands out each queued
        // notification only once.
        manager.cancelAll();
        Again();
        NextStarted();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void equalHashesSyncNothingAndChangedContentSyncsAgain() throws Exception {
        String hash = SignedIn("gate-hash@example.com");
        NextStarted();
        IdleUntil(this::AdImageStored);
        assertEquals("5/4/16/5", Content());
        // The local tables are wiped, but the next start expects no content back: the unchanged
        // hash means the server sends nothing.
        new AppUtilDAO(app).ClearContent();
        Again();
        NextStarted();
        assertEquals("0/0/0/0", Content());
        // The server records a purchase (as the purchase screen reports it): this user's content,
        // every instrument free, changes.
        Admin("tag", "REGISTER_PURCHASE", "email", "gate-hash@example.com", "hash", hash,
                "order_id", "GPA.1", "token", "gate-hash-token", "sku", "premium_instruments");
        // The purchase changes this user's content on the server, so the next start syncs again.
        // All 16 instruments come back free, and PURCHASED is set.
        Again();
        NextStarted();
        assertEquals("5/4/16/16", Content());
        assertTrue(Prefs().getBoolean("PURCHASED", false));
    }

    @Test
    public void refusalsEndUnauthorizedWithTheirReasonOrInMaintenance() throws Exception {
        // Not a store install: the installer check ends at reason 2.
        Registered("gate-installer@example.com");
        SignIn("gate-installer@example.com");
        assertEquals(2, StartNext(unauthorized_activity.class).getIntent().getIntExtra("REASON_DB", 0));
        FromStore();
        // Once the install counts as a store install, a suspended account is refused with reason
        // 1.
        Admin("tag", "ADMIN_SUSPEND_USER", "email", "gate-installer@example.com", "suspended", "1");
        Again();
        assertEquals(1, StartNext(unauthorized_activity.class).getIntent().getIntExtra("REASON_DB", 0));
        // Server down for maintenance.
        try {
            // Maintenance routes the start to maintainance_activity. The finally block switches it
            // off so that later starts and tests are not held there.
            Admin("tag", "ADMIN_MAINTENANCE", "on", "1");
            Again();
            StartNext(maintainance_activity.class);
        } finally {
            Admin("tag", "ADMIN_MAINTENANCE", "on", "0");
        }
        // A user the server does not know.
        Stored("gate-unknown@example.com", "0");
        // Stored keeps an account on the device, with hash "0", that the server never registered.
        // The gate refuses it with reason 3.
        SignIn("gate-unknown@example.com");
        assertEquals(3, StartNext(unauthorized_activity.class).getIntent().getIntExtra("REASON_DB", 0));
    }

    @Test
    public void withoutAnAdInTheLanguageThePhoneGoesHome() throws Exception {
        // No ad exists in Spanish, so after the sync the phone goes straight to main_activity.
        AppConfig.LANGUAGE_CODE = "es";
        SignedIn("gate-noad@example.com");
        StartNext(main_activity.class);
        // The French ad the sync brought is kept like the others: it shows in French.
        AppConfig.LANGUAGE_CODE = "fr";
        // Starting again in French shows the ad screen, so the French ad from the Spanish sync was
        // stored rather than dropped.
        Again();
        Started(advertiesment_activity.class);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletGoesToTabletHomeWithOrWithoutTheAd() throws Exception {
        // With the sw720dp-land qualifier, the home is tablet_main_activity. Closing the ad leads
        // there, and in Spanish, which has no ad, the start goes there directly.
        SignedIn("gate-tablet@example.com");
        NextStarted();
        IdleUntil(this::AdImageStored);
        Again();
        StartNext(advertiesment_activity.class).findViewById(R.id.txtClose).performClick();
        StartNext(tablet_main_activity.class);
        AppConfig.LANGUAGE_CODE = "es";
        Again();
        StartNext(tablet_main_activity.class);
    }
}
