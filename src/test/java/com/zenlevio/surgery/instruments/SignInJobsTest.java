/*
 * Drives the app under Robolectric through Google sign-in, registration and the shared referral
 * link, against the test backend that TestSupport starts, and checks screens, preferences, local
 * tables and what the server recorded. Form and Register replay the account picker for an account
 * with no stored registration and fill the registration form; the tests build on them. Each step
 * waits for the start the app itself fires, through StartNext or Started, so steps run in the
 * order the app moves between screens. tearDown resets AppConfig's static language and referrer,
 * which outlive a single test.
 */
package com.zenlevio.surgery.instruments;

import static com.zenlevio.surgery.instruments.TestSupport.FromStore;
import static com.zenlevio.surgery.instruments.TestSupport.Lang;
import static com.zenlevio.surgery.instruments.TestSupport.Login;
import static com.zenlevio.surgery.instruments.TestSupport.Network;
import static com.zenlevio.surgery.instruments.TestSupport.NothingStarted;
import static com.zenlevio.surgery.instruments.TestSupport.Pick;
import static com.zenlevio.surgery.instruments.TestSupport.Prefs;
import static com.zenlevio.surgery.instruments.TestSupport.Started;
import static com.zenlevio.surgery.instruments.TestSupport.Stored;
import static com.zenlevio.surgery.instruments.TestSupport.Text;
import static com.zenlevio.surgery.instruments.TestSupport.ToastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.database.RegistrationUtilDAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Login, registration and the referral link. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    // The backend stand-in must be up before the app's AppConfig is first read.
    static final backend.BackendServer SERVER = TestSupport.BACKEND;
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // AppConfig fields are static and live across tests in one run, so a language chosen here
        // or a referrer read from a link would leak into later tests without this reset.
        AppConfig.LANGUAGE_CODE = "en";
        AppConfig.REFERRER = "";
    }

    /** A new account at login opens the form; a country and a profession chosen. */
    static registration_activity Form(Activity login, String email, String givenName, int country, int profession) {
        // Pick replays the account picker with this email and given name; no matching registration
        // is stored, so the app's next start has to be the registration form or StartNext fails.
        Pick(login, R.id.sign_in_button, email, givenName);
        registration_activity form = TestSupport.StartNext(registration_activity.class);
        ((Spinner) form.findViewById(R.id.spin_country)).setSelection(country);
        ((Spinner) form.findViewById(R.id.spin_profession)).setSelection(profession);
        // Runs what the spinner selections posted to the main looper before the caller reads or
        // submits the form.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /** A new account at login: the form, a country and a profession, Register; the app restarts. */
    static registration_activity Register(Activity login, String email) {
        // Country index 3 and profession index 1 are spinner positions, not names; the first test
        // expects position 3 to be stored as Brazil.
        registration_activity form = Form(login, email, "Ann", 3, 1);
        form.findViewById(R.id.btnRegister).performClick();
        // A successful registration restarts the app through dummy_activity; Started fails with
        // the intent it saw if anything else opens.
        Started(dummy_activity.class);
        assertTrue(form.isFinishing());
        return form;
    }

    @Test
    public void newAccountRegistersInChosenLanguageAndNextLaunchRoutesItself() {
        String email = "ann.new@mail.example";
        // Makes the installer read as the Play Store, as the gate's licence check on the later
        // launch expects.
        FromStore();
        login_activity login = Login(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // German is chosen before registering; the form and each later screen are checked for that
        // language.
        login.findViewById(R.id.txt_de).performClick();
        registration_activity form = Register(login, email);

        assertEquals("de", Lang(form));
        assertEquals("Ann", Text(form, R.id.etxtfisrtname));
        // Lee comes from the family name that Pick puts in every picker answer.
        assertEquals("Lee", Text(form, R.id.etxtlastname));
        assertEquals(email, Text(form, R.id.etxtmail));
        assertFalse(form.findViewById(R.id.etxtmail).isEnabled());
        // Registration sends the Firebase messaging token along, and the server stores it under
        // the email.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), SERVER.token(email));
        assertEquals("Brazil", Prefs().getString("REG_COUNTRY", ""));
        // Opening the form refreshed the stored ads and fetched the page-1 image of the language.
        AppUtilDAO ads = new AppUtilDAO(app);
        // The page-1 image arrives asynchronously, so the looper runs for up to 20 seconds until
        // the ads table holds it.
        TestSupport.IdleUntil(() -> ads.GetImage("de", 1) != null);

        // The next launch signs in by itself and reaches the gate, which accepts the stored hash.
        login = Login(new Intent(app, dummy_activity.class));
        // The second launch has no picker step: the stored account signs in by itself and the gate
        // gets the email and the stored hash as extras.
        Intent gate = Started(secured_activity.class);
        assertEquals(email, gate.getStringExtra("EMAIL"));
        assertEquals(new RegistrationUtilDAO(app).GetHash(), gate.getStringExtra("HASH"));
        assertTrue(login.isFinishing());
        // Setting up the gate with that intent runs its check, which must accept the hash and open
        // the advertisement screen, still in German.
        Robolectric.buildActivity(secured_activity.class, gate).setup();
        assertEquals("de", Lang(TestSupport.StartNext(advertiesment_activity.class)));
    }

    @Test
    public void loginLanguageRegisteredOtherAndOfflineAccounts() {
        String email = "bob.registered@mail.example";
        // The registration exists only in the app's own table, with hash h1.
        Stored(email, "h1");
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        // The three arrays run in parallel: index i is a language code, the view tapped to choose
        // it and the label that should turn green.
        String[] codes = {"zh", "en", "de", "pt", "es", "ru", "fr"};
        int[] taps = {R.id.layout_zh, R.id.img_en, R.id.txt_de, R.id.layout_pt, R.id.img_es, R.id.txt_ru, R.id.layout_fr};
        int[] texts = {R.id.txt_zh, R.id.txt_en, R.id.txt_de, R.id.txt_pt, R.id.txt_es, R.id.txt_ru, R.id.txt_fr};
        for (int i = 0; i < codes.length; i++) {
            login.findViewById(taps[i]).performClick();
            assertEquals(codes[i], Prefs().getString("LANG_CODE", ""));
            for (int j = 0; j < texts.length; j++) {
                // Only the chosen language's label is green (argb 255, 71, 230, 67); the other six
                // stay white.
                assertEquals(i == j ? Color.argb(255, 71, 230, 67) : Color.WHITE,
                        ((TextView) login.findViewById(texts[j])).getCurrentTextColor());
            }
        }

        // Network returns the network active before going offline, kept to restore it afterwards.
        NetworkInfo online = Network(null);
        login.findViewById(R.id.btnSignIn).performClick();
        // Offline, the sign-in button shows a toast and starts nothing, not even the picker.
        assertEquals(login.getString(R.string.no_connection), ToastText());
        NothingStarted();
        Network(online);

        Pick(login, R.id.sign_in_button, "someone.else@mail.example", "Sam");
        // An account other than the stored one is refused with a toast naming the stored email and
        // signed out again.
        assertEquals(login.getString(R.string.differenct_login, email), ToastText());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        NothingStarted();

        Pick(login, R.id.sign_in_button, email, "Bob");
        // The matching account goes straight to the gate with the stored hash h1.
        Intent gate = Started(secured_activity.class);
        assertEquals("h1", gate.getStringExtra("HASH"));
        assertTrue(login.isFinishing());

    }

    @Test
    public void registrationRefusesEmptyNamesShowsServerRefusalAndOfflineDialog() {
        String email = "cy.refused@mail.example";
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        // A null given name leaves the first-name field empty.
        registration_activity form = Form(login, email, null, 2, 2);
        EditText first = form.findViewById(R.id.etxtfisrtname);
        form.findViewById(R.id.btnRegister).performClick();
        // The empty field is caught on the phone: its error is set and the one-second idle shows
        // no token reached the server.
        assertEquals(form.getString(R.string.reg_empty), first.getError().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(SERVER.token(email));

        // Two spaces get past the phone's check, so the server's refusal has to come back and show
        // as a toast.
        first.setText("  ");
        form.findViewById(R.id.btnRegister).performClick();
        TestSupport.IdleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Registration refused: firstname is required", ToastText());
        NothingStarted();

        Network(null);
        // Offline, tapping the layout around Register shows a dialog with an OK button instead of
        // sending anything.
        form.findViewById(R.id.layoutbtnRegister).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK));
        assertNull(SERVER.token(email));
    }

    @Test
    public void referralLinkFromUsersCodeRaisesReferrersCount() {
        String referrer = "dee.referrer@mail.example";
        FromStore();
        // The referrer registers through the app like any new user.
        Register(Login(new Intent(app, dummy_activity.class)), referrer);
        Login(new Intent(app, dummy_activity.class));
        TestSupport.StartNext(secured_activity.class);
        // The later launch passes the gate to the advertisement screen; by then
        // AppConfig.SHARE_LINK has to carry the referrer's server code.
        TestSupport.StartNext(advertiesment_activity.class);
        String code = SERVER.referralCode(referrer);
        // The link itself is the failure message; the trailing & checks the code is a whole query
        // value with more parameters after it.
        assertTrue(AppConfig.SHARE_LINK, AppConfig.SHARE_LINK.contains("code=" + code + "&"));

        // Another phone opens the shared link: the referrer goes with its registration.
        new RegistrationUtilDAO(app).ClearRegistration();
        // With the registration cleared, the app opens from an ACTION_VIEW of the link, reads its
        // code into AppConfig.REFERRER and sends it with the new registration.
        Register(Login(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.SHARE_LINK), app, dummy_activity.class)),
                "eve.referred@mail.example");
        assertEquals(code, AppConfig.REFERRER);
        // The server counts exactly one referral for the referrer.
        assertEquals(1, SERVER.referrerCount(referrer));
    }
}
