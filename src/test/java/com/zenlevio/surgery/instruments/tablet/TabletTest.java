/*
 * Drives the tablet home activity under Robolectric at a large landscape width, through its drawer
 * actions and dialogs, the tabbed tag-and-card browser, the detail pane, rating, answered
 * feedback, promo codes and language change. Each test starts with Sync, which registers the email
 * with the backend through TestSupport, launches secured_activity with the email and hash, and
 * waits until an ad hash is stored in the prefs. Open then builds a fresh tablet_main_activity.
 * The helpers Page, Pane, Item and Shown wait through IdleUntil until the asked view, fragment or
 * dialog exists, so assertions run after asynchronous work. Static state that tests change is put
 * back in tearDown.
 */
package com.zenlevio.surgery.instruments.tablet;

import static com.zenlevio.surgery.instruments.TestSupport.BACKEND;
import static com.zenlevio.surgery.instruments.TestSupport.FromStore;
import static com.zenlevio.surgery.instruments.TestSupport.IdleUntil;
import static com.zenlevio.surgery.instruments.TestSupport.Lang;
import static com.zenlevio.surgery.instruments.TestSupport.NextStarted;
import static com.zenlevio.surgery.instruments.TestSupport.Prefs;
import static com.zenlevio.surgery.instruments.TestSupport.Started;
import static com.zenlevio.surgery.instruments.TestSupport.Text;
import static com.zenlevio.surgery.instruments.TestSupport.ToastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.TestSupport;
import com.zenlevio.surgery.instruments.adapters.TabletAdapterCard;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.feedback_activity;
import com.zenlevio.surgery.instruments.secured_activity;
import com.zenlevio.surgery.instruments.splash_activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The tablet: the home with its drawer and dialogs, the tabbed card browser and the detail pane,
 * over content that the app's own gate synced from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class TabletTest {

    /**
     * Registration hash for the test's account, set by the first Sync; JUnit 4 builds a new
     * instance for each test method, so it starts null in every test.
     */
    private String hash;

    /**
     * Resets process-wide state after each test: rewardOpensTheLockedCardInTheDetailPane lowers
     * the native ad interval, and setPaidForTests(false) also empties the billing stub's static
     * purchase list, so a later test's client starts with nothing owned.
     */
    @After
    public void tearDown() {
        AppConfig.LANGUAGE_CODE = "en";
        AppConfig.ADMOB_NATIVE_INTERVAL = 7;
        BillingClient.setPaidForTests(false);
    }

    @Test
    public void tabletHome() throws Exception {
        String email = "tablet14@example.com";
        tablet_main_activity home = Home(email);
        // Header view 0 of the drawer shows the synced account's name and email.
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ann Lee", Text(header, R.id.txtName));
        assertEquals(email, Text(header, R.id.txtEmail));
        Menu drawer = Drawer(home);
        // The buy premium entry shows because this account has not bought premium yet.
        assertTrue(drawer.findItem(R.id.nav_buy_premium).isVisible());

        drawer.performIdentifierAction(R.id.nav_share_app, 0);
        // The share goes out wrapped in a chooser, so the real share intent is read from
        // EXTRA_INTENT; its text must carry the referral code the backend holds for this email.
        Intent share = NextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(BACKEND.referralCode(email)));
        drawer.performIdentifierAction(R.id.nav_explore_apps, 0);
        assertEquals("play.google.com", NextStarted().getData().getHost());

        drawer.performIdentifierAction(R.id.nav_contact_us, 0);
        Dialog form = Shown(R.id.etxtMessage);
        ((EditText) form.findViewById(R.id.etxtMessage)).setText("Please add Gelpi retractors");
        form.findViewById(R.id.btnSend).performClick();
        // Sending is asynchronous; the dialog closes only after it, so waiting for that comes
        // before reading the backend's stored feedback.
        IdleUntil(() -> !form.isShowing());
        assertEquals(List.of("Please add Gelpi retractors"), BACKEND.feedback(email));

        // The search filters both tabs' tags.
        ((EditText) home.findViewById(R.id.txtSearch)).setText("scissors");
        // Each tag shows its count after filtering, here 2 matching cards in both tabs.
        assertEquals(List.of("General surgery (2)"), Tags(Page(home, 0)));
        assertEquals(List.of("Cutting instruments (2)"), Tags(Page(home, 1)));
        // An empty box lists everything; after the drawer's Home, the search filters the new browser.
        ((EditText) home.findViewById(R.id.txtSearch)).setText("");
        // With an empty query all four specialities return, as counted in
        // tagStripCountsAndFirstTagSelected.
        assertEquals(4, Tags(Page(home, 0)).size());
        drawer.performIdentifierAction(R.id.nav_home, 0);
        // The drawer's Home rebuilds the browser; Page waits for the new page so the next query
        // reaches the new browser.
        Page(home, 0);
        ((EditText) home.findViewById(R.id.txtSearch)).setText("scissors");
        assertEquals(List.of("General surgery (2)"), Tags(Page(home, 0)));

        // The unlock dialog: create, invite, then premium bought (the store set to paid).
        drawer.performIdentifierAction(R.id.nav_buy_premium, 0);
        // The unlock dialog is the showing dialog that holds btnPromo.
        Dialog unlock = Shown(R.id.btnPromo);
        assertTrue(unlock.findViewById(R.id.btnPromo).isShown());
        unlock.findViewById(R.id.btnCreate).performClick();
        // Create starts a VIEW intent and Invite a chooser; each is taken off the started-intent
        // queue so later checks see their own intents.
        assertEquals(Intent.ACTION_VIEW, NextStarted().getAction());
        unlock.findViewById(R.id.btnInvite).performClick();
        assertEquals(Intent.ACTION_CHOOSER, NextStarted().getAction());
        // Without the paid flag the billing stub ends the purchase flow USER_CANCELED, and nothing
        // would be registered.
        BillingClient.setPaidForTests(true);
        unlock.findViewById(R.id.btnPremium).performClick();
        // After the purchase the app starts splash_activity, and the backend then lists the
        // product for this email.
        Started(splash_activity.class);
        assertEquals(List.of("premium_instruments"), BACKEND.purchases(email));
        // Synced again as premium: no buy premium entry.
        Sync(email);
        assertFalse(Drawer(Open()).findItem(R.id.nav_buy_premium).isVisible());
    }

    @Test
    public void tabletBrowser() throws Exception {
        tablet_main_activity home = Home("tablet15@example.com");
        TabLayout tabs = home.findViewById(R.id.pager_header);
        // Index 2 is the third tab, after the specialities (0) and categories (1) pages.
        assertEquals("Favourites", tabs.getTabAt(2).getText().toString());
        RecyclerView cards = Page(home, 0).findViewById(R.id.instrumentRv);
        // The grid shows four columns at this screen configuration.
        assertEquals(4, ((GridLayoutManager) cards.getLayoutManager()).getSpanCount());
        // Card 1 carries imgOffered and card 4 imgLock; both are checked before the rebind below
        // changes card 4.
        assertTrue(Item(cards, 1).findViewById(R.id.imgOffered).isShown());
        assertTrue(Item(cards, 4).findViewById(R.id.imgLock).isShown());
        // A card that held a locked item, bound again to the offered one, drops the lock.
        RecyclerView.ViewHolder recycled = cards.findViewHolderForAdapterPosition(4);
        ((TabletAdapterCard) cards.getAdapter()).onBindViewHolder(recycled, 1);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.imgLock).getVisibility());

        Item(cards, 0).performClick();
        // Clicking the free card replaces the browser with the detail pane.
        assertEquals("Mayo scissors", Text(Pane(home), R.id.txtInsName));
        // Back brings the browser back, where the search box must still drive the cards.
        home.onBackPressed();
        // Back in the browser, the search still filters it.
        ((EditText) home.findViewById(R.id.txtSearch)).setText("babcock");
        cards = Page(home, 0).findViewById(R.id.instrumentRv);
        // "babcock" leaves one card; it opens the watch-ad dialog instead of the pane.
        assertEquals(1, cards.getAdapter().getItemCount());
        Item(cards, 0).performClick();
        Shown(R.id.btnWatchAd).findViewById(R.id.btnWatchAd).performClick();
        // The reward arrives asynchronously, so the pane is polled until it shows the unlocked
        // instrument.
        IdleUntil(() -> "Babcock forceps".equals(Text(Pane(home), R.id.txtInsName)));

        // Premium bought from the browser's unlock dialog (the store set to paid) is registered.
        home.onBackPressed();
        ((EditText) home.findViewById(R.id.txtSearch)).setText("allis");
        // Allis is locked here, so clicking it shows the unlock dialog with btnPremium.
        Item(Page(home, 0).findViewById(R.id.instrumentRv), 0).performClick();
        BillingClient.setPaidForTests(true);
        Shown(R.id.btnPremium).findViewById(R.id.btnPremium).performClick();
        Started(splash_activity.class);
        assertEquals(List.of("premium_instruments"), BACKEND.purchases("tablet15@example.com"));
    }

    @Test
    public void tabletDetailPane() throws Exception {
        tablet_main_activity home = Home("tablet16@example.com");
        Item(Page(home, 0).findViewById(R.id.instrumentRv), 0).performClick();
        View pane = Pane(home);
        assertEquals("General surgery", Text(pane, R.id.txtTitle));
        // The pane heads the speciality with its 7 instruments, the same count as the "General
        // surgery (7)" tag.
        assertEquals("7 instruments", Text(pane, R.id.txtInfo));
        assertEquals("General surgery Cutting instrument", Text(pane, R.id.txtInsInfo));
        assertEquals("Mayo dissecting scissors", Text(pane, R.id.txtInsAlternative));
        assertTrue(pane.findViewById(R.id.adView).isShown());

        // Reads bookmarks straight from the app's local database; the first click on the heart
        // stores instrument 1 under "sp1" and the second removes it.
        AppUtilDAO dao = new AppUtilDAO(home);
        pane.findViewById(R.id.imgInsFav).performClick();
        assertTrue(dao.IsBookMarked(1, "sp1"));
        pane.findViewById(R.id.imgInsFav).performClick();
        assertFalse(dao.IsBookMarked(1, "sp1"));

        RecyclerView list = pane.findViewById(R.id.instrumentRv);
        // The pane's own list holds all 7 instruments of the speciality.
        assertEquals(7, list.getAdapter().getItemCount());
        // Position 4 is locked: the click opens the watch-ad dialog and the pane keeps showing
        // Mayo scissors.
        Item(list, 4).performClick();
        assertNotNull(Shown(R.id.btnWatchAd));
        assertEquals("Mayo scissors", Text(pane, R.id.txtInsName));
        // A free item replaces the pane's instrument at once, with no dialog.
        Item(list, 1).performClick();
        assertEquals("Metzenbaum scissors", Text(pane, R.id.txtInsName));

        // Premium bought from the pane's unlock dialog (the store set to paid) is registered.
        Item(list, 4).performClick();
        BillingClient.setPaidForTests(true);
        Shown(R.id.btnPremium).findViewById(R.id.btnPremium).performClick();
        Started(splash_activity.class);
        assertEquals(List.of("premium_instruments"), BACKEND.purchases("tablet16@example.com"));
    }

    @Test
    public void tagStripCountsAndFirstTagSelected() throws Exception {
        tablet_main_activity home = Home("tags@example.com");
        View specialities = Page(home, 0);
        // Unfiltered counts for each speciality, in the order the strip lists them.
        assertEquals(List.of("General surgery (7)", "Orthopaedics (3)", "Obstetrics and gynaecology (3)",
                "Cardiothoracic surgery (3)"), Tags(specialities));
        assertEquals(List.of("Cutting instruments (4)", "Grasping forceps (5)", "Clamps (2)", "Retractors (3)",
                "Needle holders (2)"), Tags(Page(home, 1)));
        RecyclerView tags = specialities.findViewById(R.id.tagsRv);
        RecyclerView cards = specialities.findViewById(R.id.instrumentRv);
        // On open the first tag is selected and the cards show its 7 instruments.
        assertTrue(Selected(tags, 0));
        assertEquals(7, cards.getAdapter().getItemCount());

        // The click goes to the tag's inner layout view, which carries the listener and the
        // selected background.
        Item(tags, 3).findViewById(R.id.layout).performClick();
        assertTrue(Selected(tags, 3));
        assertFalse(Selected(tags, 0));
        // Selecting Cardiothoracic surgery moves the selection and narrows the cards to its 3.
        assertEquals(3, cards.getAdapter().getItemCount());
        assertTrue(Item(cards, 0).findViewById(R.id.imgPromo).isShown());

        ((EditText) home.findViewById(R.id.txtSearch)).setText("forceps");
        // "forceps" drops Orthopaedics, which has no match, and recounts the rest; the selection
        // returns to the first tag, whose 2 matches fill the cards.
        assertEquals(List.of("General surgery (2)", "Obstetrics and gynaecology (1)", "Cardiothoracic surgery (1)"),
                Tags(specialities));
        assertTrue(Selected(tags, 0));
        assertEquals(2, cards.getAdapter().getItemCount());
    }

    @Test
    public void favouritesTabShowsBookmarks() throws Exception {
        tablet_main_activity home = Home("favourites@example.com");
        // A new account has no bookmarks, so the Favourites page starts empty.
        assertEquals(0, ((RecyclerView) Page(home, 2).findViewById(R.id.instrumentRv)).getAdapter().getItemCount());
        Item(Page(home, 0).findViewById(R.id.instrumentRv), 2).performClick();
        Pane(home).findViewById(R.id.imgInsFav).performClick();
        home.onBackPressed();

        // Page selects the tab again and reads the list anew, so the bookmark made in the pane
        // shows.
        RecyclerView favourites = Page(home, 2).findViewById(R.id.instrumentRv);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Scalpel handle No. 3", Text(Item(favourites, 0), R.id.txtTitle));
        Item(favourites, 0).performClick();
        View pane = Pane(home);
        // Opened from Favourites, the pane's title is the favourites string rather than a
        // speciality name.
        assertEquals(home.getString(R.string.favou_instruments), Text(pane, R.id.txtTitle));
        assertEquals("Scalpel handle No. 3", Text(pane, R.id.txtInsName));
    }

    @Test
    public void rewardOpensTheLockedCardInTheDetailPane() throws Exception {
        tablet_main_activity home = Home("reward@example.com");
        // As the server may set it: the native ad slot comes after two cards.
        AppConfig.ADMOB_NATIVE_INTERVAL = 2;
        View categories = Page(home, 1);
        // Position 1 of the categories strip is Grasping forceps.
        Item(categories.findViewById(R.id.tagsRv), 1).findViewById(R.id.layout).performClick();
        // Grasping forceps: Adson (free), Babcock, the ad slot, Allis, Tenaculum (locked), DeBakey.
        RecyclerView cards = categories.findViewById(R.id.instrumentRv);
        // With interval 2 the ad slot takes position 2, so Allis moves to position 3.
        assertNotNull(Item(cards, 2).findViewById(R.id.nativeAdView));
        Item(cards, 3).performClick();
        // Watching the ad unlocks Allis and opens it in the detail pane.
        Shown(R.id.btnWatchAd).findViewById(R.id.btnWatchAd).performClick();
        IdleUntil(() -> "Allis forceps".equals(Text(Pane(home), R.id.txtInsName)));

        // In the list the unlocked one opens again; its locked neighbour still asks.
        View pane = Pane(home);
        RecyclerView list = pane.findViewById(R.id.instrumentRv);
        // The pane's list reflects the reward: position 3 has no lock, while position 4 still
        // does.
        assertFalse(Item(list, 3).findViewById(R.id.imgLock).isShown());
        assertTrue(Item(list, 4).findViewById(R.id.imgLock).isShown());
        // A locked item shows the dialog but leaves the pane on Allis until the reward arrives.
        Item(list, 4).performClick();
        Dialog unlock = Shown(R.id.btnWatchAd);
        assertEquals("Allis forceps", Text(pane, R.id.txtInsName));
        unlock.findViewById(R.id.btnWatchAd).performClick();
        // The second reward opens the tenaculum in the same pane and closes the dialog.
        IdleUntil(() -> "Single-tooth tenaculum".equals(Text(pane, R.id.txtInsName)));
        assertFalse(unlock.isShowing());
    }

    @Test
    public void languageChangeRestartsInTheNewLanguage() throws Exception {
        tablet_main_activity home = Home("language@example.com");
        // The language code label opens the picker.
        home.findViewById(R.id.txtLangCode).performClick();
        Dialog languages = Shown(R.id.btnChange);
        languages.findViewById(R.id.layout_de).performClick();
        // The picked row's label takes the colour 0xFF47E643 before anything is applied.
        assertEquals(0xFF47E643, ((TextView) languages.findViewById(R.id.txt_de)).getCurrentTextColor());
        // Change finishes the home and stores "de" under LANG_CODE, which the next splash reads.
        languages.findViewById(R.id.btnChange).performClick();
        assertTrue(home.isFinishing());
        assertEquals("de", Prefs().getString("LANG_CODE", ""));
        splash_activity splash = TestSupport.StartNext(splash_activity.class);
        assertEquals("de", Lang(splash));
    }

    @Test
    public void ratingDialogOnlyPastTheLaunchCountAndNotAfterRating() throws Exception {
        Sync("rating@example.com");
        // A count equal to AUTO_RATE_LOGINS shows no dialog; it needs one more, as the next step
        // checks.
        Prefs().edit().putInt("RATE_LOGINS", AppConfig.AUTO_RATE_LOGINS).commit();
        Open();
        assertNull(Shown(R.id.smile_rating));

        Prefs().edit().putInt("RATE_LOGINS", AppConfig.AUTO_RATE_LOGINS + 1).commit();
        Open();
        Shown(R.id.smile_rating).findViewById(R.id.btnLater).performClick();
        // Later resets the count to 0, so the dialog waits for a new run of launches.
        assertEquals(0, Prefs().getInt("RATE_LOGINS", -1));

        // An unhappy rating goes to the feedback screen, a happy one to the store.
        Prefs().edit().putInt("RATE_LOGINS", AppConfig.AUTO_RATE_LOGINS + 1).commit();
        // Rate picks the child at index 1 of the smile bar; that low rating goes to
        // feedback_activity.
        Rate(Open(), 1);
        Started(feedback_activity.class);
        tablet_main_activity home = Open();
        // Once rated, the dialog stays away though the count is still past the limit.
        assertNull(Shown(R.id.smile_rating));
        Drawer(home).performIdentifierAction(R.id.nav_rate_app, 0);
        // Index 4 counts as happy and opens the store through a market: URI.
        Rate(home, 4);
        assertEquals("market", NextStarted().getData().getScheme());
    }

    @Test
    public void answeredFeedbackShownOnceAndAcknowledged() throws Exception {
        String email = "answered@example.com";
        Sync(email);
        // Posts a feedback as the app does, with the hash from Sync; the admin call then marks it
        // resolved with an answer.
        TestSupport.Post("getinfo.php", "tag", "FEEDBACK", "email", email, "hash", hash, "subject", "Loupes", "message", "Add loupes");
        TestSupport.Admin("tag", "ADMIN_ANSWER_FEEDBACK", "email", email, "resolution", "Added in 1.3", "resolved", "1");
        Open();
        // The answer dialog appears only after the home fetches it asynchronously.
        IdleUntil(() -> Shown(R.id.txtResolution) != null);
        Dialog answer = Shown(R.id.txtResolution);
        assertEquals("Add loupes", Text(answer, R.id.txtMessage));
        assertEquals("Added in 1.3", Text(answer, R.id.txtResolution));
        // Closing the dialog acknowledges the answer, so it is not shown again.
        answer.findViewById(R.id.imgClose).performClick();
        IdleUntil(() -> !answer.isShowing());

        Open();
        // Waits 1.5 s of wall time so a late answer dialog would have time to show; none must.
        long until = System.currentTimeMillis() + 1500;
        IdleUntil(() -> System.currentTimeMillis() > until);
        assertNull(Shown(R.id.txtResolution));
    }

    @Test
    public void promoCodeValidRestartsInvalidAndExpiredClearIt() throws Exception {
        Sync("promo@example.com");
        tablet_main_activity home = Open();
        // A valid code is stored under PROMO_CODE and the home restarts through splash_activity.
        Validate(Promo(home), "SURGEON50");
        IdleUntil(home::isFinishing);
        Started(splash_activity.class);
        assertEquals("SURGEON50", Prefs().getString("PROMO_CODE", ""));

        home = Open();
        Dialog promo = Promo(home);
        // The promo dialog opens pre-filled with the stored code.
        assertEquals("SURGEON50", Text(promo, R.id.etxtPromo));
        // An expired code clears the stored code and shows promo_expired; a valid one then
        // restarts the home again.
        Validate(promo, "WELCOME2020");
        IdleUntil(() -> Prefs().getString("PROMO_CODE", "").isEmpty());
        assertEquals(home.getString(R.string.promo_expired), ToastText());
        Validate(promo, "SURGEON50");
        IdleUntil(home::isFinishing);

        home = Open();
        // An unknown code clears the stored code, shows promo_invalid and leaves the home running.
        Validate(Promo(home), "NOSUCHCODE");
        IdleUntil(() -> Prefs().getString("PROMO_CODE", "").isEmpty());
        assertEquals(home.getString(R.string.promo_invalid), ToastText());
        assertFalse(home.isFinishing());
    }

    @Test
    public void contactFormRefusesAnEmptyMessage() throws Exception {
        String email = "empty@example.com";
        tablet_main_activity home = Home(email);
        Drawer(home).performIdentifierAction(R.id.nav_contact_us, 0);
        Dialog form = Shown(R.id.etxtMessage);
        ((EditText) form.findViewById(R.id.etxtSubject)).setText("Nothing to say");
        form.findViewById(R.id.btnSend).performClick();
        assertEquals(home.getString(R.string.write_feedback), ToastText());
        assertTrue(form.isShowing());
        assertTrue(BACKEND.feedback(email).isEmpty());
    }

    /** Registers the user with the server and stores it as registration does, then runs the gate. */
    private void Sync(String email) throws Exception {
        // The Application is the context for the gate's launch intent.
        Application app = RuntimeEnvironment.getApplication();
        FromStore();
        // Only the first Sync in a test registers; later calls reuse the hash, so the account
        // stays the same.
        if (hash == null) {
            hash = TestSupport.Registered(email);
        }
        // setup() takes secured_activity through create, start and resume, which runs the gate
        // with the email and hash extras.
        Robolectric.buildActivity(secured_activity.class, new Intent(app, secured_activity.class)
                .putExtra("EMAIL", email).putExtra("HASH", hash)).setup();
        // The stored page-1 ad leads to the advertisement screen, once its image is stored.
        NextStarted();
        // CLIENT_ADZ_HASH turns nonzero once the ad image is stored; waiting keeps that write from
        // overlapping the test.
        IdleUntil(() -> Prefs().getInt("CLIENT_ADZ_HASH", 0) != 0);
    }

    private tablet_main_activity Home(String email) throws Exception {
        Sync(email);
        return Open();
    }

    private static tablet_main_activity Open() {
        // Each call builds a fresh home; tagsRv appears only after the browser fragment has loaded
        // its content.
        tablet_main_activity home = Robolectric.buildActivity(tablet_main_activity.class).setup().get();
        IdleUntil(() -> home.findViewById(R.id.tagsRv) != null);
        return home;
    }

    private static Menu Drawer(tablet_main_activity home) {
        // Opens the drawer through the menu icon; the returned menu runs items with
        // performIdentifierAction.
        home.findViewById(R.id.imgMenu).performClick();
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    /** Selects the browser's tab and returns its page. */
    private static View Page(tablet_main_activity home, int tab) {
        // Waits for the tab header, selects the tab, then waits until that tab's page fragment has
        // a view.
        IdleUntil(() -> home.findViewById(R.id.pager_header) != null);
        ((TabLayout) home.findViewById(R.id.pager_header)).getTabAt(tab).select();
        IdleUntil(() -> Page(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout), tab) != null);
        return Page(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout), tab);
    }

    private static View Page(Fragment browser, int tab) {
        // The name a FragmentPagerAdapter gives its page fragments.
        Fragment page = browser.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        // Null while the page fragment is not yet created or has no view, which keeps the caller's
        // wait going.
        return page == null ? null : page.getView();
    }

    private static View Pane(tablet_main_activity home) {
        // The frame holds tablet_instrument_fragment once the detail pane has replaced the
        // browser.
        IdleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof tablet_instrument_fragment);
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    private static View Item(RecyclerView list, int position) {
        // Scrolling makes the RecyclerView lay out a holder for that position; an off-screen
        // position has none.
        list.scrollToPosition(position);
        IdleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> Tags(View page) {
        RecyclerView tags = page.findViewById(R.id.tagsRv);
        List<String> texts = new ArrayList<>();
        // Goes through Item for each position so off-screen tags are laid out and read too.
        for (int i = 0; i < tags.getAdapter().getItemCount(); i++) {
            texts.add(Text(Item(tags, i), R.id.tvTag));
        }
        return texts;
    }

    private static boolean Selected(RecyclerView tags, int position) {
        // Selection is judged by the drawable resource the tag background was inflated from, which
        // the Robolectric shadow records.
        return shadowOf(Item(tags, position).findViewById(R.id.layout).getBackground()).getCreatedFromResId()
                == R.drawable.tag_cardview_selected_style;
    }

    /** The latest showing dialog that holds the view, or null. */
    private static Dialog Shown(int viewId) {
        // IdleUntil with an always-true condition comes first so queued work can show its dialog
        // before the scan.
        IdleUntil(() -> true);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the most recent, so a dialog opened from another dialog wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Dismissed dialogs stay in the shown list, so isShowing filters them out.
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static Dialog Promo(tablet_main_activity home) {
        Drawer(home).performIdentifierAction(R.id.nav_buy_premium, 0);
        // The promo button in the unlock dialog opens a second dialog that holds the code field.
        Shown(R.id.btnPromo).findViewById(R.id.btnPromo).performClick();
        return Shown(R.id.etxtPromo);
    }

    private static void Validate(Dialog promo, String code) {
        ((EditText) promo.findViewById(R.id.etxtPromo)).setText(code);
        promo.findViewById(R.id.btnValidate).performClick();
    }

    private static void Rate(tablet_main_activity home, int smile) {
        Dialog rating = Shown(R.id.smile_rating);
        ((android.view.ViewGroup) rating.findViewById(R.id.smile_rating)).getChildAt(smile).performClick();
        rating.findViewById(R.id.btnRateIt).performClick();
        // Rate It must close the rating dialog whatever smile was picked.
        assertFalse(rating.isShowing());
    }
}
