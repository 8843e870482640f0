/*
 * Drives the phone home screen under Robolectric against the synced catalogue. Each test gets a
 * main_activity from Home for its own account and reaches a tab's RecyclerView through the
 * ViewPager adapter with Tab. It then forces a layout with Row so that view holders exist, taps
 * rows, and follows the activities they start with StartNext or NextStarted. The tests cover tab
 * contents and search filtering, native ad slots placed by AppConfig.ADMOB_NATIVE_INTERVAL,
 * bookmarks kept through the detail screen's LikeButton, and the feedback screen.
 * ADMOB_NATIVE_INTERVAL is static and outlives a test, so tearDown puts it back after each one.
 */
package com.zenlevio.surgery.instruments;

import static com.zenlevio.surgery.instruments.TestSupport.BACKEND;
import static com.zenlevio.surgery.instruments.TestSupport.Home;
import static com.zenlevio.surgery.instruments.TestSupport.IdleUntil;
import static com.zenlevio.surgery.instruments.TestSupport.Network;
import static com.zenlevio.surgery.instruments.TestSupport.NextStarted;
import static com.zenlevio.surgery.instruments.TestSupport.NothingStarted;
import static com.zenlevio.surgery.instruments.TestSupport.StartNext;
import static com.zenlevio.surgery.instruments.TestSupport.Text;
import static com.zenlevio.surgery.instruments.TestSupport.ToastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.like.LikeButton;
import com.zenlevio.surgery.instruments.adapters.ViewPagerAdapter;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The phone home, bookmarks and feedback, with the content the app synced. */
@RunWith(RobolectricTestRunner.class)
public class PhoneHomeTest {

    /**
     * Runs after every test, including the ad test that lowers the interval to 2. Without it, a
     * later test would build its home with ad slots and see shifted counts and row positions.
     */
    @After
    public void tearDown() {
        // 7 is the server's interval, per the ad test's comment. It is longer than every home
        // list, so no slot appears in them.
        AppConfig.ADMOB_NATIVE_INTERVAL = 7;
    }

    /** The rows of the home's tab (0: speciality, 1: category). */
    static RecyclerView Tab(main_activity home, int tab) {
        // The list is reached through the fragment that the pager adapter's getItem returns, not
        // through the activity's own view tree. The tests call Tab again after a search instead of
        // keeping the old reference.
        ViewPager pager = home.findViewById(R.id.pager);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.baseItemRv);
    }

    /** The row at pos, laid out as a tall screen would show it. */
    static View Row(RecyclerView rv, int pos) {
        // Robolectric does not lay views out by itself, so findViewHolderForAdapterPosition would
        // find nothing. A 480 by 5000 pixel measure gives room to bind every row the tests reach:
        // up to position 4 in the home tabs and 3 in the lists.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 5000);
        // Throws a NullPointerException if pos has no bound holder, for instance when it is past
        // the adapter's count.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void homeShowsBothTabsSearchesAndOpensTheList() throws Exception {
        // The synced catalogue has four specialities and five categories. General surgery counts 7
        // instruments and Needle holders 2.
        main_activity home = Home("home9@example.com");
        TabLayout tabs = home.findViewById(R.id.pager_header);
        assertEquals("By speciality", tabs.getTabAt(0).getText());
        assertEquals("By category", tabs.getTabAt(1).getText());
        RecyclerView sp = Tab(home, 0), cat = Tab(home, 1);
        assertEquals(4, sp.getAdapter().getItemCount());
        assertEquals(5, cat.getAdapter().getItemCount());
        assertEquals("General surgery", Text(Row(sp, 0), R.id.txtName));
        assertEquals("7 instruments", Text(Row(sp, 0), R.id.txtCount));
        assertEquals("Needle holders", Text(Row(cat, 4), R.id.txtName));
        assertEquals("2 instruments", Text(Row(cat, 4), R.id.txtCount));

        // One search box filters both tabs by instrument name.
        ((EditText) home.findViewById(R.id.txtSearch)).setText("forceps");
        // The tab lists are fetched afresh after the text change, and Row lays them out again
        // before any row is read.
        sp = Tab(home, 0);
        cat = Tab(home, 1);
        // With "forceps", the speciality tab keeps 3 of its 4 rows and General surgery drops from
        // 7 instruments to 2. The category tab keeps only Grasping forceps, with 4 instruments.
        assertEquals(3, sp.getAdapter().getItemCount());
        assertEquals("2 instruments", Text(Row(sp, 0), R.id.txtCount));
        assertEquals(1, cat.getAdapter().getItemCount());
        assertEquals("Grasping forceps", Text(Row(cat, 0), R.id.txtName));
        assertEquals("4 instruments", Text(Row(cat, 0), R.id.txtCount));
        // A word that matches nothing, then an empty box: everything is listed again.
        ((EditText) home.findViewById(R.id.txtSearch)).setText("zzz");
        ((EditText) home.findViewById(R.id.txtSearch)).setText("");
        // Clearing the box must bring back all 5 categories rather than stay on the empty result
        // that "zzz" gave.
        assertEquals(5, Tab(home, 1).getAdapter().getItemCount());
        ((EditText) home.findViewById(R.id.txtSearch)).setText("forceps");

        // A tap opens the instrument list with the same search.
        Row(sp, 0).performClick();
        // The list opened by the tap shows the speciality name as its title and the search in its
        // info line. It holds only the 2 matching instruments.
        baseitem_activity list = StartNext(baseitem_activity.class);
        assertEquals("General surgery", Text(list, R.id.txtTitle));
        assertEquals("Results for \"forceps\"", Text(list, R.id.txtInfo));
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.instrumentRv)).getAdapter().getItemCount());
        // A key with neither marker names its item too (it lists every instrument).
        new AppUtilDAO(home).InsertCategory(90, "general", "All instruments", "All", "general", 90);
        Intent all = new Intent(home, baseitem_activity.class).putExtra("KEY", "general").putExtra("WHERE", "");
        assertEquals("All instruments", Text(Robolectric.buildActivity(baseitem_activity.class, all).setup().get(), R.id.txtTitle));

        // After a recreation (a rotation, say) the search still filters the tabs on screen.
        main_activity turned = Robolectric.buildActivity(main_activity.class).setup().recreate().get();
        ((EditText) turned.findViewById(R.id.txtSearch)).setText("forceps");
        // recreate() tears the activity down and rebuilds it, so the search must reach the rebuilt
        // tab fragments. Here it leaves 1 category.
        assertEquals(1, Tab(turned, 1).getAdapter().getItemCount());

        // Share sends the referral link.
        home.findViewById(R.id.btnShare).performClick();
        // The share button wraps its message in an ACTION_CHOOSER. The text sits in the inner
        // intent under EXTRA_INTENT.
        Intent chooser = NextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The expected code is the one the backend gives for this email. The text is passed as the
        // assertion message so that a failure prints it.
        assertTrue(text, text.contains("code=" + BACKEND.referralCode("home9@example.com")));
    }

    @Test
    public void listsCountOneNativeAdSlotUnlessTooShort() throws Exception {
        // The first home is built under the default interval of 7.
        main_activity home = Home("slot9@example.com");
        // The server's interval (7) is longer than every home list: no ad slot.
        assertEquals(0, Tab(home, 0).getAdapter().getItemViewType(3));
        // The first home was built under 7, so a new home is built after lowering the interval to
        // 2. tearDown restores 7.
        AppConfig.ADMOB_NATIVE_INTERVAL = 2;
        home = Robolectric.buildActivity(main_activity.class).setup().get();
        RecyclerView sp = Tab(home, 0), cat = Tab(home, 1);
        // With an interval of 2, one slot follows the second row: 4 specialities become 5 items
        // and 5 categories become 6. Only one slot is counted, even though the 5 categories could
        // fit a second slot after row 4.
        assertEquals(5, sp.getAdapter().getItemCount());
        assertEquals(6, cat.getAdapter().getItemCount());
        assertEquals(1, sp.getAdapter().getItemViewType(2));
        assertEquals(1, cat.getAdapter().getItemViewType(2));
        // Rows after the slot shift down by one, so position 3 holds the third speciality.
        assertEquals("Obstetrics and gynaecology", Text(Row(sp, 3), R.id.txtName));
        // The test waits until the slot row becomes visible before it checks the nativeAdView
        // inside it.
        IdleUntil(() -> Row(cat, 2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, Row(sp, 2).findViewById(R.id.nativeAdView).getVisibility());
        // In an instrument list the slot also follows two rows; the header counts instruments only,
        // and a tap after the slot opens the tapped instrument.
        Row(sp, 0).performClick();
        baseitem_activity list = StartNext(baseitem_activity.class);
        // The header says 7 instruments while the adapter holds 8 items, because the slot is left
        // out of the header's count.
        assertEquals("7 instruments", Text(list, R.id.txtInfo));
        RecyclerView rows = list.findViewById(R.id.instrumentRv);
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals(1, rows.getAdapter().getItemViewType(2));
        // Position 3 is the third instrument, since it sits after the slot at 2. The tap below
        // must open that instrument and not the fourth entry of the data.
        assertEquals("Scalpel handle No. 3", Text(Row(rows, 3), R.id.txtTitle));
        IdleUntil(() -> Row(rows, 2).getVisibility() == View.VISIBLE);
        Row(rows, 3).performClick();
        instrument_activity detail = StartNext(instrument_activity.class);
        assertEquals("Scalpel handle No. 3", Text(detail, R.id.txtName));
    }

    @Test
    public void bookmarksListTheKeptInstrumentsAndFollowRemovals() throws Exception {
        // A fresh account has no bookmarks. The favourites button only shows a toast and starts no
        // activity.
        main_activity home = Home("bookmarks12@example.com");
        home.findViewById(R.id.btnFavourites).performClick();
        assertEquals("You have no favourite instruments yet.", ToastText());
        NothingStarted();

        // Bookmark a free instrument on its detail screen.
        Row(Tab(home, 1), 0).performClick();
        baseitem_activity list = StartNext(baseitem_activity.class);
        Row(list.findViewById(R.id.instrumentRv), 2).performClick();
        instrument_activity detail = StartNext(instrument_activity.class);
        assertEquals("Scalpel handle No. 3", Text(detail, R.id.txtName));
        // imgFav is a LikeButton, and clicking it marks the shown instrument as a favourite.
        detail.findViewById(R.id.imgFav).performClick();

        home.findViewById(R.id.btnFavourites).performClick();
        // The bookmark screen is built through a controller so the test can pause and resume it
        // later.
        ActivityController<bookmark_activity> bookmarks =
                Robolectric.buildActivity(bookmark_activity.class, NextStarted()).setup();
        RecyclerView rows = bookmarks.get().findViewById(R.id.instrumentRv);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Scalpel handle No. 3", Text(Row(rows, 0), R.id.txtTitle));
        // A bookmarked row's info line shows the instrument's speciality.
        assertEquals("General surgery", Text(Row(rows, 0), R.id.txtInfo));

        // A tap opens it, still bookmarked; removing the bookmark there empties the list on return.
        Row(rows, 0).performClick();
        detail = StartNext(instrument_activity.class);
        LikeButton like = detail.findViewById(R.id.imgFav);
        assertTrue(like.isLiked());
        like.performClick();
        // Pausing and resuming stands for returning from the detail screen. The list is expected
        // to reload without the removed instrument.
        bookmarks.pause().resume();
        assertEquals(0, ((RecyclerView) bookmarks.get().findViewById(R.id.instrumentRv)).getAdapter().getItemCount());
        // The home's button reads the same stored bookmarks, so it again reports that there are
        // none.
        home.findViewById(R.id.btnFavourites).performClick();
        assertEquals("You have no favourite instruments yet.", ToastText());
    }

    @Test
    public void feedbackIsRefusedWhenEmptyOfflineOrByTheServerAndElseSent() throws Exception {
        // Empty text is refused on the device with a toast before any network check.
        main_activity home = Home("feedback13@example.com");
        home.findViewById(R.id.btnFeedback).performClick();
        feedback_activity feedback = StartNext(feedback_activity.class);
        EditText text = feedback.findViewById(R.id.etxtFeedback);
        feedback.findViewById(R.id.btnSend).performClick();
        assertEquals("Please write your feedback.", ToastText());

        // Network(null) switches connectivity off and returns the earlier NetworkInfo, which
        // Network(online) hands back below to switch it on again.
        android.net.NetworkInfo online = Network(null);
        text.setText("Please add more retractors.");
        feedback.findViewById(R.id.btnSend).performClick();
        assertEquals("Please turn on mobile data or Wi-Fi to continue.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Network(online);

        // Blank text goes to the server, which refuses it: the error is shown and the screen stays.
        text.setText("   ");
        // Whitespace passes the local empty check and reaches the server, which refuses it. The
        // toast arrives with the asynchronous reply, so the test waits for it, and the screen must
        // stay open.
        feedback.findViewById(R.id.btnSend).performClick();
        IdleUntil(() -> "An error occurred. Please try again.".equals(ToastText()));
        assertFalse(feedback.isFinishing());

        text.setText("Please add more retractors.");
        feedback.findViewById(R.id.btnSend).performClick();
        // A successful send finishes the screen. The backend then holds exactly this one entry for
        // the account, so the refused blank text was not stored.
        IdleUntil(feedback::isFinishing);
        assertEquals("Thank you for your feedback.", ToastText());
        assertEquals("[Please add more retractors.]", BACKEND.feedback("feedback13@example.com").toString());
    }
}
