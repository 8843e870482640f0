/*
 * Shows one instrument loaded from AppUtilDAO by the integer "ID" intent extra: name, speciality
 * and category, alternative names, characteristics, usage, two images in a swipeable pager with
 * dot tabs, and a like button that adds or removes a bookmark. It also sets up ads, a bottom
 * banner and a preloaded interstitial, each skipped when the "PURCHASED" preference is true or its
 * AppConfig switch is off. The interstitial is shown only on a back press made at least 60 seconds
 * after the "LOGON_TIME" preference, and the screen then finishes from the ad callbacks instead of
 * the normal back handling.
 */
package com.zenlevio.surgery.instruments.content;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.zenlevio.surgery.instruments.BaseActivity;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.adapters.FullScreenImageAdapter;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.objects.Instrument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class instrument_activity extends BaseActivity {
private static final String TAG = instrument_activity.class.getSimpleName();
    /**
     * Starting like state of the button, set from the stored bookmark before the button is shown.
     */
    private boolean fav = false;
    TextView txtName, txtInfo, txtAlternative, txtCharacteristics,txtUsage;

    private AppUtilDAO dao;
    int id;
    Instrument instrument;

    LinearLayout layoutAlternative;
    private ViewPager viewPager;
    /**
     * Image resource ids for the pager, in display order.
     */
    List<Integer> lst = new ArrayList<>();
    private FullScreenImageAdapter adapter;
    private AdView mAdView;
    AdRequest adRequestI;
    /**
     * Set only by the load callback; while null, back presses fall through to the normal handling.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instrument_layout);

        // The screen draws its own header, so the action bar is hidden; requireNonNull throws if
        // the theme gives no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        dao = new AppUtilDAO(this);
        // Without extras this empty Instrument is what the views show.
        instrument=new Instrument();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getInt("ID");
            instrument=dao.GetInstrument(id);
        }


        txtName = (TextView) findViewById(R.id.txtName);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtAlternative = (TextView) findViewById(R.id.txtAlternative);
        txtCharacteristics = (TextView) findViewById(R.id.txtCharacteristics);
        txtUsage = (TextView) findViewById(R.id.txtUsage);

        layoutAlternative = (LinearLayout) findViewById(R.id.layoutAlternative);

        txtName.setText(instrument.GetName());

        // Speciality and singular category name joined by one space.
        txtInfo.setText(instrument.GetSpeciality() + " " +instrument.GetCategory_sin());

        // An empty alternative-name string hides the whole alternative row instead of showing a
        // blank label.
        if (instrument.GetOthernames().length()>0) {
            txtAlternative.setText(instrument.GetOthernames());
            layoutAlternative.setVisibility(View.VISIBLE);
        }
        else{
            layoutAlternative.setVisibility(View.GONE);
        }
        txtCharacteristics.setText(instrument.GetCharacteristics());
        txtUsage.setText(instrument.GetUsage());
        // Image B is added first, so it is page 0 and the first one seen; image A is page 1.
        lst.add(instrument.GetImageResourceIdB());
        lst.add(instrument.GetImageResourceIdA());



        final LikeButton likeButton = (LikeButton) findViewById(R.id.imgFav);
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Bookmarks are keyed by both the instrument key and its speciality key, and the
                // same pair is used to remove and to look up.
                dao.AddBookmark(instrument.GetKey(),instrument.GetSpecKey());
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                dao.RemoveBookmark(instrument.GetKey(),instrument.GetSpecKey());
            }
        });
        // The stored bookmark decides the button's starting state.
        if(dao.IsBookMarked(instrument.GetKey(),instrument.GetSpecKey()))
            fav=true;
        likeButton.setLiked(fav);

        viewPager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabs = findViewById(R.id.tabDots);
        // The second argument keeps the dot tabs in step if the adapter's pages change.
        tabs.setupWithViewPager(viewPager, true);
        adapter = new FullScreenImageAdapter(instrument_activity.this, lst);
        viewPager.setAdapter(adapter);
        //AD MOB initialisation
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete "+initializationStatus);
            }
        });
        // ADMOB setTest
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID")).build();
        // Applies the test device list to every ad request made after this call, the banner and
        // interstitial included.
        MobileAds.setRequestConfiguration(requestConfiguration);
        // call this Method to Show banner Ad
        AdMobBanerAd();
        // Loaded now so it may be ready by the time the user presses back.
        LoadInterstitialAd();
    }

    /**
     * Shows and loads the bottom banner unless a purchase is stored or banners are disabled; in
     * that case the bottom bar is hidden.
     */
    private void AdMobBanerAd() {
        //Start Admob banner
        if (!GetPurchased() && AppConfig.ADMOB_BANNER ){
            LinearLayout linearLayout = findViewById(R.id.layoutBottomBar);
            linearLayout.setVisibility(View.VISIBLE);
            //Find the ad view  by id
            mAdView = (AdView) findViewById(R.id.adView);

            // Create an Ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            //show request
            mAdView.loadAd(adRequest);
            // Every callback here only logs; a failed load leaves the bar visible with no ad.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    super.onAdClicked();
                    Log.d(TAG, "onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    super.onAdClosed();
                    Log.d(TAG, "onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(adError);
                    Log.d(TAG, "onAdFailedToLoad due to"+adError.getMessage());
                }

                @Override
                public void onAdImpression() {
                    // Code to be executed when an impression is recorded
                    // for an ad.
                    super.onAdImpression();
                    Log.d(TAG, "onAdImpression");
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();
                    Log.d(TAG, "onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    super.onAdOpened();
                    Log.d(TAG, "onAdOpened");
                }
            });
        }
        else {
            //no ADS
            int BANNER_HEIGHT = 50;
            // Converts 50 dp to pixels, rounding to nearest: at density 2.0, 50 * 2.0 + 0.5 =
            // 100.5, cast to 100 px.
            int HEIGHT = (int) (BANNER_HEIGHT * getResources().getDisplayMetrics().density + 0.5f);
            LinearLayout linearLayout = findViewById(R.id.layoutBottomBar);
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            params.height = HEIGHT;
            linearLayout.setLayoutParams(params);
            // The bar is hidden after its height is set.
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one interstitial for the ad unit id in string resources; the result arrives in the
     * callback, not from this call.
     */
    private void LoadInterstitialAd(){
        if (!GetPurchased() && AppConfig.ADMOB_INTERSTITIAL){
            adRequestI = new AdRequest.Builder().build();
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getString(R.string.admob_interstitial_ad), adRequestI,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Log.d(TAG, "Interstitial onAdFailedToLoad");
                            // Clearing the field makes later back presses close the screen
                            // normally.
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            Log.d(TAG, "Interstitial onAdLoaded");
                            mInterstitialAd = interstitialAd;
                        }
                    });
        }
    }

    /**
     * Does nothing when no interstitial is loaded; otherwise closing the screen is left to the
     * callbacks below.
     */
    private void showInterstitial(){
        if (mInterstitialAd != null) {
            Log.d(TAG, "show Interstitial: ad was loaded");
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    super.onAdClicked();
                    Log.d(TAG, "Interstitial: onAdClicked");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    super.onAdDismissedFullScreenContent();
                    Log.d(TAG, "Interstitial: onAdDismissedFullScreenContent");
                    // Closing the ad ends the activity, finishing the back press that showed it.
                    finish();

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad failed to show.
                    super.onAdFailedToShowFullScreenContent(adError);
                    Log.d(TAG, "Interstitial: onAdFailedToShowFullScreenContent due to "+adError.getMessage());
                    // The back press that asked for the ad still closes the screen, and no later
                    // one tries this ad again.
                    mInterstitialAd = null;
                    finish();
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    super.onAdImpression();
                    Log.d(TAG, "Interstitial: onAdImpression");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    super.onAdShowedFullScreenContent();
                    Log.d(TAG, "Interstitial: onAdShowedFullScreenContent");
                }
            });
            // Shown over this activity; finish runs from the callbacks above, not from here.
            mInterstitialAd.show(this);
        }
    }

    /**
     * The ad is shown only when one is loaded and at least 60 seconds have passed since logon
     * time; in every other case the back press acts normally.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd != null){
            if (spentEnoughTime()){
                showInterstitial();
            }
            else {
                super.onBackPressed();
            }
        }
        else {
            super.onBackPressed();
        }

    }

    /**
     * Example: a logon time 45000 ms ago gives 45000 < 60000, so false and no ad; 61000 ms ago
     * gives true. A stored time of 0 or less, including the -1 default when none is stored, counts
     * as not enough time.
     */
    private boolean spentEnoughTime() {
        if (GetAppLogonTime()>0){
            // The preference is read again for each log line, so the logged seconds can differ
            // slightly from the compared value.
            if ((System.currentTimeMillis()-GetAppLogonTime())<60000){
                Log.d(TAG, "spent time "+((System.currentTimeMillis()-GetAppLogonTime())/1000)+" less than 60 secs");
                return false;
            }
            else {
                Log.d(TAG, "spent time "+((System.currentTimeMillis()-GetAppLogonTime())/1000)+" secs");
                return true;
            }
        }
        else {
            Log.d(TAG, "LOGON_TIME return negative value");
            return false;
        }
    }

    /**
     * Reads "LOGON_TIME" as milliseconds from the default preferences, -1 when never stored.
     */
    private Long GetAppLogonTime() {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getLong("LOGON_TIME",-1);
    }
    /**
     * Same "PURCHASED" flag the list pages read; a stored true turns off both the banner and the
     * interstitial here.
     */
    private Boolean GetPurchased(){
        SharedPreferences prefs;
        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("PURCHASED",false);
    }

}
