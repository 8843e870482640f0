/*
 * Shows a scrollable list of instruments beside the full detail of one selected instrument, with
 * bookmarking, an unlock dialog and ads. onCreate reads the launch arguments and fills lst from
 * the data access object, either for a key and filter or from bookmarks. onCreateView builds the
 * header, copies lst into lstWithAdz with at most one empty ad slot, hands that list to the
 * adapter and shows the entry at act_pos. Adapter clicks return through onInsrumentClick, which
 * either shows the entry or opens a dialog leading to the billing flow, a share chooser or a
 * rewarded ad. The PURCHASED flag in default shared preferences turns off the ad slot, the
 * rewarded ad and the banner.
 */
package com.zenlevio.surgery.instruments.tablet;

import android.app.Dialog;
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
import androidx.fragment.app.Fragment;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.adapters.AdapterInstrument;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.objects.BaseItem;
import com.zenlevio.surgery.instruments.objects.Instrument;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's listener so the list reports clicks back here. It also implements both
 * billing listeners because the client built in Init_IAP registers this fragment as its purchase
 * listener.
 */
public class tablet_instrument_fragment extends Fragment implements OnTabletListItemListner, PurchasesUpdatedListener,AcknowledgePurchaseResponseListener {
    private static final String TAG = tablet_instrument_fragment.class.getSimpleName();

    RecyclerView instrumentRv;

    RelativeLayout RlayoutMain;

    private AdView mAdView;
    TextView txtTitle, txtInfo, txtInsName, txtInsInfo, txtInsAlternative,
            txtInsCharacteristics, txtInsUsage;
    ImageView imgIcon, imgInsA, imgInsB;
    LikeButton imgInsFav;

    LinearLayout layoutInsAlternative;

    private BillingClient billingClient;
    Dialog iapDialog;
    private AppUtilDAO dao;
    private RewardedAd mRewardAd;

    /**
     * Rows as read from the data access object in onCreate, without ad slots; onCreateView copies
     * them into lstWithAdz.
     */
    List<Instrument> lst = new ArrayList<>();
    /**
     * The list the adapter actually shows. Every position passed to LoadInstrument, ShowIAPDialog
     * or ShowRewardAd indexes this list, not lst, so positions shift by one after the ad slot.
     */
    ArrayList<Instrument> lstWithAdz = new ArrayList<Instrument>();

    /**
     * Set by the reward callback and read in onAdDismissedFullScreenContent, so the unlocked entry
     * is shown only after the full-screen ad has closed; it is reset there so one reward opens one
     * entry.
     */
    private boolean earned = false;
    private boolean fav = false;

    /**
     * Launch arguments copied out of the Bundle in onCreate. onCreateView reads act_where and
     * act_source without a null check, so the fragment must be built through newInstance with
     * non-null strings.
     */
    String act_key, act_where, act_source;
    int act_pos;

    /**
     * Holds the single product id queried in Init_IAP; it is cleared and refilled on each
     * successful billing setup.
     */
    private List<String> mSkuList = new ArrayList<>();
    /**
     * Replaced by the SKU details callback only when the query succeeds. Until then it is empty,
     * which leaves ShowIAPDialog with no price and BuyPremium with nothing to launch.
     */
    private List<SkuDetails> mSkuDetailsList = new ArrayList<>();

    /**
     * Packs the four launch values into the arguments Bundle under fixed keys, so they survive
     * fragment recreation and are read back in onCreate.
     */
    public static tablet_instrument_fragment newInstance(String source, int position, String key, String where) {
        tablet_instrument_fragment fragment = new tablet_instrument_fragment();
        Bundle args = new Bundle();
        args.putString("KEY", key);
        args.putString("WHERE", where);
        args.putInt("POSITION", position);
        args.putString("SOURCE", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            act_key = getArguments().getString("KEY");
            act_where = getArguments().getString("WHERE");
            act_pos = getArguments().getInt("POSITION");
            act_source = getArguments().getString("SOURCE");
            dao = new AppUtilDAO(getContext());
            Log.d(TAG,"Coming from specification" + act_key);
            // Source "S" or "C" selects instruments by key and filter text; any other source shows
            // the bookmarked instruments. A null source would throw here.
            if (act_source.equals("S") || act_source.equals("C")){
                lst = dao.GetInstruments(act_key,act_where);
            }else{
                lst = dao.GetBookMarkInstruments();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tablet_instrument_fragment_layout, container, false);

        mAdView = v.findViewById(R.id.adView);
        RlayoutMain = v.findViewById(R.id.RlayoutMain);
        imgIcon = v.findViewById(R.id.imgIcon);
        txtTitle = v.findViewById(R.id.txtTitle);

        txtInfo = v.findViewById(R.id.txtInfo);

        txtInsName = v.findViewById(R.id.txtInsName);
        txtInsInfo = v.findViewById(R.id.txtInsInfo);
        txtInsAlternative = v.findViewById(R.id.txtInsAlternative);
        txtInsCharacteristics = v.findViewById(R.id.txtInsCharacteristics);
        txtInsUsage = v.findViewById(R.id.txtInsUsage);

        layoutInsAlternative = v.findViewById(R.id.layoutInsAlternative);

        imgInsFav = v.findViewById(R.id.imgInsFav);
        imgInsA = v.findViewById(R.id.imgInsA);
        imgInsB = v.findViewById(R.id.imgInsB);

        // A non-empty filter shows the search caption with that text. Otherwise the count caption
        // is chosen by plural form, e.g. 1 row uses the singular string and 0 or 5 rows use the
        // plural one.
        if(act_where.length()>0){
            txtInfo.setText(getResources().getString(R.string.search_result, act_where));
        }else{
            if(lst.size()==1){
                txtInfo.setText(getResources().getString(R.string.instrument_count, lst.size()));
            }else{
                txtInfo.setText(getResources().getString(R.string.instruments_count, lst.size()));
            }

        }

        // For key-based sources the header comes from the item named by act_key. Its image name is
        // resolved to a drawable at run time, e.g. an image name "x" selects drawable "x" for the
        // background and "ic_x" for the icon. getIdentifier returns 0 when no such drawable
        // exists.
        if (act_source.equals("S") || act_source.equals("C")){
            BaseItem baseItem = dao.GetItem(act_key);
            txtTitle.setText(baseItem.GetName());
            RlayoutMain.setBackgroundResource(getResources().getIdentifier(baseItem.GetImage(), "drawable", getContext().getPackageName()));
            imgIcon.setImageResource(getResources().getIdentifier( "ic_" + baseItem.GetImage(), "drawable", getContext().getPackageName()));
        }else {
            txtTitle.setText(getResources().getString(R.string.favou_instruments));
            RlayoutMain.setBackgroundResource(R.drawable.head_favourites);
            imgIcon.setImageResource(R.drawable.ic_fav);
        }


        // Rebuilt on each view creation so returning to this fragment does not pile up extra
        // slots.
        lstWithAdz = new ArrayList<>();

        for(int i = 0; i < lst.size();i++){
            // The slot is added only when the list size equals the interval, and size then grows
            // past it, so it appears at most once. With an interval of 3, rows 0 to 2 fill indexes
            // 0 to 2, the slot takes index 3, and row 3 moves to index 4.
            if (!GetPurchased() && AppConfig.ADMOB_NATIVE) {
                if (lstWithAdz.size() == AppConfig.ADMOB_NATIVE_INTERVAL) {
                    // Empty placeholder item for the native ad slot
                    Instrument obj = new Instrument();
                    lstWithAdz.add(obj);
                }
            }

            Instrument obj = lst.get(i);

            // The item at the requested position is forced free so the instrument opened from the
            // caller can always be reselected without the paywall. act_pos is a position in
            // lstWithAdz, the index this item takes there.
            if(lstWithAdz.size()==act_pos){
                obj.SetFree(1);
            }
            lstWithAdz.add(obj);
        }

        instrumentRv = v.findViewById(R.id.instrumentRv);
        AdapterInstrument adapterInstrument = new AdapterInstrument(this, getContext(), lstWithAdz, act_key,act_pos);
        instrumentRv.setLayoutManager(new LinearLayoutManager(getContext()));
        instrumentRv.setAdapter(adapterInstrument);
        // The list is scrolled to the starting entry, and the same index is loaded into the detail
        // pane directly below, so list and detail agree on first display.
        instrumentRv.scrollToPosition(act_pos);

        LoadInstrument(act_pos);

        // Billing is set up before any dialog can open, so the price and product details have time
        // to arrive asynchronously.
        Init_IAP();
        LoadRewardAd();
        AdMobBanerAd();

        return v;
    }

    /**
     * Re-reads the full record by the id of the row at pos rather than using the row object, then
     * fills every detail view. Names, text and images always change together; the
     * alternative-names row is hidden when that text is empty.
     */
    private void LoadInstrument(int pos){
        Instrument instrument = dao.GetInstrument(lstWithAdz.get(pos).GetId());
        Log.d("Instrument", instrument.GetName());

        txtInsName.setText(instrument.GetName());
        txtInsInfo.setText(instrument.GetSpeciality() + " " + instrument.GetCategory_sin());

        if(instrument.GetOthernames().length() > 0){
            txtInsAlternative.setText(instrument.GetOthernames());
            layoutInsAlternative.setVisibility(View.VISIBLE);
        }else{
            layoutInsAlternative.setVisibility(View.GONE);
        }

        txtInsCharacteristics.setText(instrument.GetCharacteristics());
        txtInsUsage.setText(instrument.GetUsage());

        imgInsA.setImageResource(instrument.GetImageResourceIdA());
        imgInsB.setImageResource(instrument.GetImageResourceIdB());

        // A new listener is set on each load, so liking or unliking always bookmarks the
        // instrument now shown, identified by its key and spec key.
        imgInsFav.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                dao.AddBookmark(instrument.GetKey(),instrument.GetSpecKey());
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                dao.RemoveBookmark(instrument.GetKey(),instrument.GetSpecKey());
            }
        });

        // The heart is set from the stored bookmark state, so it matches the database each time an
        // entry is shown.
        fav = dao.IsBookMarked(instrument.GetKey(),instrument.GetSpecKey());
        imgInsFav.setLiked(fav);
    }

    /**
     * Connects the billing client and, once setup reports OK and the client is ready, queries
     * details for the one in-app product into mSkuDetailsList. A disconnect is only logged;
     * nothing here reconnects, so BuyPremium then shows its failure toast.
     */
    public void Init_IAP() {

        billingClient = BillingClient.newBuilder(getContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    if (billingClient.isReady()) {
                        mSkuList.clear();
                        mSkuList.add(AppConfig.PURCHASE_IAP);

                        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                .setSkusList(mSkuList)
                                .setType(BillingClient.SkuType.INAPP)
                                .build();

                        billingClient.querySkuDetailsAsync(params,
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(
                                            BillingResult billingResult,
                                            List<SkuDetails> skuDetailsList) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            mSkuDetailsList = skuDetailsList;
                                        }
                                    }
                                });

                    }
                }
            }
        });
    }

    /**
     * Looks up the product price from the details already fetched; it stays empty if billing is
     * not ready or the query has not returned. The title then falls back to the string without a
     * price.
     */
    private void ShowIAPDialog(int pos) {
        String iapPrice = "";
        if (billingClient != null) {
            if(billingClient.isReady()){
                String skuId = AppConfig.PURCHASE_IAP;
                for (SkuDetails item : mSkuDetailsList) {
                    String sku = item.getSku();
                    if (skuId.equals(sku)) {
                        iapPrice = item.getPrice();
                        break;
                    }
                }
            }
        }

        iapDialog = new Dialog(getContext(), R.style.FullHeightDialog);
        iapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        iapDialog.setCancelable(true);
        iapDialog.setCanceledOnTouchOutside(true);
        iapDialog.setContentView(R.layout.dialog_iap_layout);

        iapDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView txtReferralCount = iapDialog.findViewById(R.id.txtreferralcount);
        TextView txtPremiumTitle = iapDialog.findViewById(R.id.txtPremiumTitle);

        RelativeLayout layoutBtnWatchAd = iapDialog.findViewById(R.id.layoutbtnWatchAd);
        RelativeLayout layoutBtnPremium = iapDialog.findViewById(R.id.layoutbtnPremium);
        RelativeLayout layoutBtnInvite = iapDialog.findViewById(R.id.layoutbtnInvite);
        RelativeLayout layoutBtnCreate = iapDialog.findViewById(R.id.layoutbtnCreate);

        LinearLayout layoutWatchAd = iapDialog.findViewById(R.id.layoutWatchAd);
        LinearLayout layoutBuyPremium = iapDialog.findViewById(R.id.layoutBuyPremium);
        LinearLayout layoutInvite = iapDialog.findViewById(R.id.layoutInvite);
        LinearLayout layoutVideo = iapDialog.findViewById(R.id.layoutVideo);

        Button btnWatchAd = iapDialog.findViewById(R.id.btnWatchAd);
        Button btnPremium = iapDialog.findViewById(R.id.btnPremium);
        Button btnInvite = iapDialog.findViewById(R.id.btnInvite);
        Button btnCreate = iapDialog.findViewById(R.id.btnCreate);

        // The video and invite sections are shown or hidden by AppConfig switches. The referral
        // count string is filled only when the invite section is visible.
        if(AppConfig.VIDEO_PROGRAM){
            layoutVideo.setVisibility(View.VISIBLE);
        }else{
            layoutVideo.setVisibility(View.GONE);
        }

        if(AppConfig.REFERRAL_PROGRAM){
            layoutInvite.setVisibility(View.VISIBLE);
            txtReferralCount.setText(getResources().getString(R.string.refer_count, AppConfig.REFERRER_COUNT));
        }else{
            layoutInvite.setVisibility(View.GONE);
        }

        if(iapPrice.length()>0){
            txtPremiumTitle.setText(getResources().getString(R.string.buy_premium_price, iapPrice));
        }else{
            txtPremiumTitle.setText(getResources().getString(R.string.buy_premium));
        }

        // The whole button area and the inner button run the same action, so a tap on either part
        // behaves the same; the same pairing follows for invite, create and watch-ad.
        layoutBtnPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyPremium();
            }
        });

        btnPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyPremium();
            }
        });

        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareLink();
            }
        });

        layoutBtnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareLink();
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://forms.example/contribute"));
                startActivity(i);
            }
        });

        layoutBtnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://forms.example/contribute"));
                startActivity(i);
            }
        });

        // pos is captured here so the reward flow can later open the same entry the user tapped.
        btnWatchAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowRewardAd(pos);
            }
        });

        layoutBtnWatchAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowRewardAd(pos);
            }
        });

        iapDialog.show();
    }

    /**
     * Shows the loaded rewarded ad, or a toast if none has loaded yet. The reward callback records
     * the reward, dismisses the dialog and toasts; the entry itself is opened only when the ad
     * closes. Nothing marks the entry free, so a later tap on it opens the dialog again.
     */
    private void ShowRewardAd(int pos) {
        if (mRewardAd != null) {
            mRewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Log.d(TAG,"onAdClicked");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Log.d(TAG,"onAdDismissedFullScreenContent");
                    // The ad object is used once, so it is dropped and a new load starts; without
                    // this the next tap would try to show an ad that has already played.
                    mRewardAd = null;
                    LoadRewardAd();
                    if(earned){
                        earned = false;
                        LoadInstrument(pos);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    Log.d(TAG,"onAdFailedToShowFullScreenContent :" + adError.getMessage());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Log.d(TAG,"onAdImpression");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Log.d(TAG,"onAdShowedFullScreenContent");
                }
            });

            // getActivity() is passed because the rewarded ad shows full screen over the host
            // activity.
            mRewardAd.show(getActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    mRewardAd = null;
                    earned = true;
                    LoadRewardAd();
                    if(iapDialog.isShowing()){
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
     * Builds a short custom toast from a layout with one icon and one message, used for reward,
     * error and billing messages.
     */
    private void ShowToast(String message, int resourceIcon){
        View layout = getLayoutInflater().inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getContext());
        TextView txtToastText = layout.findViewById(R.id.txtToastText);
        ImageView imgToastImage = layout.findViewById(R.id.imgToastImage);

        imgToastImage.setImageResource(resourceIcon);
        txtToastText.setText(message);

        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Launches the purchase flow with the details matching the configured product id. When the
     * client is ready but no details have arrived, the loop finds no match and the method returns
     * without any message; the failure toast covers only a missing or unready client.
     */
    private void BuyPremium() {
        if (billingClient != null && billingClient.isReady()) {
            String skuId = AppConfig.PURCHASE_IAP;
            for (SkuDetails item : mSkuDetailsList) {
                String sku = item.getSku();
                if (skuId.equals(sku)) {
                    BillingFlowParams billingFlowParams =  BillingFlowParams.newBuilder()
                            .setSkuDetails(item)
                            .build();
                    billingClient.launchBillingFlow(getActivity(), billingFlowParams);
                    return;
                }
            }
        }else{
            ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);
        }
    }

    private void ShareLink(){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The share text is a fixed prefix plus the configured link, with the app name as subject,
        // offered through a system chooser.
        String shareBody = "Check it out. " + AppConfig.SHARE_LINK;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent,getResources().getString(R.string.sharingoptions)));
    }


    /**
     * Loads a rewarded ad in the background only for users who have not purchased and when rewards
     * are on. mRewardAd stays null until loading succeeds, which is what ShowRewardAd checks.
     */
    private void LoadRewardAd() {
        if (!GetPurchased() && AppConfig.ADMOB_REWARDS) {
            RewardedAd.load(getContext(), getString(R.string.admob_reward_ad),
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            super.onAdLoaded(rewardedAd);
                            Log.d(TAG,"reward ad loaded");
                            mRewardAd = rewardedAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Log.d(TAG,"Failed :" + loadAdError.getMessage());
                            mRewardAd = null;
                        }
                    });
        }
    }

    /**
     * Reads the purchase flag from default shared preferences, false when it was never written. It
     * is read again on every call, so a flag written elsewhere applies the next time this is
     * checked.
     */
    private Boolean GetPurchased() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getBoolean("PURCHASED", false);
    }

    private void AdMobBanerAd() {
        // The banner is requested only for users who have not purchased; the listener set after
        // the request only logs events.
        if (!GetPurchased() && AppConfig.ADMOB_BANNER) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Log.d(TAG,"onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.d(TAG,"onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.d(TAG,"onAdFailedToLoad due to" + loadAdError.getMessage());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Log.d(TAG,"onAdImpression");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d(TAG,"onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.d(TAG,"onAdOpened");
                }
            });
        }
    }


    /**
     * Entries flagged free, offered or on promotion open directly; any other entry opens the
     * unlock dialog with the same position so a rewarded ad can open it later.
     */
    @Override
    public void onInsrumentClick(Instrument obj, int pos) {
        if(obj.GetFree()  || obj.GetOffered() || obj.GetPromotion() ){
            LoadInstrument(pos);
        }else{
            ShowIAPDialog(pos);
        }
    }

    @Override
    public void onShowIAP(Instrument obj, int pos) {

    }

    @Override
    public void onTagTouch(BaseItem obj) {

    }

    /**
     * Forwards billing results to the host activity, which must implement
     * PurchasesUpdatedListener, or the cast throws a ClassCastException.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The host registers and acknowledges it, as a purchase made from its own dialog.
        ((PurchasesUpdatedListener) getActivity()).onPurchasesUpdated(billingResult, purchases);
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

    }
}
