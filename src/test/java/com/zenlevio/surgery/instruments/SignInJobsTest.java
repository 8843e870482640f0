package com.zenlevio.surgery.instruments;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.database.RegistrationUtilDAO;
import com.zenlevio.surgery.instruments.objects.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 4, 5 and 20: login, registration and the referral link. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    // The backend stand-in must be up before the app's AppConfig is first read.
    static final backend.BackendServer SERVER = TestSupport.BACKEND;
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppConfig.LANGUAGE_CODE = "en";
        AppConfig.REFERRER = "";
    }

    /** Launches the app as given and follows it to the login screen. */
    static login_activity Login(Intent launch) {
        Robolectric.buildActivity(dummy_activity.class, launch).setup();
        TestSupport.StartNext(splash_activity.class);
        return TestSupport.StartNext(login_activity.class);
    }

    /** Taps Google sign-in and plays the sign-in service's account picker. */
    static void Pick(Activity login, String email, String givenName) {
        login.findViewById(R.id.sign_in_button).performClick();
        Intent picker = TestSupport.NextStarted();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, picker.getAction());
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInAccount.EXTRA_GIVEN_NAME, givenName)
                .putExtra(GoogleSignInAccount.EXTRA_FAMILY_NAME, "Lee"));
    }

    /** A new account at login: the form, a country and a profession, Register; the app restarts. */
    static registration_activity Register(Activity login, String email) {
        Pick(login, email, "Ann");
        registration_activity form = TestSupport.StartNext(registration_activity.class);
        ((Spinner) form.findViewById(R.id.spin_country)).setSelection(3);
        ((Spinner) form.findViewById(R.id.spin_profession)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btnRegister).performClick();
        Intent restart = TestSupport.NextStarted();
        assertEquals(dummy_activity.class.getName(), restart.getComponent().getClassName());
        assertTrue(form.isFinishing());
        return form;
    }

    static String Toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString();
    }

    static String Text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void Network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void newAccountRegistersInChosenLanguageAndNextLaunchRoutesItself() {
        String email = "ann.new@mail.example";
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        login_activity login = Login(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        login.findViewById(R.id.txt_de).performClick();
        registration_activity form = Register(login, email);

        assertEquals("de", form.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Ann", Text(form, R.id.etxtfisrtname));
        assertEquals("Lee", Text(form, R.id.etxtlastname));
        assertEquals(email, Text(form, R.id.etxtmail));
        assertFalse(form.findViewById(R.id.etxtmail).isEnabled());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), SERVER.token(email));
        assertEquals("Brazil", PreferenceManager.getDefaultSharedPreferences(app).getString("REG_COUNTRY", ""));
        // Opening the form refreshed the stored ads and fetched the page-1 image of the language.
        AppUtilDAO ads = new AppUtilDAO(app);
        TestSupport.IdleUntil(() -> ads.GetImage("de", 1) != null);

        // The next launch signs in by itself and reaches the gate, which accepts the stored hash.
        login = Login(new Intent(app, dummy_activity.class));
        Intent gate = TestSupport.NextStarted();
        assertEquals(secured_activity.class.getName(), gate.getComponent().getClassName());
        assertEquals(email, gate.getStringExtra("EMAIL"));
        assertEquals(new RegistrationUtilDAO(app).GetHash(), gate.getStringExtra("HASH"));
        assertTrue(login.isFinishing());
        Robolectric.buildActivity(secured_activity.class, gate).setup();
        assertEquals("de", TestSupport.StartNext(advertiesment_activity.class)
                .getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void loginLanguageRegisteredOtherAndOfflineAccounts() {
        String email = "bob.registered@mail.example";
        new RegistrationUtilDAO(app).Register(new User("Bob", "Lee", "Male", "Brazil", "Surgeon", email, "", "h1"));
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        String[] codes = {"zh", "en", "de", "pt", "es", "ru", "fr"};
        int[] taps = {R.id.layout_zh, R.id.img_en, R.id.txt_de, R.id.layout_pt, R.id.img_es, R.id.txt_ru, R.id.layout_fr};
        int[] texts = {R.id.txt_zh, R.id.txt_en, R.id.txt_de, R.id.txt_pt, R.id.txt_es, R.id.txt_ru, R.id.txt_fr};
        for (int i = 0; i < codes.length; i++) {
            login.findViewById(taps[i]).performClick();
            assertEquals(codes[i], PreferenceManager.getDefaultSharedPreferences(app).getString("LANG_CODE", ""));
            for (int j = 0; j < texts.length; j++) {
                assertEquals(i == j ? Color.argb(255, 71, 230, 67) : Color.WHITE,
                        ((TextView) login.findViewById(texts[j])).getCurrentTextColor());
            }
        }

        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        Network(null);
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals(login.getString(R.string.no_connection), Toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        Network(online);

        Pick(login, "someone.else@mail.example", "Sam");
        assertEquals(login.getString(R.string.differenct_login, email), Toast());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        Pick(login, email, "Bob");
        Intent gate = TestSupport.NextStarted();
        assertEquals(secured_activity.class.getName(), gate.getComponent().getClassName());
        assertEquals("h1", gate.getStringExtra("HASH"));
        assertTrue(login.isFinishing());

    }

    @Test
    public void registrationRefusesEmptyNamesShowsServerRefusalAndOfflineDialog() {
        String email = "cy.refused@mail.example";
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        Pick(login, email, null);
        registration_activity form = TestSupport.StartNext(registration_activity.class);
        ((Spinner) form.findViewById(R.id.spin_country)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spin_profession)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        EditText first = form.findViewById(R.id.etxtfisrtname);
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(form.getString(R.string.reg_empty), first.getError().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(SERVER.token(email));

        first.setText("  ");
        form.findViewById(R.id.btnRegister).performClick();
        TestSupport.IdleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Registration refused: firstname is required", Toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        Network(null);
        form.findViewById(R.id.layoutbtnRegister).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK));
        assertNull(SERVER.token(email));
    }

    @Test
    public void referralLinkFromUsersCodeRaisesReferrersCount() {
        String referrer = "dee.referrer@mail.example";
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        Register(Login(new Intent(app, dummy_activity.class)), referrer);
        Login(new Intent(app, dummy_activity.class));
        Robolectric.buildActivity(secured_activity.class, TestSupport.NextStarted()).setup();
        TestSupport.StartNext(advertiesment_activity.class);
        String code = SERVER.referralCode(referrer);
        assertTrue(AppConfig.SHARE_LINK, AppConfig.SHARE_LINK.contains("code=" + code + "&"));

        // Another phone opens the shared link: the referrer goes with its registration.
        new RegistrationUtilDAO(app).ClearRegistration();
        Register(Login(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.SHARE_LINK), app, dummy_activity.class)),
                "eve.referred@mail.example");
        assertEquals(code, AppConfig.REFERRER);
        assertEquals(1, SERVER.referrerCount(referrer));
    }
}
