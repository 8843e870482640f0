/*
 * Entry screen that routes the launch. It first resets the ATTEMPT counter in shared preferences,
 * then reads the notification extras. It then either opens a notification link directly, hands
 * both extras to notification_activity, or loads the saved language and goes to the splash screen.
 * It closes itself in each route.
 */
package com.zenlevio.surgery.instruments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.LocaleHelper;

public class dummy_activity extends BaseActivity {
    private static final String TAG = dummy_activity.class.getSimpleName();
    String notiNavigateURL,notiImageURL;

    //Set defaultlocale
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.setLocale(context, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dummy_layout);

        Bundle bundle = getIntent().getExtras();
        // Runs on every launch, before any routing, whatever the extras hold.
        ResetAttempt();

        if (bundle != null) {
            notiNavigateURL = bundle.getString("NOTI_URL");
            notiImageURL = bundle.getString("NOTI_IMAGEURL");
        }

        // Both extras null or empty, including when there were no extras at all, means an ordinary
        // launch.
        if ((notiNavigateURL == null || notiNavigateURL.length() == 0) && (notiImageURL == null || notiImageURL.length() == 0)) {
            // The language saved under LANG_CODE becomes the app-wide code before splash starts;
            // the notification routes leave it unchanged.
            AppConfig.LANGUAGE_CODE = GetDefaultLanguage();
            LoadSplashActivity();
        } else if (notiNavigateURL != null && notiNavigateURL.length() > 0 && (notiImageURL == null || notiImageURL.length() == 0)) {
            // A link without an image opens in whatever app handles ACTION_VIEW for that URI.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notiNavigateURL)));
            finish();
        } else {
            // Reached when an image is present; with an image but an empty link this test fails,
            // and the launch falls back to the splash route below.
            if (notiNavigateURL != null && notiNavigateURL.length() > 0 && (notiImageURL != null || notiImageURL.length() > 0)) {
                Intent notificationIntent = new Intent(getBaseContext(), notification_activity.class);
                notificationIntent.putExtra("NOTI_URL", notiNavigateURL);
                notificationIntent.putExtra("NOTI_IMAGEURL", notiImageURL);
                startActivity(notificationIntent);
                finish();
            } else {
                AppConfig.LANGUAGE_CODE = GetDefaultLanguage();
                LoadSplashActivity();
            }
        }
    }

    private void ResetAttempt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ATTEMPT", 0);
        // commit writes synchronously, so the reset is stored before the next screen starts.
        editor.commit();
    }

    public void LoadSplashActivity(){
        // The dynamic link is read asynchronously. Splash starts below without waiting, and the
        // listeners only set AppConfig.REFERRER. They are not tied to this screen, which closes at
        // once, so the referrer is still kept when the link arrives later.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // A null result means the launch carried no dynamic link, and the referrer
                        // is left as it was.
                        if (pendingDynamicLinkData != null) {
                             Uri deepLink = pendingDynamicLinkData.getLink();
                            android.util.Log.e(TAG, " my referlink " + deepLink.toString());
                            String deepLinkString = deepLink.toString();
                            String referrer = null;
                            try {
                                // Takes the text after the last '='. For a link ending in ref=abc
                                // that is "abc"; with no '=', lastIndexOf gives -1, so index 0
                                // yields the whole link.
                                referrer = deepLinkString.substring(deepLinkString.lastIndexOf("=")+1);
                                AppConfig.REFERRER = referrer;
                            } catch (Exception e) {
                                android.util.Log.e(TAG, " error " + e.toString());
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        android.util.Log.e(TAG, "getDynamicLink:onFailure" , e);
                    }
                });

        startActivity(new Intent(getBaseContext(), splash_activity.class));
        finish();

    }

    private String GetDefaultLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to "en" when no language has been saved.
        String pref_language = prefs.getString("LANG_CODE", "en");
        return pref_language;
    }
}
