/*
 * Acts as the launch gate that decides which screen the user sees next, using the network, Play
 * Billing, a remote service and the local database. onCreate starts a billing connection, and
 * LoadData then chains the calls in a fixed order: CheckServerAvailable, GetIAPLst, InquireGoogle
 * and DownloadContent, ending in LoadMainActivity. Each step starts the next one only from its
 * network callback. A failure sends the user to the maintenance screen, to the unauthorized screen
 * with a reason code, or stops at a logged status message. Results are shared through static
 * AppConfig fields and default SharedPreferences keys, such as CLIENT_HASH, CLIENT_ADZ_HASH,
 * ATTEMPT and ACKNOWLEDGE, that later launches read back.
 */
package com.zenlevio.surgery.instruments;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.AppController;
import com.zenlevio.surgery.instruments.app.LocaleHelper;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.receivers.ConnectivityReceiver;
import com.zenlevio.surgery.instruments.tablet.tablet_main_activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own update-dialog buttons, to billing purchase updates and to connectivity
 * changes, so one instance drives the whole gate flow and keeps every callback on the same fields.
 */
public class secured_activity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, PurchasesUpdatedListener, DialogInterface.OnClickListener{
    private static final String TAG = "secured_activity";

    /**
     * Comes from the EMAIL extra and is posted with every server request, including as the
     * purchase payload; it stays null when the activity was started without extras.
     */
    private String email;
    /**
     * Comes from the HASH extra; it is posted beside email and forwarded to the advertisement
     * screen.
     */
    private String hash;
    private TextView txtInfo;
    // The BillingClient, initiate after Internet connection established
    private BillingClient billingClient;

    /**
     * Holds the installed versionCode, sent as the version parameter; it stays 0 if the package
     * lookup fails.
     */
    int version=0;
    /**
     * Filled by GetIAPLst with product names from the server and matched by InquireGoogle against
     * the SKUs of local purchases.
     */
    private List<String> IAPLst = new ArrayList<>();
    /**
     * Becomes true once the user taps Later; after that both responses ignore their update flag
     * and the requests post skip_update as 1.
     */
    private boolean skipUpdate = false;
    /**
     * Kept as a field so onClick can dismiss the dialog that ShowAppUpdateDialog built.
     */
    Dialog updateDialog;
    /**
     * onClick compares the clicked view against these by reference, so a tap on the row or on its
     * button has the same effect.
     */
    RelativeLayout layoutbtnUpdate, layoutbtnLater;
    private Button btnUpdate, btnLater;
    /**
     * Set from the full-info response and written to CLIENT_ADZ_HASH only after the ad images are
     * handled, either at once when nothing needs downloading or by GetAdz after its download.
     */
    private int server_adz_hash;

    /**
     * Created in onCreate before anything reads ads or writes content, because
     * LoadMainAdvertiesement, DownloadContent, GetAdz and LoadMainActivity all use it.
     */
    AppUtilDAO appDAO;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity is created, so every resource string fetched
        // here resolves in AppConfig.LANGUAGE_CODE.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.secured_layout);

        appDAO = new AppUtilDAO(this);

        getSupportActionBar().hide();

        // Stores the current epoch milliseconds under LOGON_TIME on each creation, including each
        // recreate done for a billing retry.
        SetAppLogonTime();

        // Without extras, email and hash remain null and are posted as they are.
        Bundle b = getIntent().getExtras();
        if(b != null) {
            email = b.getString("EMAIL");
            hash = b.getString("HASH");
        }

        // If the lookup fails only the stack trace is printed and version keeps its default of 0.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        txtInfo = (TextView)findViewById(R.id.txtInfo);
        // When offline, billingClient stays null; onNetworkConnectionChanged then checks for that
        // and calls Init_IAP when a connection returns.
        if (isNetworkAvailable()) {
            Init_IAP();
        }
        else
        {
            SetInfo(getResources().getString(R.string.check_connection));
        }
    }

    /**
     * Starts the billing connection and calls LoadData from setup whatever the result, so a failed
     * setup never blocks startup; InquireGoogle later checks isReady and treats an unready client
     * as having no purchase.
     */
    public void Init_IAP() {
        // This activity is registered as the purchase listener, whose onPurchasesUpdated does
        // nothing. The library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Both branches call LoadData; the response code only decides whether purchases
                // can be read later on.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    LoadData();
                } else {
                    LoadData();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
                SetInfo(getResources().getString(R.string.check_connection));
                billingClient.endConnection();

                // Example: with ATTEMPT at 9 the counter is written as 10 and the activity
                // recreates; the next disconnect reads 10, fails this test and calls LoadData
                // without billing.
                if(GetAttempt()< 10) {
                    SetAttempt();
                    //retry connection
                    recreate();
                }
                else
                {
                    LoadData();
                }
            }
        });
    }

    /**
     * Loads the cached main advertisement and checks that the server is up. Both run only while a
     * network is available, and they run side by side because only the second one waits on a
     * response.
     */
    private void LoadData(){
        SetInfo(getResources().getString(R.string.checking_connection));
        if(isNetworkAvailable()) {
            SetInfo(getResources().getString(R.string.connecting));
            LoadMainAdvertiesement();
            CheckServerAvailable();

        }
        else
        {
            SetInfo(getResources().getString(R.string.check_connection));
        }
    }

    /**
     * Status text goes only to the debug log; txtInfo is looked up in onCreate but not written
     * here.
     */
    private void SetInfo(String info) {
        Log.d(TAG, info);
    }

    /**
     * Copies the stored page 1 advertisement for the current language into AppConfig, for the
     * screens opened later.
     */
    private void LoadMainAdvertiesement() {
        String lang_code = AppConfig.LANGUAGE_CODE;
        try {
            AppConfig.MAIN_AD_IMAGE_URL = appDAO.GetImageUrl(lang_code, 1);
            AppConfig.MAIN_AD_NAV_URL = appDAO.GetNavUrl(lang_code, 1);
            AppConfig.MAIN_AD_IMAGE = appDAO.GetBitmap(lang_code, 1);
        }
        catch (Exception ex){
            Log.e("TAG","===>Error while loading adz details from databse..");
            // Any database failure resets CLIENT_ADZ_HASH to 0, so the next full-info request
            // posts client_adz_hash as 0.
            SetClientAdzHash(0);
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Offline, the gate never set up billing.
        if (billingClient != null)
            billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Posts an empty request to the availability endpoint. Only a JSON body with success true
     * moves on to GetIAPLst; success false, an unparsable body and a network error all open the
     * maintenance screen and finish this activity.
     */
    private void CheckServerAvailable() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_SERVICE_AVAILABLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        SetInfo(getResources().getString(R.string.synchronizing));
                        GetIAPLst();
                    }
                    else
                    {
                        LoadMaintainanceActivity();
                    }
                } catch (Exception e) {
                    LoadMaintainanceActivity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadMaintainanceActivity();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // 8000 ms is the first timeout; DefaultRetryPolicy raises the timeout by the backoff
        // multiplier on each of its default retries before onErrorResponse runs.
        strReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        8000, //8 seconds timeout
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "CheckServiceAvailable");
    }

    /**
     * Asks the server to validate the install and account and to list product names. The checks
     * run in order: success, then valid_installer (reason 2), then valid (reason 1), then the
     * update offer, and only after those the product list that leads to InquireGoogle. Any missing
     * top-level key throws JSONException and ends the flow at the json_error log.
     */
    private void GetIAPLst() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        Log.d(TAG, "response succeeded.");
                        // product details available, get valid
                        boolean valid_installer = jObj.getBoolean("valid_installer");
                        if(valid_installer) {
                            boolean valid = jObj.getBoolean("valid");
                            if (valid) {
                                boolean acknowledged = jObj.getBoolean("ack");
                                // Stores the ack flag under ACKNOWLEDGE before anything else,
                                // because InquireGoogle reads it back from preferences to decide
                                // whether unacknowledged purchases count.
                                SetCheckAcknowledged(acknowledged);

                                boolean update = jObj.getBoolean("update");
                                // A pending update stops the flow at the dialog; InquireGoogle is
                                // reached only through onClick when the user taps Later, which
                                // sets skipUpdate and calls this method again.
                                if (update && !skipUpdate) {

                                    String version = jObj.getString("version");
                                    int mandatory = jObj.getInt("mandatory");
                                    ShowAppUpdateDialog(version, mandatory);
                                } else {
                                    // collect the IAP product names, then query Google Play
                                    JSONArray iapLst = jObj.getJSONArray("iapLst");
                                    boolean error_occured = false;
                                    // A malformed entry is skipped and flagged while the other
                                    // names are still added. Because of the flag, InquireGoogle is
                                    // not called and the flow ends at the error_occured message.
                                    for (int i = 0; i < iapLst.length(); i++) {
                                        try {
                                            JSONObject iapObj = iapLst.getJSONObject(i);
                                            String name = iapObj.getString("name");
                                            IAPLst.add(name);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            error_occured = true;
                                        }
                                    }

                                    // An empty iapLst leaves the flag false, so InquireGoogle
                                    // still runs and ends up calling DownloadContent(null).
                                    if(!error_occured){
                                        InquireGoogle();
                                    }
                                    else
                                    {
                                        SetInfo(getResources().getString(R.string.error_occured));
                                    }
                                }
                            } else {
                                //unauthorized activity
                                LoadUnautorizedActivity(1);
                            }
                        }
                        else{
                            //unauthorized installer activity
                            LoadUnautorizedActivity(2);
                        }
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Log.e(TAG, "Error: " + errorMsg);
                        // Uses a substring match, so any error message containing "authenticated"
                        // leads to reason 3 and every other message is only logged.
                        if(errorMsg.contains("authenticated")){
                            LoadUnautorizedActivity(3);
                        }
                        else {
                            SetInfo(errorMsg);
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    SetInfo(getResources().getString(R.string.json_error));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                error.printStackTrace();
                SetInfo(getResources().getString(R.string.error_occured));
            }
        }) {

            // Identifies the account, app version, installer, device, OS release and language, and
            // tells the server whether the user already deferred the update.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("hash", hash);
                params.put("tag", "GET_BASICINFO");
                params.put("version", String.valueOf(version));
                // The installer package name lets the server decide valid_installer in its
                // response.
                params.put("installer", getInstallerId(getApplicationContext()));
                params.put("device", getDeviceName());
                params.put("os", android.os.Build.VERSION.RELEASE);
                params.put("language", AppConfig.LANGUAGE_CODE);
                params.put("skip_update", skipUpdate ? "1" : "0");
                return params;
            }
        };
        strReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        8000, //8 seconds timeout
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "iap_list");
    }

    /**
     * Returns the recorded installer package, or "NONE" when the platform records no installer, so
     * a null value is never posted.
     */
    private String getInstallerId(Context context){
        PackageManager packageManager = context.getPackageManager();
        String installerPackageName = packageManager.getInstallerPackageName(context.getPackageName());
        if(installerPackageName != null) {
            return installerPackageName;
        }
        else {
            return "NONE";
        }
    }

    /**
     * Builds a full-height, title-less update prompt, with the version text formatted into the
     * appupdate string.
     */
    private void ShowAppUpdateDialog(String version, int mandatory){
        updateDialog = new Dialog(this, R.style.FullHeightDialog);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps are disabled, so the user can leave only by tapping Update
        // or, if it is shown, Later.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);

        updateDialog.setContentView(R.layout.dialog_app_update);
        btnUpdate = (Button) updateDialog.findViewById(R.id.btnUpdate);
        btnLater = (Button) updateDialog.findViewById(R.id.btnLater);
        TextView txtContent = (TextView) updateDialog.findViewById(R.id.txtContent);
        String label = getResources().getString(R.string.appupdate, version);
        txtContent.setText(label);

        layoutbtnUpdate = (RelativeLayout) updateDialog.findViewById(R.id.layoutbtnUpdate);
        layoutbtnLater = (RelativeLayout) updateDialog.findViewById(R.id.layoutbtnLater);
        layoutbtnUpdate.setOnClickListener(this);
        layoutbtnLater.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnLater.setOnClickListener(this);
        // Any positive mandatory value hides the Later row, so the user cannot continue past the
        // gate without updating.
        if(mandatory > 0){
            layoutbtnLater.setVisibility(View.GONE);
        }
        updateDialog.show();
    }

    /**
     * Picks at most one purchase to report to the server. With an unready client, a null purchase
     * list, or no purchase matching any name in IAPLst, it calls DownloadContent(null) instead.
     */
    private void InquireGoogle() {
        if (billingClient.isReady()) {
            // Returns the purchases the billing client already holds for in-app products, without
            // running a purchase flow.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if(purchasesResult.getPurchasesList() != null) {
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    // An unacknowledged purchase is ignored only when the server's ack flag,
                    // stored earlier, is true; otherwise it may match like any other purchase.
                    if(!purchase.isAcknowledged()){
                        if(GetCheckAcknowledged()){
                            // skip unacknowledged purchases when acknowledgement is checked
                            continue;
                        }
                    }
                    // The first match ends the search. Example: IAPLst [a, b] and a purchase with
                    // SKUs [b]: j=0 logs a as not purchased, then j=1 matches and DownloadContent
                    // receives that purchase.
                    for (int j = 0; j < IAPLst.size(); j++) {
                        if (purchase.getSkus().contains(IAPLst.get(j))) {
                            Log.d(TAG, IAPLst.get(j) + " was purchased");
                            DownloadContent(purchase);
                            return;
                        }
                        Log.d(TAG, IAPLst.get(j) + " was not purchased");
                    }
                }
                //we do not have purchased product
                DownloadContent(null);
            }
            else{
                //we do not have purchased product
                DownloadContent(null);
            }
        }
        else{
            //cannot access user purchased data
            DownloadContent(null);
        }
    }

    /**
     * Sends the matched purchase, or empty fields, along with the stored content and ad hashes,
     * then applies the reply. It sets the ad flags, posts notifications, reads referral and
     * purchase state, and offers any update. It then either replaces the local catalogue and ads
     * or goes straight to LoadMainActivity. A JSON error stops at a log message and opens no
     * screen.
     */
    private void DownloadContent(Purchase purchase){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        Log.d(TAG, "response succeeded.");
                        boolean valid = jObj.getBoolean("valid");
                        if (valid) {
                            //read admob controls.
                            SetAppOpenAd(jObj.getBoolean("admobAppOpen"));
                            AppConfig.ADMOB_BANNER = jObj.getBoolean("admobBanner");
                            AppConfig.ADMOB_REWARDS = jObj.getBoolean("admobRewards");
                            AppConfig.ADMOB_INTERSTITIAL = jObj.getBoolean("admobInterstitial");
                            AppConfig.ADMOB_NATIVE = jObj.getBoolean("admobNative");
                            AppConfig.ADMOB_NATIVE_INTERVAL = jObj.getInt("admobNativeInterval");

                            boolean updated = jObj.getBoolean("update");
                            boolean purchased = jObj.getBoolean("purchased");
                            boolean premium = jObj.getBoolean("premium");
                            // Each notification is posted on its own; a bad entry is skipped
                            // without affecting the rest or setting any error flag.
                            JSONArray notificationLst = jObj.getJSONArray("notificationLst");
                            for (int i = 0; i < notificationLst.length(); i++) {
                                try {
                                    JSONObject obj = notificationLst.getJSONObject(i);
                                    int id = obj.getInt("noti_id");
                                    String title = obj.getString("title");
                                    String description = obj.getString("description");
                                    String link = obj.getString("link");
                                    showNotification(id, title, description, link);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            AppConfig.REFERRAL_PROGRAM = jObj.getBoolean("referral_program");
                            AppConfig.VIDEO_PROGRAM = jObj.getBoolean("video_program");
                            AppConfig.REFERALL_CODE = jObj.getString("referral_code");
                            AppConfig.REFERRER_COUNT = jObj.getInt("referrer_count");
                            // Starts an asynchronous shortening of the referral link; navigation
                            // does not wait for it.
                            GenerateReferralLink(AppConfig.REFERALL_CODE);
                            // PREMIUM and PURCHASED are written to preferences, while the
                            // suggested product and discount go only into AppConfig and are set
                            // only when the account has no purchase.
                            SetPremium(premium);
                            SetPurchased(purchased);
                            if (!purchased) {
                                String iap_product = jObj.getString("purchase_iap");
                                SetPurchaseIAP(iap_product);
                                int discount = jObj.getInt("discount");
                                SetDiscount(discount);
                            }

                            //check update
                            if (updated && !skipUpdate) {
                                // Same offer as in GetIAPLst. Tapping Later runs GetIAPLst again,
                                // which leads back to this request with skip_update set to 1.
                                String version = jObj.getString("version");
                                int mandatory = jObj.getInt("mandatory");
                                ShowAppUpdateDialog(version, mandatory);
                            } else {
                                Log.d(TAG, "No New Update available");
                                // check is database sync needed
                                boolean datasync_needed = jObj.getBoolean("sync");
                                // With sync false, the local database is left untouched and the
                                // flow goes straight to OnSuccess.
                                if (datasync_needed) {
                                    Log.d(TAG, "Data sync needed");

                                    boolean error_occured = false;

                                    // All three lists are read before anything is deleted, so a
                                    // missing list throws before RemoveAllADz or ClearContent runs
                                    // and leaves the stored data as it was.
                                    JSONArray categoryLst = jObj.getJSONArray("categoryLst");
                                    JSONArray specialityLst = jObj.getJSONArray("specialityLst");
                                    JSONArray instrumentLst = jObj.getJSONArray("instrumentLst");

                                    // Ads are rebuilt only when adz_sync is true. All ad rows are
                                    // removed first, and each entry then either stores a row or
                                    // removes its language and page again.
                                    boolean adz_sync_needed = jObj.getBoolean("adz_sync");
                                    if(adz_sync_needed){
                                        JSONArray adzLst = jObj.getJSONArray("adzLst");
                                        server_adz_hash = jObj.getInt("server_adz_hash");
                                        boolean require_adz_download = false;
                                        appDAO.RemoveAllADz();
                                        for (int i = 0; i < adzLst.length(); i++) {
                                            try {
                                                JSONObject adzObj = adzLst.getJSONObject(i);
                                                int page_id = adzObj.getInt("page_id");
                                                String langcode = adzObj.getString("lang_code");
                                                String imageurl = adzObj.getString("imageurl");
                                                String nav_url = adzObj.getString("navurl");
                                                String action_type = adzObj.getString("action_type");

                                                // Every entry overwrites the TIMEOUT preference, so
                                                // the value from the last parsed entry is the one
                                                // kept.
                                                int timeout = adzObj.getInt("timeout");
                                                SetTimeout(timeout);

                                                // An image URL of "NA" or empty means that page has
                                                // no advertisement; any other URL stores the row and
                                                // marks a download as needed.
                                                if(imageurl.compareTo("NA")!=0 && imageurl.length()!=0) {
                                                    appDAO.UpdateAD(langcode, page_id, nav_url, imageurl, action_type);
                                                    require_adz_download = true;
                                                }
                                                else {
                                                    appDAO.RemoveAD(langcode, page_id);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                error_occured = true;
                                            }
                                        }
                                        // GetAdz downloads on a background thread while this
                                        // callback goes on to clear and insert content. Navigation
                                        // can therefore happen before the image bytes are stored,
                                        // and the ad hash is saved only once the download
                                        // finishes.
                                        if(require_adz_download){
                                            new GetAdz().execute();
                                        }
                                        else{
                                            SetClientAdzHash(server_adz_hash);
                                        }
                                    }

                                    // If clearing fails, the flow stops with the restart message
                                    // before any insert, and CLIENT_HASH keeps its old value.
                                    if (!appDAO.ClearContent())
                                    {
                                        Log.e("Error", "Error occured while deleting the content");
                                        SetInfo(getResources().getString(R.string.restart_app));
                                        return;
                                    }

                                    // Rows are inserted with their array index as the first
                                    // argument, next to the server's key and itemorder; a bad
                                    // entry is skipped and sets the shared error flag.
                                    for (int i = 0; i < categoryLst.length(); i++) {
                                        try {
                                            JSONObject categoryObj = categoryLst.getJSONObject(i);
                                            String key = categoryObj.getString("_key");
                                            String name = categoryObj.getString("name");
                                            String sin_name = categoryObj.getString("sin_name");
                                            String image = categoryObj.getString("image");
                                            int order = categoryObj.getInt("itemorder");

                                            appDAO.InsertCategory(i, key, name, sin_name, image, order);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            error_occured = true;
                                        }
                                    }

                                    for (int i = 0; i < specialityLst.length(); i++) {
                                        try {
                                            JSONObject specialityObj = specialityLst.getJSONObject(i);
                                            String key = specialityObj.getString("_key");
                                            String name = specialityObj.getString("name");
                                            String image = specialityObj.getString("image");
                                            int order = specialityObj.getInt("itemorder");

                                            appDAO.InsertSpeciality(i, key, name, image, order);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            error_occured = true;
                                        }
                                    }

                                    // insert instruments
                                    for (int i = 0; i < instrumentLst.length(); i++) {
                                        try {
                                            JSONObject instrumentObj = instrumentLst.getJSONObject(i);
                                            int key = instrumentObj.getInt("_key");
                                            String spe_id = instrumentObj.getString("spe_key");
                                            String cat_id = instrumentObj.getString("cat_key");
                                            String name = instrumentObj.getString("name");
                                            String other_name = instrumentObj.getString("othernames");
                                            String use = instrumentObj.getString("_use");
                                            String char_text = instrumentObj.getString("characteristics");
                                            String image = instrumentObj.getString("image");
                                            int order = instrumentObj.getInt("itemorder");
                                            int is_free = instrumentObj.getInt("is_free");
                                            int is_offered = instrumentObj.getInt("is_offered");
                                            int is_promotion = instrumentObj.getInt("is_promotion");

                                            // Instrument rows refer to their speciality and
                                            // category by the string keys spe_key and cat_key read
                                            // from the same response.
                                            appDAO.InsertInstrument(i, key, spe_id, cat_id, name, other_name,
                                                    use, char_text, image, order, is_free, is_offered, is_promotion);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            error_occured = true;
                                        }
                                    }

                                    // sync finished, now save server hash memory
                                    if (!error_occured) {
                                        // Errors from the ad, category, speciality and instrument
                                        // loops share one flag; any of them stops navigation and
                                        // keeps the old CLIENT_HASH.
                                        int client_hash = GetClientHash();
                                        Log.e("Error", String.valueOf(client_hash));
                                        // The server hash is saved only after a full copy, so the
                                        // next launch posts it as client_hash; after a failed copy
                                        // the old value is posted again.
                                        int server_hash = jObj.getInt("server_hash");
                                        SetClientHash(server_hash);
                                        OnSuccess();
                                    } else {
                                        // This path shows the restart message only; the rows
                                        // already inserted stay in the database and no screen is
                                        // opened.
                                        Log.e("Error", "Error occured while copying data");
                                        SetInfo(getResources().getString(R.string.restart_app));
                                    }
                                } else {
                                    Log.d(TAG, "Data sync NOT needed");
                                    OnSuccess();
                                }
                            }
                        } else {
                            // Reason 1 matches the invalid-account result in GetIAPLst.
                            LoadUnautorizedActivity(1);
                        }
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Log.e(TAG, "Error: " + errorMsg);
                        // Same substring rule as in GetIAPLst: only messages containing
                        // "authenticated" lead to reason 3.
                        if(errorMsg.contains("authenticated")){
                            LoadUnautorizedActivity(3);
                        }
                        else {
                            SetInfo(errorMsg);
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    SetInfo(getResources().getString(R.string.json_error));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                error.printStackTrace();
                SetInfo(getResources().getString(R.string.poor_network));
            }
        }){
            // Decodes the body as UTF-8 whatever the response headers say; StringRequest would
            // otherwise use the charset from the Content-Type header, or ISO-8859-1 when none is
            // given.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String utf8String = new String(response.data, StandardCharsets.UTF_8);
                return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
            }

            // Sent on every call; when no purchase matched, all six purchase fields are posted as
            // empty strings so the parameter set stays the same.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("hash", hash);
                params.put("tag", "GET_ALLINFO");
                params.put("version", String.valueOf(version));
                params.put("client_hash", String.valueOf(GetClientHash()));
                params.put("client_adz_hash", String.valueOf(GetClientAdzHash()));
                params.put("skip_update", skipUpdate ? "1" : "0");
                params.put("device", getDeviceName());
                params.put("os", android.os.Build.VERSION.RELEASE);
                String promocode = GetPromoCode();
                // An empty stored promo code is sent as "0".
                params.put("promocode", promocode.equals("") ? "0" : GetPromoCode());
                params.put("country", GetCountry());
                params.put("language", AppConfig.LANGUAGE_CODE);
                if(purchase == null) {
                    params.put("payload", "");
                    params.put("order_id", "");
                    params.put("sku", "");
                    params.put("package", "");
                    params.put("token", "");
                    params.put("signature", "");
                }
                else{
                    params.put("payload", email);
                    params.put("order_id", purchase.getOrderId());
                    // This is the toString of the SKU list, so a single SKU x is posted as "[x]".
                    params.put("sku", String.valueOf(purchase.getSkus()));
                    params.put("package", purchase.getPackageName());
                    params.put("token", purchase.getPurchaseToken());
                    params.put("signature",purchase.getSignature());
                }
                return params;
            }
        };
        strReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        8000, //8 seconds timeout
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "download_content");
    }

    /**
     * Returns an empty string when no PROMO_CODE is stored.
     */
    private String GetPromoCode(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString("PROMO_CODE", "");
    }

    /**
     * Purchases are only read through InquireGoogle, so nothing runs when billing reports an
     * update here.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        //no need to handle at the moment
    }

    /**
     * Builds a long dynamic link that carries the referral code and this package name, then asks
     * Firebase Dynamic Links for a short form. Only a successful task sets AppConfig.SHARE_LINK; a
     * failure only logs, so the previous value stays.
     */
    public void GenerateReferralLink(String referralCode) {
        String sharelink = "https://share.example/?" +
                "link=http://www.app.example?code=" + referralCode +
                "&apn=" + getPackageName() +
                "&st=My Refer Link" +
                "&sd=Reward Tokens 50" +
                "&si=http://app.example/logo.png";

        Log.e("mainactivity", "sharelink - " + sharelink);
        // Share Link
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(sharelink))
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        // The listener is bound to this activity and is removed when the activity
                        // stops, so the short link is stored only if the task completes before
                        // then.
                        if (task.isSuccessful()) {
                            AppConfig.SHARE_LINK = task.getResult().getShortLink().toString();
                        } else {
                            Log.e("main", " error "+task.getException());
                        }
                    }
                });
    }

    /**
     * While resumed, the receiver's static listener points here, so connectivity changes reach
     * onNetworkConnectionChanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        ConnectivityReceiver.connectivityReceiverListener = this;
    }

    /**
     * Clearing the static listener stops a paused activity from restarting LoadData.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // unregister connection status listener
        ConnectivityReceiver.connectivityReceiverListener = null;
    }

    /**
     * commit writes synchronously, so the logon time is stored before the rest of onCreate runs.
     */
    private void SetAppLogonTime(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        long current_time = System.currentTimeMillis();
        editor.putLong("LOGON_TIME", current_time);
        editor.commit();
    }

    /**
     * Writes ADMOB_APPOPEN and sets AppConfig.ADMOB_APP_OPEN, keeping both in step.
     */
    private void SetAppOpenAd(Boolean new_ad){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ADMOB_APPOPEN", new_ad);
        AppConfig.ADMOB_APP_OPEN = new_ad;
        editor.commit();
    }

    /**
     * Example: a manufacturer of "acme" with a model of "X1" gives "Acme X1". The prefix check is
     * case-sensitive, so "Acme" with a model of "acme x1" gives "Acme acme x1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character as it is. Example: "9ab cd" gives "9Ab Cd", because a leading non-letter keeps the
     * flag set until the next letter. Null and empty input come back unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    /**
     * Opens the advertisement screen when a page 1 image URL is stored for the language,
     * forwarding email and hash. Otherwise it opens the tablet or phone main screen, chosen by the
     * inherited isTablet field. Each branch finishes this activity with no transition animation,
     * so Back does not return to the gate.
     */
    public void LoadMainActivity() {
        String lang_code = AppConfig.LANGUAGE_CODE;
        String imageURL = appDAO.GetImageUrl(lang_code, 1);
        String navURL = appDAO.GetNavUrl(lang_code, 1);
        Log.e("MAIN IMAGE URL", imageURL);
        Log.e("MAIN NAVI URL", navURL);
        // "NA" and empty URLs mean no advertisement, the same rule used when the rows were stored.
        if(imageURL!=null && !imageURL.equals("NA")  && imageURL.length() > 0) {
            Intent target = new Intent(getBaseContext(), advertiesment_activity.class);
            target.putExtra("IMAGE_URL", imageURL);
            target.putExtra("NAVI_URL", navURL);
            target.putExtra("EMAIL", email);
            target.putExtra("HASH", hash);
            startActivity(target);
            overridePendingTransition(0, 0);
            finish();
        }
        else {
            if(isTablet) {
                Intent target = new Intent(getBaseContext(), tablet_main_activity.class);
                startActivity(target);
                overridePendingTransition(0, 0);
                finish();
            }
            else {
                Intent target = new Intent(getBaseContext(), main_activity.class);
                startActivity(target);
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

    /**
     * Finishing the gate leaves the maintenance screen as the only one on the back stack from
     * here.
     */
    public void LoadMaintainanceActivity() {
        Intent target = new Intent(getBaseContext(), maintainance_activity.class);
        startActivity(target);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * REASON_DB is 1 when the server reports valid as false, 2 when valid_installer is false, and
     * 3 when error_msg contains "authenticated".
     */
    public void LoadUnautorizedActivity(int reason) {
        Intent target = new Intent(getBaseContext(), unauthorized_activity.class);
        target.putExtra("REASON_DB", reason);
        startActivity(target);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Returns null for a null bitmap, which is also what BitmapFactory gives for undecodable data,
     * so that case reaches the database as null.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if(bitmap!=null) {
            // PNG is lossless, so the quality argument of 0 has no effect on the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }
        else
        {
            return null;
        }
    }

    /**
     * Handles only the update dialog's buttons and their rows; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        // Tries the store app through the market scheme first and falls back to the store web page
        // if no activity handles it. The flags open the store as a separate task that is not kept
        // in history.
        if (v == layoutbtnUpdate || v == btnUpdate) {
            Uri uri = Uri.parse("market://details?id=com.zenlevio.surgery.instruments");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.zenlevio.surgery.instruments")));
            }
        }
        else if (v == layoutbtnLater || v == btnLater) {
            // Sets skipUpdate before running GetIAPLst again, so the repeated request posts
            // skip_update as 1 and its update flag no longer stops the flow.
            skipUpdate = true;
            updateDialog.dismiss();
            SetInfo(getResources().getString(R.string.synchronizing));
            GetIAPLst();
        }
    }

    // Checking the availability network
    private boolean isNetworkAvailable() {
        // Returns false when there is no active network, as in airplane mode, or when the active
        // network is not yet connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Re-checks the network rather than trusting isConnected. Every change while resumed
        // restarts LoadData, so requests already in flight can run twice. Opened offline, billing
        // is set up first, as onCreate would have (Init_IAP then loads the data).
        if(isNetworkAvailable()) {
            if (billingClient == null) {
                Init_IAP();
            } else {
                LoadData();
            }
        }
        else
        {
            SetInfo(getResources().getString(R.string.check_connection));
        }
    }

    /**
     * Required by DialogInterface.OnClickListener; the update dialog uses View click listeners, so
     * nothing in this activity routes clicks here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * Posts one server-sent notification. The noti_id is used as the notification id, so a
     * repeated id replaces the earlier notification instead of adding one.
     */
    private void showNotification(int id, String title, String body,  String link) {

        final String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder builder;

        // Only a non-empty link gets a tap action that opens it with ACTION_VIEW; without a link
        // the notification can only be dismissed.
        if(link!=null && link.length()>0 ) {
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            target.setData(Uri.parse(link));

            // Every link uses request code 0; PendingIntents with different data URIs are still
            // distinct.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, target,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(notificationSound)
                    .setContentIntent(pendingIntent);
        }
        else{
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(notificationSound);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, a notification needs a channel. Creating a channel that already
            // exists does not reset the user's settings for it, so calling this on every
            // notification is harmless.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Before Android O the sound comes from setSound; from O on, the channel's settings decide
        // it.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Written once per parsed ad entry during an ad sync.
     */
    private void SetTimeout(int timeout){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("TIMEOUT", timeout);
        editor.commit();
    }

    /**
     * Stored for other screens to read; this activity only writes it.
     */
    private void SetPremium(Boolean premium){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PREMIUM", premium);
        editor.commit();
    }

    /**
     * Stored for other screens to read; DownloadContent decides from the same value whether to
     * record a suggested product and discount.
     */
    private void SetPurchased(Boolean purchased){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PURCHASED", purchased);
        editor.commit();
    }

    /**
     * Reads and increments the persisted counter; Init_IAP allows further recreates only while it
     * is below 10.
     */
    private void SetAttempt(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        int attempt = GetAttempt() + 1;
        editor.putInt("ATTEMPT", attempt);
        editor.commit();
    }

    /**
     * Returns 0 when no attempt has been stored yet.
     */
    private int GetAttempt(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getInt("ATTEMPT", 0);
    }

    /**
     * Read back by InquireGoogle through GetCheckAcknowledged.
     */
    private void SetCheckAcknowledged(boolean acknowledged){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ACKNOWLEDGE", acknowledged);
        editor.commit();
    }

    /**
     * Returns false when the server has not yet sent an ack flag, so unacknowledged purchases can
     * match.
     */
    private Boolean GetCheckAcknowledged(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("ACKNOWLEDGE", false);
    }

    /**
     * Held only in memory through AppConfig; it is not persisted.
     */
    private void SetPurchaseIAP(String iap){
        AppConfig.PURCHASE_IAP = iap;
    }

    /**
     * Held only in memory through AppConfig; a later launch gets the value again from the server.
     */
    private void SetDiscount(int discount) {
        AppConfig.DISCOUNT = discount;
    }

    /**
     * Returns 0 before the first successful sync; DownloadContent posts this value as client_hash.
     */
    private int GetClientHash() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getInt("CLIENT_HASH", 0);
    }

    /**
     * Returns 0 before any ad sync or after LoadMainAdvertiesement fails; posted as
     * client_adz_hash.
     */
    private int GetClientAdzHash() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getInt("CLIENT_ADZ_HASH", 0);
    }

    /**
     * Called only after every category, speciality, instrument and ad entry was copied without
     * error.
     */
    private void SetClientHash(int hash) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CLIENT_HASH", hash);
        editor.commit();
        Log.e("client hash set",String.valueOf(hash));
    }

    /**
     * Called by GetAdz after a download, by DownloadContent when no ad needs an image, and with 0
     * after a failed ad load.
     */
    private void SetClientAdzHash(int hash) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CLIENT_ADZ_HASH", hash);
        editor.commit();
        Log.e("client hash set",String.valueOf(hash));
    }

    /**
     * Returns "NA" when no REG_COUNTRY has been stored.
     */
    private String GetCountry(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString("REG_COUNTRY", "NA");
    }

    /**
     * Last step of a successful pass, reached both after a completed sync and when no sync is
     * needed.
     */
    private void OnSuccess(){
        LoadMainActivity();
    }

    /**
     * Downloads the main advertisement image for the current language, then records the server ad
     * hash. Any exception ends the work before the hash is saved, so the next request posts the
     * old ad hash again.
     */
    private class GetAdz extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloading file in background thread *
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread, so the blocking URL connection and the database writes do
            // not freeze the screen.
            Log.e("TAG","Start downloading images from server");

            // Holds only the current language code, so the loop runs once.
            String[] lang_codes = {AppConfig.LANGUAGE_CODE};
            for(int l=0 ;l< lang_codes.length ;l++) {
                try {
                    String langcode = lang_codes[l];
                    // main adz
                    int page_id = 1;
                    // Reads the URL stored by UpdateAD during the sync; "NA" or empty skips the
                    // download but still saves the hash.
                    String image = appDAO.GetImageUrl(langcode, page_id);
                    if (image.compareTo("NA") != 0 && image.length() != 0) {
                        try {
                            URL u = new URL(image);
                            Log.e("imageurl",image);
                            InputStream in = u.openConnection().getInputStream();
                            Bitmap bm = BitmapFactory.decodeStream(in);
                            in.close();
                            // Stores the decoded image as PNG bytes; if decoding failed the bytes
                            // are null.
                            appDAO.UpdateADImage(langcode, page_id, getBytes(bm));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Rethrows to the outer catch so the hash update below is skipped for
                            // a failed download.
                            throw e;
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                    // Reached only after a successful download or when there is no image to fetch.
                    SetClientAdzHash(server_adz_hash);
                    Log.e("TAG", "===>New hash updated to database ");
                }catch (Exception e){
                    // The break ends the loop; with one language it only means the hash stays
                    // unsaved.
                    Log.e("TAG", "===>Exception throws. while downloding images."+e.getMessage());
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
