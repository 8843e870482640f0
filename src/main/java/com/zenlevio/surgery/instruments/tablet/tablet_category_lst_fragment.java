/*
 * Shows one type code's tags (specialities or categories) in a horizontal strip, and the chosen
 * tag's instruments, or the bookmarks, in a 4-column grid that can hold an ad slot for users who
 * have not purchased. onCreate loads the tags from the DAO. onCreateView wires the strip, touches
 * the first tag (or loads bookmarks for F), and then starts billing and loads a rewarded ad. Tag
 * touches and FilterData go through FetchInstruments, which rebuilds the grid each time. onShowIAP
 * opens an unlock dialog, and a completed rewarded ad reports the instrument at that grid position
 * to the host. whereClause, instrumentLstWithAdz, mRewardAd and earned carry state between these
 * steps.
 */
package com.zenlevio.surgery.instruments.tablet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zenlevio.surgery.instruments.OnFragmentInteractionListener;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.adapters.AdapterTags;
import com.zenlevio.surgery.instruments.adapters.TabletAdapterCard;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.objects.BaseItem;
import com.zenlevio.surgery.instruments.objects.Instrument;

import java.util.ArrayList;
import java.util.List;

/**
 * It is its own tag and card callback and its billing client's purchase listener, which forwards
 * results to the host activity, and it has an acknowledge callback that does nothing.
 */
public class tablet_category_lst_fragment extends Fragment implements OnTabletListItemListner, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private static final String TAG = "tablet_category_lst_fragment";
    RecyclerView instrumentRv, tagsRv;
    AdapterTags adapterTags;
    /**
     * Holds the tags as the DAO returned them in onCreate; lst gets a copy of them, and later
     * filtering replaces lst, not this list.
     */
    List<BaseItem> templst = new ArrayList<>();
    /**
     * Tags shown in the strip; onCreate fills it, FilterData replaces it with a new list, and its
     * first entry is the tag touched by default.
     */
    List<BaseItem> lst = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    private AppUtilDAO dao;
    /**
     * Type code read from the arguments; it also goes to the card adapter and to the host when an
     * ad unlocks an instrument.
     */
    String itemType;
    List<Instrument> instrumentLst = new ArrayList<>();
    /**
     * The grid's actual contents: instrumentLst with an empty Instrument inserted as an ad slot,
     * so its indexes, not instrumentLst's, are the adapter positions that onShowIAP and the reward
     * callback use.
     */
    ArrayList<Instrument> instrumentLstWithAdz = new ArrayList<>();
    private BillingClient billingClient;
    private RewardedAd mRewardAd;
    /**
     * Set when the user earns the reward and read when the ad is dismissed, since the reward
     * callback comes before the dismissal.
     */
    private boolean earned = false;
    /**
     * Last filter given to setFilter; every tag touch after that passes it to GetInstruments. It
     * stays empty until the parent first filters.
     */
    private String whereClause = "";
    private List<String> mSkuList = new ArrayList<>();
    Dialog iapDialog;

    /**
     * SKU details from the last successful query in Init_IAP; it stays empty until that
     * asynchronous answer arrives, which leaves the dialog title without a price and BuyPremium
     * without a match.
     */
    private List<SkuDetails> mSkuDetailsList = new ArrayList<>();
    /**
     * itemType is the type code "S", "C" or "F"; any other value leaves the tags and grid empty.
     */
    public static tablet_category_lst_fragment newInstance(String itemType) {
        tablet_category_lst_fragment fragment = new tablet_category_lst_fragment();
        Bundle args = new Bundle();
        // The type is kept in the arguments so onCreate reads it again after the system recreates
        // the fragment; the parent also matches its pages by this key.
        args.putString("ITEM_TYPE", itemType);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = new AppUtilDAO(getContext());
        // Tags are read once here, not in onCreateView, so a view made again on return from the
        // back stack keeps the loaded or filtered list.
        if (getArguments() != null) {
            itemType = getArguments().getString("ITEM_TYPE");
            switch (itemType){
                case "S":
                    templst = dao.GetAllSpecialities("");
                    lst.addAll(templst);
                    break;
                case "C":
                    templst = dao.GetAllCategories("");
                    lst.addAll(templst);
                    break;
                // Bookmarks have no tags, so the strip stays empty and onCreateView loads the
                // bookmarked instruments directly.
                case "F":
                    lst = new ArrayList<>();
                    break;
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tablet_category_lst_fragment_layout, container, false);

        instrumentRv = view.findViewById(R.id.instrumentRv);
        tagsRv = view.findViewById(R.id.tagsRv);
        linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);

        // The tag adapter calls onTagTouch on this fragment when a tag is tapped.
        adapterTags = new AdapterTags(this,getContext(),lst);
        tagsRv.setLayoutManager(linearLayoutManager);
        tagsRv.setAdapter(adapterTags);

        // Touches the first tag so the grid is filled on open; with specialities [A, B] the grid
        // shows A's instruments under whereClause. With no tags the grid is left without an
        // adapter.
        if(itemType.equals("C") || itemType.equals("S")){
            if(lst.size() > 0){
                onTagTouch(lst.get(0));
            }
        } else if(itemType.equals("F")){
            FetchInstruments(itemType,"","");
        }

        // Billing and the reward ad start on every view creation, so each return from the back
        // stack builds a new billing client and requests a new ad.
        Init_IAP();

        LoadRewardAd();

        return view;
    }
    /**
     * Stores the filter for later tag touches and passes it to a host that implements
     * OnFragmentInteractionListener; with any other host only the stored value changes.
     */
    public void setFilter(String filter){
        this.whereClause = filter;
        final Context context = getContext();
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
            listener.onWhereCaluseChanged(filter);
        }
    }
    /**
     * Reloads the tags under the given filter and shows the first one's instruments. Any
     * searchType other than C reads specialities, so S and any unknown code take the same path.
     */
    public void FilterData(String searchType, String filter){

        try {
            dao = new AppUtilDAO(getContext());
            setFilter(filter);
            if(searchType.equals("C")){
                lst = dao.GetAllCategories(filter);
            }else {
                lst= dao.GetAllSpecialities(filter);
            }
            // A new adapter over the new list, since lst now refers to a different list object
            // than the one the old adapter held.
            adapterTags = new AdapterTags(this,getContext(),lst);
            tagsRv.setAdapter(null);
            tagsRv.setAdapter(adapterTags);
            adapterTags.notifyDataSetChanged();
            // For S or C an empty filtered list goes through onTagTouch(null), which rebuilds the
            // grid instead of leaving the previous tag's instruments showing.
            if(searchType.equals("C") || searchType.equals("S")) {
                if(lst.size() > 0){
                    onTagTouch(lst.get(0));
                }else {
                    onTagTouch(null);
                }

            }
        }catch (Exception E){

        }
    }


    @Override
    public void onTagTouch(BaseItem item) {
        if(item == null){
            // A null tag means no tag matched: a placeholder key and the condition 1=0 replace the
            // stored filter, and the grid is rebuilt.
            FetchInstruments(itemType, "aa", "1=0");
        } else {
            // Uses the tag's key together with the stored filter.
            FetchInstruments(itemType, item.GetKey(), whereClause);
        }
    }

    @Override
    public void onInsrumentClick(Instrument instrument, int position) {
    }

    @Override
    public void onShowIAP(Instrument instrument, int position) {
        // The position is a grid index into instrumentLstWithAdz, and the dialog's reward buttons
        // keep it.
        ShowIAPDialog(position);
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // The host registers and acknowledges it, as a purchase made from its own dialog.
        ((PurchasesUpdatedListener) getActivity()).onPurchasesUpdated(billingResult, list);
    }

    /**
     * Reloads the instruments and replaces the grid's adapter and 4-column layout on each call.
     * Type F ignores key and clause and reads the bookmarks. When the user has not purchased and
     * native ads are on, one empty Instrument is inserted when the padded list reaches
     * ADMOB_NATIVE_INTERVAL entries: with interval 4 and 6 instruments the list is i0..i3, blank,
     * i4, i5; with exactly 4 instruments no blank is added, because the check runs before each
     * add.
     */
    private void FetchInstruments(String instrumentType, String key,String clause){
        if(instrumentType.equals("F")){
            instrumentLst = dao.GetBookMarkInstruments();
        } else {
            instrumentLst = dao.GetInstruments(key,clause);
        }

        instrumentLstWithAdz = new ArrayList<>();

        for (int i = 0; i < instrumentLst.size(); i++) {
            if(!GetPurchased() && AppConfig.ADMOB_NATIVE && instrumentLstWithAdz.size() == AppConfig.ADMOB_NATIVE_INTERVAL) {
                instrumentLstWithAdz.add(new Instrument());
            }
            instrumentLstWithAdz.add(instrumentLst.get(i));
        }

        // itemType, not the instrumentType argument, goes to the adapter; every call in this class
        // passes itemType, so the two are equal.
        TabletAdapterCard adapterCard = new TabletAdapterCard(this,getContext(),instrumentLstWithAdz,itemType);
        instrumentRv.setLayoutManager(new GridLayoutManager(getContext(),4));
        instrumentRv.setAdapter(adapterCard);
        adapterCard.notifyDataSetChanged();
    }

    /**
     * Connects a new billing client with this fragment as its purchase listener, and setup
     * completes asynchronously. Only an OK setup with a ready client asks for the details of the
     * single product AppConfig.PURCHASE_IAP, and only an OK answer replaces mSkuDetailsList. A
     * disconnect is only logged, and no reconnect is attempted here.
     */
    public void Init_IAP() {

        billingClient = BillingClient.newBuilder(getContext())
                .enablePendingPurchases()
                .setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    if(billingClient.isReady()) {
                        // Cleared first so a repeated setup callback queries the product id once,
                        // not twice.
                        mSkuList.clear();
                        mSkuList.add(AppConfig.PURCHASE_IAP);
                        SkuDetailsParams skuDetails = SkuDetailsParams.newBuilder()
                                .setSkusList(mSkuList).setType(BillingClient.SkuType.INAPP).build();

                        billingClient.querySkuDetailsAsync(skuDetails,
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {

                                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                            mSkuDetailsList = list;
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
     * Builds a new full-height dialog on each call. The price shows only if the client is ready
     * and the product's details have arrived; otherwise the title uses the plain buy_premium text.
     * Each action is wired to both a button and its surrounding layout.
     */
    public void ShowIAPDialog(int position) {
        String proPrice = "";

        if(billingClient != null &&
                billingClient.isReady()) {
            String skuId = AppConfig.PURCHASE_IAP;

            for (SkuDetails skuDetail : mSkuDetailsList) {
                if (skuId.equals(skuDetail.getSku())) {
                    proPrice = skuDetail.getPrice();
                    break;
                }
            }
        }

        iapDialog = new Dialog(getContext(),
                R.style.FullHeightDialog);
        iapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        iapDialog.setCancelable(true);
        iapDialog.setCanceledOnTouchOutside(true);
        iapDialog.setContentView(R.layout.dialog_iap_layout);
        iapDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView txtReferralCount = iapDialog.findViewById(R.id.txtreferralcount);
        TextView txtPremium = iapDialog.findViewById(R.id.txtPremiumTitle);
        RelativeLayout btnWatchAdLayout = iapDialog.findViewById(R.id.layoutbtnWatchAd);
        RelativeLayout btnPremiumLayout = iapDialog.findViewById(R.id.layoutbtnPremium);
        RelativeLayout btnInviteLayout = iapDialog.findViewById(R.id.layoutbtnInvite);
        RelativeLayout btnCreateLayout = iapDialog.findViewById(R.id.layoutbtnCreate);

        LinearLayout layoutWatchAd = iapDialog.findViewById(R.id.layoutWatchAd);
        LinearLayout layoutBuyPremium = iapDialog.findViewById(R.id.layoutBuyPremium);
        LinearLayout layoutInvite = iapDialog.findViewById(R.id.layoutInvite);
        LinearLayout layoutVideo = iapDialog.findViewById(R.id.layoutVideo);


        Button btnWatchAd = iapDialog.findViewById(R.id.btnWatchAd);
        Button btnPremium = iapDialog.findViewById(R.id.btnPremium);
        Button btnInvite = iapDialog.findViewById(R.id.btnInvite);
        Button btnCreate = iapDialog.findViewById(R.id.btnCreate);

        // The video and referral sections follow AppConfig flags; the referral text fills the
        // refer_count format with REFERRER_COUNT.
        if(AppConfig.VIDEO_PROGRAM) {
            layoutVideo.setVisibility(View.VISIBLE);
        } else {
            layoutVideo.setVisibility(View.GONE);
        }
        if(AppConfig.REFERRAL_PROGRAM) {
            layoutInvite.setVisibility(View.VISIBLE);
            txtReferralCount.setText(getResources().getString(R.string.refer_count,AppConfig.REFERRER_COUNT));
        } else {
            layoutInvite.setVisibility(View.GONE);
        }

        if(proPrice.length() > 0 ) {
            txtPremium.setText(getResources().getString(R.string.buy_premium_price,proPrice));
        } else {
            txtPremium.setText(getResources().getString(R.string.buy_premium));
        }

        btnPremiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyPremium();
            }
        });
        btnPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyPremium();
            }
        });
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareLink();

            }
        });
        btnInviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareLink();
            }
        });
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the request form address with ACTION_VIEW in whatever app handles it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://forms.example/request-form")));
            }
        });
        btnCreateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://forms.example/request-form")));
            }
        });
        // position is captured so that a reward, once earned and the ad dismissed, unlocks the
        // instrument the dialog was opened for.
        btnWatchAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShowRewardAd(position);
            }
        });
        btnWatchAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowRewardAd(position);
            }
        });
        iapDialog.show();
    }

    /**
     * Shows the loaded rewarded ad, or a no_reward_ad toast when none has loaded yet. The unlock
     * takes two steps: onUserEarnedReward sets earned, closes the dialog and shows the unlocked
     * toast, and onAdDismissedFullScreenContent then, if earned, reports the instrument to the
     * host.
     */
    private void ShowRewardAd(int position){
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

                    // A rewarded ad object is shown only once, so the reference is dropped and the
                    // next ad is requested.
                    mRewardAd = null;
                    LoadRewardAd();

                    if(earned) {
                        // Cleared before the host call so a later dismissal without a reward does
                        // not unlock again.
                        earned = false;
                        final Context context = getContext();
                        if (context instanceof OnFragmentInteractionListener) {

                            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;

                            // The host gets the grid index and the item from the padded list, so
                            // both match the adapter's positions, not instrumentLst's.
                            listener.onInstrumentChanged(itemType,instrumentLstWithAdz.get(position),position);
                        }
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


            mRewardAd.show(tablet_category_lst_fragment.this.getActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Also requests the next ad; the dismissal callback requests one as well.
                    mRewardAd = null;
                    earned = true;
                    LoadRewardAd();
                    // iapDialog is the last dialog ShowIAPDialog built, the one whose button
                    // started this ad.
                    if (iapDialog.isShowing()) {
                        iapDialog.dismiss();
                    }

                    ShowToast(getResources().getString(R.string.item_unlocked),R.drawable.premium_black);
                }
            });
        } else {
            Log.d(TAG, "Reward ad not loaded yet");
            ShowToast(getResources().getString(R.string.no_reward_ad),R.drawable.error_black);
        }
    }

    /**
     * Inflates a custom view with text and an icon and shows it as a short toast.
     */
    private void ShowToast(String message, int imgResource){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view,
                null);


        Toast toast = new Toast(getContext());
        TextView text = layout.findViewById(R.id.txtToastText);
        ImageView image = layout.findViewById(R.id.imgToastImage);
        image.setImageResource(imgResource);
        text.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Starts the purchase flow for the SKU whose details match PURCHASE_IAP; the result arrives in
     * onPurchasesUpdated and goes on to the host. With a ready client but no details yet, the loop
     * finds nothing and nothing happens; only a missing or unready client shows the
     * purchase_initFailed toast.
     */
    private void BuyPremium() {

        if (billingClient != null && billingClient.isReady()) {
            String skuId = AppConfig.PURCHASE_IAP;

            for (SkuDetails skuDetail:mSkuDetailsList) {
                if(skuId.equals(skuDetail.getSku())) {
                    BillingFlowParams purchaseParams =
                            BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetail)
                                    .build();

                    billingClient.launchBillingFlow(getActivity(),purchaseParams);
                    break;
                }
            }

        } else {
            ShowToast(getResources().getString(R.string.purchase_initFailed),R.drawable.error_black);
        }
    }
    private void ShareLink() {
        // Shares a plain-text message with AppConfig.SHARE_LINK through the system chooser, with
        // the app name as subject.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody = "Check it out. " +  AppConfig.SHARE_LINK;

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.sharingoptions)));
    }

    /**
     * Requests a rewarded ad only when the user has not purchased and reward ads are on. The load
     * is asynchronous, so mRewardAd stays null until onAdLoaded, and ShowRewardAd reports no ad in
     * the meantime. A failed load leaves it null with no retry.
     */
    private void LoadRewardAd() {
        if(!GetPurchased() && AppConfig.ADMOB_REWARDS) {
            RewardedAd.load(getContext(), getString(R.string.admob_reward_ad),
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Log.d(TAG, "Failed :" + loadAdError.getMessage());
                            mRewardAd = null;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            super.onAdLoaded(rewardedAd);
                            // Ad was loaded.
                            Log.d(TAG, "reward ad loaded");
                            mRewardAd = rewardedAd;
                        }
                    });
        }
    }
    /**
     * Reads the PURCHASED flag from default shared preferences, false when absent; this class only
     * reads it, and it gates both the grid's ad slot and reward ad loading.
     */
    private Boolean GetPurchased() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return  prefs.getBoolean("PURCHASED",false);
    }
}
