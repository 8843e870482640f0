/*
 * Shows the instruments that belong to one category or search, passed in through the KEY and WHERE
 * extras, and gates locked items behind either a rewarded ad or a one-off in-app purchase.
 * onCreate loads the list from the database, sets up the header and fills the RecyclerView. It
 * then sets up the banner ad, preloads a rewarded ad and connects to Play Billing, which caches
 * the product details used later for the price label and the purchase flow. A finished purchase is
 * posted to the server. If the server confirms it, the cached hash values are cleared and the app
 * restarts at the splash screen. The purchased flag read from default shared preferences decides
 * whether any ads or placeholders appear.
 */
package com.zenlevio.surgery.instruments.content;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zenlevio.surgery.instruments.BaseActivity;
import com.zenlevio.surgery.instruments.OnListItemListner;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.adapters.AdapterInstrument;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.AppController;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.objects.BaseItem;
import com.zenlevio.surgery.instruments.objects.Instrument;
import com.zenlevio.surgery.instruments.splash_activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class baseitem_activity extends BaseActivity implements OnListItemListner, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Instruments exactly as returned by the database for the current key and filter, without any
     * ad placeholders.
     */
    List<Instrument> lst = new ArrayList<Instrument>();
    /**
     * The list handed to the adapter, which may include one empty Instrument as a native ad slot.
     * Click positions index into this list, not into lst.
     */
    ArrayList<Instrument> lstWithAdz = new ArrayList<Instrument>();
    private AdView mAdView;
    String act_key, act_where;
    private AppUtilDAO dao;
    ImageView imgIcon;
    TextView txtTitle, txtInfo;
    RecyclerView instrumentRv;
    RelativeLayout RlayoutMain;
    private static final String TAG = baseitem_activity.class.getSimpleName();
    /**
     * The most recently built unlock dialog; the reward callback dismisses it after the user earns
     * the reward.
     */
    Dialog iapDialog;
    private RewardedAd mRewardAd;
    /**
     * Set when the user earns a reward and read when the ad is dismissed, so the locked item opens
     * only after the full-screen ad has closed.
     */
    private boolean earned = false;

    private BillingClient billingClient;
    private List<String> mSkuList = new ArrayList<String>();
    /**
     * Filled asynchronously once billing connects. Until then it stays empty, so the price lookup
     * and BuyPremium find no match.
     */
    private List<SkuDetails> mSkuDetailsList = new ArrayList<SkuDetails>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseitem_layout);
        Objects.requireNonNull(getSupportActionBar()).hide();

        // Everything that depends on the category, including views, list and adapter, is set up
        // only when extras are present. Without extras, ads and billing are still initialised
        // below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            act_key = extras.getString("KEY");
            act_where = extras.getString("WHERE");

            dao = new AppUtilDAO(this);
            // act_where acts as a search filter. When it is non-empty the header shows the search
            // text instead of a count.
            lst = dao.GetInstruments(act_key, act_where);


            RlayoutMain = (RelativeLayout) findViewById(R.id.RlayoutMain);


            imgIcon = (ImageView) findViewById(R.id.imgIcon);
            txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtInfo = (TextView) findViewById(R.id.txtInfo);


            if (act_where.length() > 0) {

                txtInfo.setText(getResources().getString(R.string.search_result, act_where));
            } else {
                // Chooses between the singular and plural count strings, so one item reads as
                // "instrument" and any other number, including zero, as "instruments".
                if (lst.size() == 1) {
                    txtInfo.setText(getResources().getString(R.string.instrument_count, lst.size()));
                } else {
                    txtInfo.setText(getResources().getString(R.string.instruments_count, lst.size()));
                }
            }


            BaseItem baseitem = dao.GetItem(act_key);
            txtTitle.setText(baseitem.GetName());


            // Looks up the drawable by name at runtime. If no drawable has that name,
            // getIdentifier returns 0 and no background is set.
            int backgroundResId = getResources().getIdentifier(baseitem.GetImage(), "drawable", getPackageName());
            RlayoutMain.setBackgroundResource(backgroundResId);


            // The icon follows the naming convention "ic_" plus the category image name, so a
            // category with image "bones" would use the drawable "ic_bones".
            int iconResId = getResources().getIdentifier("ic_" + baseitem.GetImage(), "drawable", getPackageName());
            imgIcon.setImageResource(iconResId);


            // Builds the adapter list by copying lst and inserting one empty Instrument when the
            // copy reaches ADMOB_NATIVE_INTERVAL items. With an interval of 3 and five items, the
            // placeholder lands at index 3 and the final size is 6. After the insert the size
            // passes the interval, so at most one placeholder is ever added, and none at all for
            // lists no longer than the interval.
            lstWithAdz = new ArrayList<Instrument>();
            for (int i = 0; i < lst.size(); i++) {

                // Insert an empty placeholder item where the native ad goes
                if (!GetPurchased() && AppConfig.ADMOB_NATIVE) {
                    if (lstWithAdz.size() == AppConfig.ADMOB_NATIVE_INTERVAL) {
                        lstWithAdz.add(new Instrument());
                    }
                }

                lstWithAdz.add(lst.get(i));
            }


            instrumentRv = (RecyclerView) this.findViewById(R.id.instrumentRv);
            // The adapter receives lstWithAdz, the same list StartActivity indexes by position,
            // which keeps click positions and item ids aligned.
            AdapterInstrument mAdapter = new AdapterInstrument(this, lstWithAdz, act_key);
            instrumentRv.setLayoutManager(new LinearLayoutManager(this));
            instrumentRv.setAdapter(mAdapter);

        }


        // Init AdView
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete " + initializationStatus);
            }
        });


        // Registers one fixed device id as a test device, so ad requests made from that device
        // return test ads.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("AB9845A9B63705DACA1D35594A65F7E5"))
                .build();
        MobileAds.setRequestConfiguration(configuration);


        // The order matters only in that billingClient must exist before any dialog or purchase
        // call reads it. All three calls run on every create, whether or not the extras block ran.
        AdMobBanerAd();
        LoadRewardAd();
        Init_IAP();


    }

    @Override
    protected void onDestroy() {
        // Closes the billing connection opened in Init_IAP before the activity is torn down, so no
        // billing callback arrives afterwards.
        billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Creates the billing client with this activity as the purchase listener and starts an
     * asynchronous connection. Once the connection reports OK, it queries the details of the
     * single in-app product AppConfig.PURCHASE_IAP. A disconnect is only logged and no reconnect
     * is attempted here.
     */
    public void Init_IAP() {

        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (billingClient.isReady()) {
                        mSkuList.clear();
                        mSkuList.add(AppConfig.PURCHASE_IAP);
                        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(mSkuList).setType(BillingClient.SkuType.INAPP).build();
                        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                // Response code 0 is BillingResponseCode.OK. Only a successful
                                // query replaces the cached details, so a failed query leaves the
                                // list as it was.
                                if (billingResult.getResponseCode() == 0) {
                                    mSkuDetailsList = skuDetailsList;
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Launches the Play purchase sheet for the configured product using the cached SkuDetails. The
     * result arrives later in onPurchasesUpdated. If the client is ready but the details were
     * never cached, the loop finds no match and the method returns without feedback.
     */
    private void BuyPremium() {

        if (billingClient.isReady()) {
            final String mSkuId = AppConfig.PURCHASE_IAP;
            for (SkuDetails skuDetails : mSkuDetailsList) {
                if (mSkuId.equals(skuDetails.getSku())) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    billingClient.launchBillingFlow(this, flowParams);
                    return;
                }
            }
        } else {
            ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);
        }
    }


    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Cancelled, failed or pending-only results are ignored here. Only an OK result with a
        // non-null list is processed item by item.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Acts only on purchases in the PURCHASED state, so pending purchases are neither registered
     * nor acknowledged. Server registration and acknowledgement are started independently, and the
     * acknowledgement does not wait for the server reply.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            RegisterPurchase(purchase);

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                // Acknowledges with this activity as the listener. Its
                // onAcknowledgePurchaseResponse callback ignores the result.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        }
    }


    /**
     * Posts the purchase details and the user's stored email and hash to AppConfig.URL_GET_INFO as
     * form fields. It expects a JSON reply with a boolean "success". On success it clears the
     * cached hashes and restarts at the splash screen. An unsuccessful reply, unparsable JSON or a
     * network error each show the same error toast.
     */
    private void RegisterPurchase(final Purchase purchaseRecord) {
        // Tag used to cancel the request
        String cancel_req_tag = "register_purchase";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);

                try {

                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws if "success" is missing or not a boolean. That exception
                    // is caught below and treated like a failure.
                    boolean success = jObj.getBoolean("success");

                    if (success) {


                        ShowToast(getResources().getString(R.string.purchase_success), R.drawable.premium_black);
                        ResetClientHash();
                        // Restarting at the splash screen finishes this activity, so the list is
                        // rebuilt on the next visit, after the purchase state has been refreshed.
                        LoadSplashActivity();

                    } else {

                        ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);

                    }
                } catch (Exception e) {

                    ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);

            }
        }) {

            // Volley calls getParams when the request is sent, not when it is built, so the DAO
            // values are read at send time.
            @Override
            protected Map<String, String> getParams() {
                // Posting purchase details to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());
                params.put("tag", "REGISTER_PURCHASE");
                params.put("payload", dao.GetEmail());
                // Only the first product id of the purchase is sent, which matches the single
                // product this activity ever sells.
                params.put("sku", purchaseRecord.getSkus().get(0));
                params.put("package", purchaseRecord.getPackageName());
                params.put("order_id", purchaseRecord.getOrderId());
                params.put("token", purchaseRecord.getPurchaseToken());
                params.put("signature", purchaseRecord.getSignature());
                params.put("device", getDeviceName());
                params.put("os", Build.VERSION.RELEASE);

                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        // The tag lets queued or running requests of this kind be cancelled together through the
        // shared request queue.
        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);
    }


    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

    }

    /**
     * Builds a readable device label for the server. If the model already starts with the
     * manufacturer (a case-sensitive check), only the capitalised model is used. For example,
     * manufacturer "maker" and model "maker x1" give "Maker X1", while model "z9" gives "Maker
     * z9", where the model keeps its own case.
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


    // Upper-cases the first letter of each whitespace-separated word
    private static String capitalize(String s) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        // The flag stays set across non-letters, so the first letter after whitespace is
        // upper-cased even if digits or symbols come first. "1abc def" becomes "1Abc Def".
        boolean capitalizeNext = true;
        for (char c : chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                builder.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Writes 0 to both cached hash keys. commit writes synchronously, so the values are stored
     * before the splash screen starts and reads them.
     */
    private void ResetClientHash() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CLIENT_HASH", 0);
        editor.putInt("CLIENT_ADZ_HASH", 0);
        editor.commit();

    }


    /**
     * finish removes this activity from the back stack, so Back from the splash screen does not
     * return to this list.
     */
    public void LoadSplashActivity() {
        Intent intent = new Intent(getBaseContext(), splash_activity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Free, offered or promoted items open directly. Every other item opens the unlock dialog.
     * position refers to the row in lstWithAdz.
     */
    @Override
    public void onInstrumentClick(Instrument item, int position) {

        if (item.GetFree() || item.GetOffered() || item.GetPromotion()) {
            StartActivity(position);
        } else {
            ShowIAPDialog(position);
        }
    }


    @Override
    public void onClickExplorer(BaseItem item) {
    }

    /**
     * Passes the id of the row at position in lstWithAdz. overridePendingTransition(0, 0) switches
     * screens without an animation.
     */
    private void StartActivity(int position) {
        Intent intent = new Intent(this, instrument_activity.class);
        intent.putExtra("ID", lstWithAdz.get(position).GetId());
        startActivity(intent);
        overridePendingTransition(0, 0);

    }


    /**
     * When the user has purchased or banners are disabled, no ad is loaded and the bottom bar is
     * resized to 50dp in pixels, rounded by adding 0.5 before the cast. At density 2.0 this gives
     * (int)(100.5), which is 100 px. Otherwise the banner loads, and the listener only logs its
     * events.
     */
    private void AdMobBanerAd() {
        if (GetPurchased() || !AppConfig.ADMOB_BANNER) {
            int height = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
            LinearLayout descriptionView = (LinearLayout) findViewById(R.id.layoutBottomBar);
            ViewGroup.LayoutParams params = descriptionView.getLayoutParams();
            params.height = height;
            descriptionView.setLayoutParams(params);

        } else {

            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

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
                    Log.d(TAG, "onAdFailedToLoad due to" + adError.getMessage());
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
    }


    /**
     * Preloads one rewarded ad unless the user has purchased or rewards are disabled. The
     * callbacks store the loaded ad in mRewardAd or clear it on failure, and ShowRewardAd checks
     * that field later.
     */
    private void LoadRewardAd() {
        if (GetPurchased() || !AppConfig.ADMOB_REWARDS) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, getString(R.string.admob_reward_ad),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        Log.d(TAG, "Failed :" + loadAdError.getMessage());
                        mRewardAd = null;


                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);

                        Log.d(TAG, "reward ad loaded");
                        mRewardAd = rewardedAd;


                    }
                });
    }


    /**
     * Shows the preloaded rewarded ad for the locked row at position. Earning the reward marks
     * earned, closes the dialog and starts loading the next ad. Dismissing the ad then opens the
     * item only if earned was set, and resets the flag so later dismissals do not open anything.
     * If no ad is loaded yet, a toast is shown instead.
     */
    private void ShowRewardAd(final int position) {

        if (mRewardAd != null) {

            mRewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Log.d(TAG, "onAdClicked");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Log.d(TAG, "onAdDismissedFullScreenContent");
                    // A rewarded ad can only be shown once, so the reference is dropped and a new
                    // load begins after every dismissal, whether or not the reward was earned.
                    mRewardAd = null;
                    LoadRewardAd();

                    if (earned) {
                        earned = false;
                        StartActivity(position);

                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    Log.d(TAG, "onAdFailedToShowFullScreenContent :" + adError.getMessage());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Log.d(TAG, "onAdImpression");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Log.d(TAG, "onAdShowedFullScreenContent");
                }
            });

            mRewardAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {


                    mRewardAd = null;
                    earned = true;
                    LoadRewardAd();

                    // iapDialog is always set here because ShowRewardAd is only reached from the
                    // dialog's buttons.
                    if (iapDialog.isShowing()) {
                        iapDialog.dismiss();
                    }

                    ShowToast(getResources().getString(R.string.item_unlocked), R.drawable.premium_black);
                }
            });

        } else {
            Log.d(TAG, "Reward ad not loaded yet");
            ShowToast(getResources().getString(R.string.no_reward_ad), R.drawable.error_black);
        }
    }


    /**
     * Builds a new unlock dialog on each call. The premium title includes the cached price only
     * when billing is ready and the product details are cached; otherwise the generic title is
     * used. The video and referral sections are shown or hidden by AppConfig flags. Each action is
     * wired to both its button and its surrounding layout, so tapping either triggers it.
     */
    private void ShowIAPDialog(final int position) {

        String purchasePrize = "";
        if (billingClient.isReady()) {
            final String mSkuId = AppConfig.PURCHASE_IAP;
            for (SkuDetails skuDetails : mSkuDetailsList) {
                if (mSkuId.equals(skuDetails.getSku())) {
                    purchasePrize = skuDetails.getPrice();
                    break;
                }
            }
        }


        iapDialog = new Dialog(this, R.style.FullHeightDialog);
        iapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        iapDialog.setCancelable(true);
        iapDialog.setCanceledOnTouchOutside(true);
        iapDialog.setContentView(R.layout.dialog_iap_layout);
        iapDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView txtreferralcount = (TextView) iapDialog.findViewById(R.id.txtreferralcount);
        TextView txtPremiumTitle = (TextView) iapDialog.findViewById(R.id.txtPremiumTitle);
        RelativeLayout layoutbtnWatchAd = (RelativeLayout) iapDialog.findViewById(R.id.layoutbtnWatchAd);
        RelativeLayout layoutbtnPremium = (RelativeLayout) iapDialog.findViewById(R.id.layoutbtnPremium);
        RelativeLayout layoutbtnInvite = (RelativeLayout) iapDialog.findViewById(R.id.layoutbtnInvite);
        RelativeLayout layoutbtnCreate = (RelativeLayout) iapDialog.findViewById(R.id.layoutbtnCreate);
        LinearLayout layoutWatchAd = (LinearLayout) iapDialog.findViewById(R.id.layoutWatchAd);
        LinearLayout layoutBuyPremium = (LinearLayout) iapDialog.findViewById(R.id.layoutBuyPremium);
        LinearLayout layoutInvite = (LinearLayout) iapDialog.findViewById(R.id.layoutInvite);
        LinearLayout layoutVideo = (LinearLayout) iapDialog.findViewById(R.id.layoutVideo);
        Button btnWatchAd = iapDialog.findViewById(R.id.btnWatchAd);
        Button btnPremium = iapDialog.findViewById(R.id.btnPremium);
        Button btnInvite = iapDialog.findViewById(R.id.btnInvite);
        Button btnCreate = iapDialog.findViewById(R.id.btnCreate);


        if (AppConfig.VIDEO_PROGRAM) {
            layoutVideo.setVisibility(View.VISIBLE);
        } else {
            layoutVideo.setVisibility(View.GONE);
        }

        if (AppConfig.REFERRAL_PROGRAM) {
            layoutInvite.setVisibility(View.VISIBLE);
            txtreferralcount.setText(getResources().getString(R.string.refer_count, AppConfig.REFERRER_COUNT));
        } else {
            layoutInvite.setVisibility(View.GONE);
        }

        if (purchasePrize.length() > 0) {
            txtPremiumTitle.setText(getResources().getString(R.string.buy_premium_price, purchasePrize));
        } else {
            txtPremiumTitle.setText(getResources().getString(R.string.buy_premium));
        }

        layoutbtnPremium.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuyPremium();
            }
        });

        btnPremium.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuyPremium();
            }
        });

        btnInvite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareLink();
            }
        });


        layoutbtnInvite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareLink();
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the configured web form in whatever app handles ACTION_VIEW for that
                // address.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.gle/exampleFormId")));
            }
        });

        layoutbtnCreate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.gle/exampleFormId")));
            }
        });

        btnWatchAd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowRewardAd(position);
            }
        });


        layoutbtnWatchAd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowRewardAd(position);
            }
        });


        // Showing a dialog on a finishing activity would fail with a window error, so in that case
        // the dialog is built but not shown.
        if (!this.isFinishing()) {
            iapDialog.show();

        }
    }


    /**
     * Opens the system chooser with a plain-text message containing AppConfig.SHARE_LINK and the
     * app name as the subject.
     */
    private void ShareLink() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Check it out. " + AppConfig.SHARE_LINK;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.sharingoptions)));

    }

    /**
     * Reads the "PURCHASED" flag from default shared preferences, returning false if it was never
     * written. Ads, native placeholders and rewarded ads all check this flag.
     */
    private Boolean GetPurchased() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Boolean result = sharedPref.getBoolean("PURCHASED", false);
        return result;
    }


    /**
     * Shows a short toast using a custom layout that pairs the message with the given drawable as
     * its icon.
     */
    private void ShowToast(String message, int resourceIcon) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getBaseContext());
        TextView txt = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView img = (ImageView) layout.findViewById(R.id.imgToastImage);
        img.setImageResource(resourceIcon);
        txt.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


}
