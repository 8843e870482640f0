/*
 * Robolectric tests that drive the phone flow from the home screen into an instrument list and on
 * to the detail screen, using the TestSupport helpers to start screens, read texts and toasts, and
 * query the backend and preferences. One test covers badges, opening open items and the unlock
 * dialog's buttons. Another checks that promotions open while locked items stay locked, even from
 * bookmarks. A third covers a premium purchase and the restart into an all-free list, and the last
 * covers the detail texts, the bookmark toggle and when the interstitial shows. tearDown resets
 * the static billing flag and ad interval that tests change.
 */
package com.zenlevio.surgery.instruments;

import static com.zenlevio.surgery.instruments.PhoneHomeTest.Row;
import static com.zenlevio.surgery.instruments.PhoneHomeTest.Tab;
import static com.zenlevio.surgery.instruments.TestSupport.BACKEND;
import static com.zenlevio.surgery.instruments.TestSupport.Home;
import static com.zenlevio.surgery.instruments.TestSupport.IdleUntil;
import static com.zenlevio.surgery.instruments.TestSupport.NextStarted;
import static com.zenlevio.surgery.instruments.TestSupport.NothingStarted;
import static com.zenlevio.surgery.instruments.TestSupport.Prefs;
import static com.zenlevio.surgery.instruments.TestSupport.StartNext;
import static com.zenlevio.surgery.instruments.TestSupport.SyncedHome;
import static com.zenlevio.surgery.instruments.TestSupport.Text;
import static com.zenlevio.surgery.instruments.TestSupport.ToastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.like.LikeButton;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.content.baseitem_activity;
import com.zenlevio.surgery.instruments.content.bookmark_activity;
import com.zenlevio.surgery.instruments.content.instrument_activity;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The instrument list (unlock, purchase) and the instrument detail. */
@RunWith(RobolectricTestRunner.class)
public class InstrumentTest {

    /**
     * Runs even after a failed test, so the next test starts with unpaid billing and an ad
     * interval of 7.
     */
    @After
    public void tearDown() {
        BillingClient.setPaidForTests(false);
        AppConfig.ADMOB_NATIVE_INTERVAL = 7;
    }

    /** The home's first speciality (General surgery: 7 instruments, 5 open, 2 locked). */
    static baseitem_activity GeneralSurgery(main_activity home) {
        // Tab 0 holds the specialities. The row click reaches main_activity.onClickExplorer, which
        // starts baseitem_activity.
        Row(Tab(home, 0), 0).performClick();
        return StartNext(baseitem_activity.class);
    }

    static RecyclerView Rows(baseitem_activity list) {
        return list.findViewById(R.id.instrumentRv);
    }

    static boolean Shown(View row, int id) {
        // INVISIBLE and GONE both count as hidden.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Dialog UnlockDialog(baseitem_activity list, int row) {
        IdleUntil(() -> true);
        Dialog before = ShadowDialog.getLatestDialog();
        Row(Rows(list), row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // assertNotSame proves the click made a new dialog and did not just leave an earlier one
        // as the latest.
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void listShowsBadgesOpensFreeItemsAndUnlocksWithAReward() throws Exception {
        // Each test signs in with its own address, so the backend purchase records checked later
        // belong to that test alone.
        baseitem_activity list = GeneralSurgery(Home("list10@example.com"));
        assertEquals("General surgery", Text(list, R.id.txtTitle));
        // The plural count string, since 7 is not 1.
        assertEquals("7 instruments", Text(list, R.id.txtInfo));
        RecyclerView rows = Rows(list);
        // The count includes ad entries, so seven rows for seven instruments also shows that no ad
        // row was added.
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals("Mayo scissors", Text(Row(rows, 0), R.id.txtTitle));
        // A speciality list shows each row's category, by AdapterInstrument's key rule.
        assertEquals("Cutting instruments", Text(Row(rows, 0), R.id.txtInfo));
        // Rows 0, 1 and 4 cover the free, offered and locked branches of the badge order.
        assertFalse(Shown(Row(rows, 0), R.id.imgLock));
        assertTrue(Shown(Row(rows, 1), R.id.imgOffered));
        assertTrue(Shown(Row(rows, 4), R.id.imgLock));

        // A free and an offered item open at once.
        Row(rows, 0).performClick();
        // The free row sends ID 0. The -1 is only the default for a missing extra.
        assertEquals(0, StartNext(instrument_activity.class).getIntent().getIntExtra("ID", -1));
        Row(rows, 1).performClick();
        assertEquals("Metzenbaum scissors", Text(StartNext(instrument_activity.class), R.id.txtName));

        // A locked one opens only the unlock dialog; Invite shares the link, Create opens the form.
        Dialog dialog = UnlockDialog(list, 4);
        NothingStarted();
        dialog.findViewById(R.id.btnInvite).performClick();
        assertEquals(Intent.ACTION_CHOOSER, NextStarted().getAction());
        dialog.findViewById(R.id.btnCreate).performClick();
        assertTrue(NextStarted().getDataString().startsWith("https://forms.gle/"));

        // Buy premium with the unpaid store: nothing is bought, nothing opens.
        dialog.findViewById(R.id.btnPremium).performClick();
        // Idling the main looper lets the posted billing callbacks finish before the check that
        // nothing followed.
        shadowOf(Looper.getMainLooper()).idle();
        NothingStarted();
        assertTrue(BACKEND.purchases("list10@example.com").isEmpty());

        // A watched rewarded ad unlocks and opens the item.
        dialog.findViewById(R.id.btnWatchAd).performClick();
        instrument_activity detail = StartNext(instrument_activity.class);
        assertEquals("Babcock forceps", Text(detail, R.id.txtName));
        assertEquals("Instrument unlocked.", ToastText());
        // The dialog closes as the item opens.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lockedItemsStayLockedEverywhereButPromotionsOpen() throws Exception {
        main_activity home = Home("locks10@example.com");
        // Cardiothoracic surgery: DeBakey forceps (promotion) opens, Satinsky clamp (locked) does not.
        Row(Tab(home, 0), 3).performClick();
        baseitem_activity list = StartNext(baseitem_activity.class);
        // The promotion badge, the third branch of the badge order, and such an item opens without
        // unlocking.
        assertTrue(Shown(Row(Rows(list), 0), R.id.imgPromo));
        Row(Rows(list), 0).performClick();
        assertEquals("DeBakey forceps", Text(StartNext(instrument_activity.class), R.id.txtName));
        Dialog dialog = UnlockDialog(list, 1);
        NothingStarted();

        // A locked instrument bookmarked after a reward stays locked in the bookmarks.
        dialog.findViewById(R.id.btnWatchAd).performClick();
        instrument_activity detail = StartNext(instrument_activity.class);
        assertEquals("Satinsky clamp", Text(detail, R.id.txtName));
        // Bookmarked from the detail screen that the reward opened. The bookmarks list below still
        // shows the item locked.
        detail.findViewById(R.id.imgFav).performClick();
        // This works only because a bookmark now exists; otherwise main_activity shows the
        // no_favorites toast and starts nothing.
        home.findViewById(R.id.btnFavourites).performClick();
        bookmark_activity bookmarks = StartNext(bookmark_activity.class);
        View row = Row(bookmarks.findViewById(R.id.instrumentRv), 0);
        assertTrue(Shown(row, R.id.imgLock));
        // bookmark_activity's rule: a locked tap gives the buy_premium toast, not the unlock
        // dialog.
        row.performClick();
        NothingStarted();
        assertEquals("Buy premium and unlock every instrument", ToastText());
    }

    @Test
    public void premiumBoughtIsRegisteredAndTheAppRestartsAsPremium() throws Exception {
        // Billing now reports the purchase as paid; tearDown resets this.
        BillingClient.setPaidForTests(true);
        String email = "premium10@example.com";
        baseitem_activity list = GeneralSurgery(Home(email));
        UnlockDialog(list, 4).findViewById(R.id.btnPremium).performClick();

        // The server records the purchase, the hashes are reset and the app restarts.
        StartNext(splash_activity.class);
        assertEquals("[premium_instruments]", BACKEND.purchases(email).toString());
        assertEquals("Thank you! Premium is now active.", ToastText());
        // The list screen finishes itself as the app restarts.
        assertTrue(list.isFinishing());
        // 0 rather than the -1 default shows that the hash was written back as reset.
        assertEquals(0, Prefs().getInt("CLIENT_HASH", -1));
        // The restart passes through login and the secured screen before home is reached again.
        StartNext(login_activity.class);
        StartNext(secured_activity.class);
        main_activity home = SyncedHome();

        // Synced as premium: no ad slots or banners, every instrument free.
        assertTrue(Prefs().getBoolean("PURCHASED", false));
        // With an interval of 2, ad rows would appear among seven instruments, so the count of 7
        // below shows that premium gets none.
        AppConfig.ADMOB_NATIVE_INTERVAL = 2;
        list = GeneralSurgery(home);
        RecyclerView rows = Rows(list);
        assertEquals(7, rows.getAdapter().getItemCount());
        for (int i = 0; i < 7; i++) {
            assertFalse(Shown(Row(rows, i), R.id.imgLock));
        }
        // Row 4 was locked before the purchase and now opens straight away.
        Row(rows, 4).performClick();
        instrument_activity detail = StartNext(instrument_activity.class);
        assertEquals("Babcock forceps", Text(detail, R.id.txtName));
        // Hidden for premium; the last test shows it visible without premium.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutBottomBar).getVisibility());
    }

    @Test
    public void detailShowsTextsImagesBookmarkBannerAndTheInterstitialAfterAMinute() throws Exception {
        baseitem_activity list = GeneralSurgery(Home("detail11@example.com"));
        Row(Rows(list), 0).performClick();
        Intent open = NextStarted();
        // The intent from the row click is kept, so the same detail screen can be built again
        // twice below.
        instrument_activity detail = Robolectric.buildActivity(instrument_activity.class, open).setup().get();
        assertEquals("Mayo scissors", Text(detail, R.id.txtName));
        assertEquals("General surgery Cutting instrument", Text(detail, R.id.txtInfo));
        assertEquals("Mayo dissecting scissors", Text(detail, R.id.txtAlternative));
        assertTrue(Text(detail, R.id.txtUsage).startsWith("Cutting heavy tissue"));
        assertTrue(Text(detail, R.id.txtCharacteristics).startsWith("Heavy scissors"));
        IdleUntil(() -> true);
        // Two pager children match two dot tabs, one dot per page.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.pager)).getChildCount());
        assertEquals(2, ((TabLayout) detail.findViewById(R.id.tabDots)).getTabCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutBottomBar).getVisibility());

        // The bookmark toggle is kept in SQLite and shown again on the next visit.
        LikeButton like = detail.findViewById(R.id.imgFav);
        assertFalse(like.isLiked());
        like.performClick();
        AppUtilDAO dao = new AppUtilDAO(detail);
        assertTrue(dao.IsBookMarked(1, "sp1"));

        // Back within the first minute in the app: no interstitial.
        detail.onBackPressed();
        // Finishing at once shows that Back did not wait for an interstitial.
        assertTrue(detail.isFinishing());

        instrument_activity again = Robolectric.buildActivity(instrument_activity.class, open).setup().get();
        assertTrue(((LikeButton) again.findViewById(R.id.imgFav)).isLiked());
        ((LikeButton) again.findViewById(R.id.imgFav)).performClick();
        // A second click removes the bookmark from SQLite.
        assertFalse(dao.IsBookMarked(1, "sp1"));

        // After a minute in the app (measured on the wall clock from the gate's logon time, moved
        // back here rather than waited for), Back shows the interstitial and closes after it.
        android.content.SharedPreferences prefs = Prefs();
        // 60000 ms is one minute, so the elapsed time since logon now counts as at least a minute.
        prefs.edit().putLong("LOGON_TIME", prefs.getLong("LOGON_TIME", 0) - 60000).commit();
        // Cleared so the log line checked below can only come from this Back.
        ShadowLog.clear();
        again.onBackPressed();
        // Not finishing yet: Back waits for the interstitial.
        assertFalse(again.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling let the ad show and be dismissed, and only then did the screen finish.
        assertTrue(again.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("instrument_activity").toString().contains("Interstitial: onAdShowedFullScreenContent"));

        // An interstitial that fails to show (the stand-in's shows once) still lets Back close the screen.
        instrument_activity third = Robolectric.buildActivity(instrument_activity.class, open).setup().get();
        // Reads the private ad field by reflection and shows it once ahead of Back, so the show on
        // Back fails.
        java.lang.reflect.Field ad = instrument_activity.class.getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        ((InterstitialAd) ad.get(third)).show(third);
        shadowOf(Looper.getMainLooper()).idle();
        third.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Still finishing after the failed show proves that Back does not depend on the ad.
        assertTrue(third.isFinishing());
    }
}
