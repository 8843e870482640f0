/*
 * Decides where the app goes at launch. It applies the stored language, shows a loading animation
 * and may wait for an app-open ad before running LoadData. Ads are tried only when the purchase
 * flag is false, the app-open preference is true and a network is active; otherwise LoadData runs
 * after a 100 ms delay. LoadData posts a Volley request whose reply opens the login screen when
 * "success" is true, and the maintenance screen when it is false, unreadable or the request fails.
 * With no network, a blocking dialog offers wireless settings or exit, and while the activity is
 * resumed it is the static ConnectivityReceiver listener, so a reconnect can retry from that
 * dialog.
 */
package com.zenlevio.surgery.instruments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.AppController;
import com.zenlevio.surgery.instruments.app.AppOpenManager;
import com.zenlevio.surgery.instruments.app.LocaleHelper;
import com.zenlevio.surgery.instruments.receivers.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class splash_activity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private static final String TAG = splash_activity.class.getSimpleName();
    /**
     * Kept in a field so a new dialog can dismiss the old one and onNetworkConnectionChanged can
     * check whether it is showing.
     */
    Dialog noConnection;
    /**
     * Assigned only by LogAppAccess, holding the counter values it last wrote.
     */
    private int nooflogs, ratelogins;
    /**
     * Assigned only on the ad path; when ads are skipped it stays null.
     */
    CountDownTimer countDownTimer;

    AppOpenManager appOpenManager;

    @Override
    protected void attachBaseContext(Context newBase){
        // attachBaseContext runs before onCreate, so this uses whatever AppConfig.LANGUAGE_CODE
        // already holds; onCreate then refreshes it from preferences for contexts attached later.
        super.attachBaseContext(LocaleHelper.setLocale(newBase,AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the shared static holds the saved code (default "en") for
        // everything after it.
        AppConfig.LANGUAGE_CODE = GetDefaultLanguage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        // requireNonNull throws if the theme supplies no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        ImageView imgLoading = findViewById(R.id.imgloading);
        Glide.with(this)
                .load(R.drawable.loading).into(imgLoading);

        // If paid version no ADS
        if(!GetPurchased()) {
            // Checking the network here keeps the ad SDK from starting offline; an offline user
            // takes the else branch, where LoadData shows the no-connection dialog.
            if (GetAdmobAppOpen() && (isNetworkAvailable())) {
                // App Open Ads for Admob
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) { }
                });
                // IS_TABLET is written only on this ad path.
                AppConfig.IS_TABLET=getResources().getBoolean(R.bool.isTablet);
                appOpenManager = new AppOpenManager(this);
                appOpenManager.fetchAd(getResources().getString(R.string.admob_app_open_ad));

                // Wait up to 3 seconds for the ad to load, otherwise continue
                countDownTimer = new CountDownTimer(3000, 1000) {

                    // A 3000 ms timer with a 1000 ms interval ticks about once a second; the first
                    // tick with an ad loaded shows it and cancels the timer, so onFinish does not
                    // run and LoadData is not called from here.
                    public void onTick(long millisUntilFinished) {
                        if(AppOpenManager.adsisLoaded()) {
                            appOpenManager.showAdIfAvailable();
                            countDownTimer.cancel();
                        }
                    }

                    // Reached after about 3 s without a tick having seen an ad; LoadData runs
                    // unless an ad became ready in the last interval, in which case it is shown
                    // instead.
                    public void onFinish() {
                        if(!AppOpenManager.adsisLoaded())
                            LoadData();
                        else {
                            appOpenManager.showAdIfAvailable();
                            countDownTimer.cancel();
                        }
                    }
                };
                countDownTimer.start();
            }
            else
                // No Ads
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadData();
                    }
                }, 100);
        }
        else
            // No Ads
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadData();
                }
            }, 100);
    }

    /**
     * Cancels the ad wait; countDownTimer is assigned only on the ad path.
     */
    public void stopCountdown() {
        countDownTimer.cancel();
    }


    /**
     * Besides returning it, caches the flag in AppConfig.ADMOB_APP_OPEN; with no stored value both
     * are false.
     */
    private Boolean GetAdmobAppOpen(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppConfig.ADMOB_APP_OPEN = prefs.getBoolean("ADMOB_APPOPEN",false);
        return AppConfig.ADMOB_APP_OPEN;
    }

    /**
     * Defaults to false, so ads stay eligible unless PURCHASED was stored as true.
     */
    private Boolean GetPurchased(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("PURCHASED",false);
    }

    /**
     * Called after the ad wait or the short delay, and again from onNetworkConnectionChanged when
     * a reconnect dismisses the dialog.
     */
    public void LoadData(){
        // Check network connectivity
        if (isNetworkAvailable()) {
            // Check if server is up
            CheckServerAvailable();
        }
        else
            showNoConnectionDialog();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and isConnected is
        // false while a connection is still being set up.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNoConnectionDialog() {
        // A dialog already up is replaced, not left behind.
        if (this.noConnection != null)
            this.noConnection.dismiss();
        this.noConnection = new Dialog(this, R.style.FullHeightDialog);
        this.noConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches are ignored, so the user must pick exit or settings.
        this.noConnection.setCancelable(false);
        this.noConnection.setCanceledOnTouchOutside(false);
        this.noConnection.setContentView(R.layout.dialog_no_internet);
        Button btnCancel = (Button) this.noConnection.findViewById(R.id.btnCancel);
        Button btnOK = (Button) this.noConnection.findViewById(R.id.btnOK);

        RelativeLayout layoutbtnCancel = (RelativeLayout) this.noConnection.findViewById(R.id.layoutbtnCancel);
        RelativeLayout layoutbtnOK = (RelativeLayout) this.noConnection.findViewById(R.id.layoutbtnOK);

        // Exit closes the splash without reaching any other screen.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnection.dismiss();
                finish();
            }
        });

        // Opening settings leaves the dialog up; the retry comes from a later connectivity
        // callback while this activity is resumed.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDataIntent();
            }
        });

        // Each button and its wrapping layout get the same handler, so a tap on either area
        // behaves alike.
        layoutbtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnection.dismiss();
                finish();
            }
        });

        layoutbtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDataIntent();
            }
        });

        // Showing a dialog on a finishing activity's window can throw, so it is shown only while
        // the activity is alive.
        if(!isFinishing())
            this.noConnection.show();

    }

    public void ShowDataIntent() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    private void CheckServerAvailable() {
        Log.d(TAG, "CheckServerAvailable");
        StringRequest strReq = new StringRequest(Request.Method.POST,AppConfig.URL_SERVICE_AVAILABLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws when the key is missing or not a boolean, which the catch
                    // sends to maintenance; {"success":true} opens login, {"success":false} and a
                    // plain "OK" both open maintenance.
                    boolean success = jObj.getBoolean("success");
                    if (success) {
                        LoadLoginActivity();
                    }else{
                        LoadMaintainanceActivity();
                    }
                } catch (Exception e) {
                    // Treat an unreadable response as server unavailable
                    LoadMaintainanceActivity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error is treated the same as the server reporting it is
                // down.
                LoadMaintainanceActivity();
                Log.d(TAG, "Response: " + error.toString());
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to service check url
                Map<String, String> params = new HashMap<String, String>();
                // The request is a form POST whose only field is tag=SERVER_UP.
                params.put("tag", "SERVER_UP");
                return params;
            }

        };

        // Allows 8 seconds per attempt, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "CheckServiceAvailable");

    }

    /**
     * Passing zero animations makes the switch instant, and finish drops the splash from the back
     * stack so Back cannot return to it.
     */
    public void LoadMaintainanceActivity(){
        final Intent maintenanceIntent = new Intent(getBaseContext(), maintainance_activity.class);
        startActivity(maintenanceIntent);
        overridePendingTransition(0, 0);
        finish(); //finish activity
    }

    public void LoadLoginActivity(){
        // Only routes to login are counted; maintenance routes leave the counters unchanged.
        LogAppAccess();
        final Intent loginIntent = new Intent(getBaseContext(), login_activity.class);
        startActivity(loginIntent);
        overridePendingTransition(0, 0);
        finish(); //finish activity
    }

    private String GetDefaultLanguage(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPref.getString("LANG_CODE", "en");
    }

    // Called when the connection status changes
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // The isConnected argument is ignored and the state is queried again. A reconnect
        // restarts LoadData only while the no-connection dialog waits for it; a check already
        // under way is not started twice.
        if (isNetworkAvailable()){
            // Retrying only while the dialog is showing keeps a reconnect during the ad wait or an
            // open request from starting a second check.
            if(this.noConnection!=null && this.noConnection.isShowing()) {
                this.noConnection.dismiss();
                LoadData();
            }
        }else
            showNoConnectionDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register connection status listener
        ConnectivityReceiver.connectivityReceiverListener = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing it on pause stops callbacks from reaching a paused activity and stops the
        // static field from holding it.
        ConnectivityReceiver.connectivityReceiverListener = null;
    }

    /**
     * Both counters go up by one each time, so stored values 4 and 1 become 5 and 2; commit writes
     * them synchronously before login starts.
     */
    private void LogAppAccess(){
        int nLast = 0;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor myeditor = sharedPref.edit();
        nLast = sharedPref.getInt("NO_OF_LOGS", 0);
        nLast++;
        nooflogs = nLast;
        int nRate = 0;
        nRate = sharedPref.getInt("RATE_LOGINS", 0);
        nRate++;
        ratelogins = nRate;
        myeditor.putInt("NO_OF_LOGS", nooflogs);
        myeditor.putInt("RATE_LOGINS", ratelogins);
        myeditor.commit();
    }


}
