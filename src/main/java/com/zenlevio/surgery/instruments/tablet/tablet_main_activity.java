/*
 * Runs the tablet home screen, which holds a navigation drawer, a search field that filters the
 * category fragment, and a set of dialogs for language choice, rating, feedback, support replies,
 * premium purchase and promo codes. Each server call is a Volley POST to AppConfig.URL_GET_INFO
 * carrying the stored email and hash, plus a "tag" field that names the operation; each uses an
 * 8000 ms timeout. Fragments report back through the listener callbacks, and the activity swaps
 * fragments inside frame_layout through a Handler. Small flags such as RATED, RATE_LOGINS,
 * LANG_CODE, PROMO_CODE and the client hashes live in the default SharedPreferences. A language
 * change, a registered purchase or a valid promo code restarts the app through the splash
 * activity, and this activity then finishes.
 */
package com.zenlevio.surgery.instruments.tablet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.hsalf.smilerating.SmileRating;
import com.zenlevio.surgery.instruments.BaseActivity;
import com.zenlevio.surgery.instruments.OnFragmentInteractionListener;
import com.zenlevio.surgery.instruments.OnListItemListner;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.AppController;
import com.zenlevio.surgery.instruments.app.LocaleHelper;
import com.zenlevio.surgery.instruments.content.baseitem_activity;
import com.zenlevio.surgery.instruments.content.bookmark_activity;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.database.RegistrationUtilDAO;
import com.zenlevio.surgery.instruments.feedback_activity;
import com.zenlevio.surgery.instruments.objects.BaseItem;
import com.zenlevio.surgery.instruments.objects.Instrument;
import com.zenlevio.surgery.instruments.objects.User;
import com.zenlevio.surgery.instruments.splash_activity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single listener for list items, view clicks, fragment events, billing purchase
 * updates, purchase acknowledgements and drawer selections. onClick tells its sources apart by
 * comparing view references, so any view that should be handled there must be kept in a field.
 */
public class tablet_main_activity extends BaseActivity implements OnListItemListner, View.OnClickListener, OnFragmentInteractionListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag for every Log call in this class except the one in Navigate.
     */
    private static final String TAG = tablet_main_activity.class.getSimpleName();

    /**
     * The base context is wrapped with the locale in AppConfig.LANGUAGE_CODE before super runs, so
     * every resource this activity loads comes out in that language. This only happens when the
     * activity is created, which is why a language change ends with a restart through the splash
     * activity and not an in-place refresh.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.setLocale(base, AppConfig.LANGUAGE_CODE));
    }

    /**
     * Created in onCreate before the first LoadFragment call. LoadFragment posts its transaction
     * here, so calling it before onCreate assigns the field would throw.
     */
    private Handler mHandler;

    /**
     * onPause, onResume and onDestroy act on this view only when it is non-null.
     */
    private AdView mAdView;

    /**
     * Holds the email and hash that each server request sends, and answers the bookmark check for
     * the favourites drawer item.
     */
    private AppUtilDAO dao;
    /**
     * The search watcher in onCreate sends its text to whatever instance sits here. nav_home swaps
     * in a fresh instance, so later typing filters the new one.
     */
    private tablet_categories_fragment category_fragment;

    NavigationView navigationView;
    DrawerLayout drawer;
    /**
     * Header view of the navigation drawer, which holds the profile picture, name and email.
     */
    private View hView;
    private TextView txtName, txtEmail;
    CircleImageView imgProfile;
    /**
     * One progress dialog shared by AcknowledgeResolution, SendFeedback and ValidatePromoCode. It
     * is built in onCreate and cannot be cancelled by the user, so only a response or an error
     * callback closes it.
     */
    private ProgressDialog pDialog;

    ImageView imgMenu, imgBottomBar, imgLangCode, imgdown;
    TextView txtLangCode;
    /**
     * Language that is highlighted in the picker but not applied yet. SetLanguage writes it, and
     * the Change button writes it to preferences and to AppConfig.
     */
    String temp_langcode = "en";

    /**
     * Returns the stored profile picture URI string, or an empty string when none is saved. In
     * that case Glide falls back to the placeholder drawable.
     */
    public String GetProfilePic() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return pref.getString("PROFILE_PIC", "");
    }

    /**
     * Each of these is rebuilt every time its dialog opens, so a field always points to the latest
     * instance.
     */
    Dialog dlgChangeLanguage, rateDialog, resolutionDialog;
    Dialog promoDialog, contactusDialog;
    Dialog iapDialog;
    SmileRating smileRating;
    RelativeLayout layoutbtnChange;
    Button btnChange;
    /**
     * Language picker rows. They stay null until ShowChangeLanguageDialog runs, so before then
     * onClick's comparisons against them never match.
     */
    LinearLayout layout_zh, layout_en, layout_de, layout_pt, layout_ru, layout_es, layout_fr;
    ImageView img_zh, img_en, img_de, img_pt, img_ru, img_es, img_fr;
    TextView txt_zh, txt_en, txt_de, txt_pt, txt_ru, txt_es, txt_fr;

    /**
     * Built in Init_IAP. BuyPremium and ShowIAPDialog check isReady before they use it.
     */
    private BillingClient billingClient;
    /**
     * Product ids sent with the details query. Init_IAP clears it first, so it holds just
     * AppConfig.PURCHASE_IAP.
     */
    private List<String> mSkuList = new ArrayList<>();
    /**
     * Stays empty until the details query returns OK. While it is empty, BuyPremium finds no match
     * and launches no flow, and ShowIAPDialog shows the title without a price.
     */
    private List<SkuDetails> mSkuDetailsList = new ArrayList<>();

    /**
     * Latest filter clause reported by a fragment through onWhereCaluseChanged. It is passed on to
     * baseitem_activity and to each instrument fragment.
     */
    String search = "";

    /**
     * Releases the ad view and ends the billing connection before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    /**
     * Setup order matters here. The handler must exist before LoadFragment, and the progress
     * dialog must exist before CheckFeedback's replies can lead to AcknowledgeResolution.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tablet_main_layout);
        // requireNonNull throws NullPointerException if the theme gives this activity no action
        // bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        // Bound to the main thread's looper because it is created there, so posted fragment
        // transactions run on the UI thread.
        mHandler = new Handler();

        dao = new AppUtilDAO(this);

        drawer = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps each menu icon in its own colors and not the drawer's tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        Menu drawerMenu = navigationView.getMenu();
        // The purchase entry hides once PREMIUM is true. The favourites entry is hidden here
        // whatever the state.
        drawerMenu.findItem(R.id.nav_buy_premium).setVisible(!GetPremium());
        drawerMenu.findItem(R.id.nav_favourites).setVisible(false);

        imgMenu = findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(this);
        // This call replaces the activity listener set just above, so a tap on imgMenu only opens
        // the drawer and never reaches onClick.
        imgMenu.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Opens the drawer attached to the left edge, where the navigation view sits.
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        // Index 0 is the first, and here only, header view inflated into the navigation view.
        hView = navigationView.getHeaderView(0);
        txtName = hView.findViewById(R.id.txtName);
        txtEmail = hView.findViewById(R.id.txtEmail);
        imgProfile = hView.findViewById(R.id.imgProfile);

        // DiskCacheStrategy.NONE keeps the image out of Glide's disk cache, so each creation loads
        // it fresh from the stored URI. The placeholder is shown while it loads and when the URI
        // is empty.
        Glide.with(this)
                .load(Uri.parse(GetProfilePic()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.profile)
                .into(imgProfile);

        RegistrationUtilDAO daoUser = new RegistrationUtilDAO(this);

        User user = daoUser.GetUser();
        // Names shorter than 18 characters are shown whole. A 20-character full name falls back to
        // the first name so the header line stays short.
        if (user.GetName().length() < 18) {
            txtName.setText(user.GetName());
        } else {
            txtName.setText(user.GetFirstName());
        }

        txtEmail.setText(user.GetEmail());

        imgLangCode = findViewById(R.id.imgLangCode);
        imgdown = findViewById(R.id.imgdown);
        txtLangCode = findViewById(R.id.txtLangCode);

        imgLangCode.setOnClickListener(this);
        txtLangCode.setOnClickListener(this);
        imgdown.setOnClickListener(this);

        // Starts the billing connection. It completes later on its own, so the product details may
        // not be ready when the user first opens the purchase dialog.
        Init_IAP();

        // The prompt appears only when the login count is strictly greater than the threshold.
        // With a threshold of 5, six logins show it and five do not, and once RATED is set it
        // never shows here again.
        if ((GetRateLogins() > AppConfig.AUTO_RATE_LOGINS) && !GetRated()) {
            ShowRatingDialog();
        }

        // The search watcher below filters the browser on screen: this one, or the one nav_home loads.
        category_fragment = tablet_categories_fragment.newInstance();
        LoadFragment(category_fragment);

        // AppVersion stays null if the package lookup fails. It is later sent to the server and
        // used in the default feedback subject.
        try {
            AppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Built with a custom style and made non-cancelable, so it can only be closed in code.
        pDialog = new ProgressDialog(this,R.style.WaitDialogStyle );
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        // Runs after pDialog exists, because a reply can open the resolution dialog, whose buttons
        // show the progress dialog.
        CheckFeedback();

        EditText txtSearch = findViewById(R.id.txtSearch);
        // The hint disappears while the field has focus and comes back when focus leaves.
        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    txtSearch.setHint("");
                }else{
                    txtSearch.setHint(getResources().getString(R.string.search));
                }
            }
        });

        // Only onTextChanged is used. The before and after callbacks are required by TextWatcher
        // but do nothing.
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field restores the hint, and the empty filter lists everything.
                if(txtSearch.getText().toString().length() == 0){
                    txtSearch.setHint(getResources().getString(R.string.search));
                }
                // The whole current text is passed on every change, so the fragment filters from
                // scratch each time and does not narrow down step by step.
                category_fragment.FilterData(txtSearch.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Asks the server for replies to earlier feedback with tag CHECK_FEEDBACK, and opens the
     * resolution dialog for the first entry it can read. With no network it shows the
     * no-connection dialog and sends no request.
     */
    private void CheckFeedback() {
        // Tag used to cancel the request
        String tag_string_req = "check feedback";

        if (isNetworkAvailable()) {
            StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response: CHECK_FEEDBACK >>" + response);

                    try {
                        JSONObject jObj = new JSONObject(response);
                        // getBoolean throws when "success" is missing. The outer catch then
                        // swallows it silently and no dialog opens.
                        boolean success = jObj.getBoolean("success");

                        if (success) {
                            // An empty array leaves the loop without doing anything, so no dialog
                            // appears.
                            JSONArray resolutionLst = jObj.getJSONArray("resolutionLst");

                            // only the first readable resolution is shown
                            for (int i = 0; i < resolutionLst.length(); i++) {
                                try {

                                    // An entry that lacks any of the five fields throws inside the
                                    // inner try and the loop moves on. For example, if entry 0 has
                                    // no "resolved" and entry 1 is complete, entry 1 is shown.
                                    JSONObject objResolution = resolutionLst.getJSONObject(i);

                                    int id = objResolution.getInt("id");
                                    String subject = objResolution.getString("subject");
                                    String message = objResolution.getString("message");
                                    String resolution = objResolution.getString("resolution");
                                    int resolved = objResolution.getInt("resolved");

                                    ShowResolutionDialog(id, subject, message, resolution, resolved);

                                    // Returning ends onResponse, so at most one resolution dialog
                                    // opens per check.
                                    return;
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }
                    } catch (JSONException e) {
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors are only logged. The user sees nothing.
                    Log.e(TAG, String.valueOf(error.getMessage()));

                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to info url
                    Map<String, String> params = new HashMap<String, String>();

                    // Volley calls getParams when it builds the request body, so the email and
                    // hash are read at send time and not when the request object is made.
                    params.put("email", dao.GetEmail());
                    params.put("hash", dao.GetHash());

                    params.put("tag", "CHECK_FEEDBACK");

                    return params;
                }

            };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

            // Queued under a tag so the shared queue can cancel requests by name.
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        } else {
            showNoConnectionDialog(tablet_main_activity.this);
        }
    }

    /**
     * Shows a support reply that cannot be dismissed, sized to 90% of the screen. Every button
     * acknowledges the reply's id. The dialog is only closed from AcknowledgeResolution's success
     * callback, so a failed acknowledgement leaves it open for another try.
     */
    private void ShowResolutionDialog(final int Id, String Subject, String Message, String Resolution, int Resolved) {
        resolutionDialog = new Dialog(this, R.style.FullHeightDialog);
        resolutionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resolutionDialog.setCancelable(false);
        resolutionDialog.setCanceledOnTouchOutside(false);
        resolutionDialog.setContentView(R.layout.dialog_resolution_layout);
        resolutionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The size is a fraction of the display in pixels. For example, a 1200 × 800 screen gives
        // a 1080 × 720 dialog, and the int cast drops any fraction.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);

        resolutionDialog.getWindow().setLayout(width, height);

        final ImageView imgClose = resolutionDialog.findViewById(R.id.imgClose);
        final TextView txtId = resolutionDialog.findViewById(R.id.txtId);
        final TextView txtSubject = resolutionDialog.findViewById(R.id.txtSubject);
        final TextView txtMessage = resolutionDialog.findViewById(R.id.txtMessage);
        final TextView txtResolution = resolutionDialog.findViewById(R.id.txtResolution);

        final LinearLayout layout_Resolve1 = resolutionDialog.findViewById(R.id.layout_Resolve1);
        final LinearLayout layout_Resolve2 = resolutionDialog.findViewById(R.id.layout_Resolve2);

        Button btnClose = resolutionDialog.findViewById(R.id.btnClose);
        Button btnSend = resolutionDialog.findViewById(R.id.btnSend);
        Button btnRate = resolutionDialog.findViewById(R.id.btnRate);

        RelativeLayout layoutbtnClose = resolutionDialog.findViewById(R.id.layoutbtnClose);
        RelativeLayout layoutbtnSend = resolutionDialog.findViewById(R.id.layoutbtnSend);
        RelativeLayout layoutbtnRate = resolutionDialog.findViewById(R.id.layoutbtnRate);

        // The id is kept as text in this view, and every listener reads it back from here as the
        // string to acknowledge.
        txtId.setText(String.valueOf(Id));
        txtSubject.setText(Subject);
        txtMessage.setText(Message);
        txtResolution.setText(Resolution);

        // Resolved == 1 shows the second button group and the close icon. Any other value shows
        // the first group and hides the icon, so only its buttons can leave the dialog.
        if (Resolved == 1) {
            layout_Resolve1.setVisibility(View.GONE);
            layout_Resolve2.setVisibility(View.VISIBLE);
            imgClose.setVisibility(View.VISIBLE);
        } else {
            layout_Resolve1.setVisibility(View.VISIBLE);
            layout_Resolve2.setVisibility(View.GONE);
            imgClose.setVisibility(View.GONE);
        }

        // Send opens the contact dialog first and then queues the acknowledgement. Both happen
        // whether or not the acknowledgement later succeeds.
        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ShowContactUsDialog();

                AcknowledgeResolution(txtId.getText().toString());
            }
        });

        // The surrounding layout repeats the button's action, so a tap anywhere on the button area
        // has the same effect.
        layoutbtnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ShowContactUsDialog();

                AcknowledgeResolution(txtId.getText().toString());
            }
        });

        // The close icon and the Close buttons only acknowledge. They never dismiss the dialog
        // directly.
        imgClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AcknowledgeResolution(txtId.getText().toString());
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AcknowledgeResolution(txtId.getText().toString());
            }
        });

        layoutbtnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AcknowledgeResolution(txtId.getText().toString());
            }
        });

        // Rate opens the store page, which also sets RATED, and then acknowledges the reply.
        btnRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                RateAtGooglePlay();

                AcknowledgeResolution(txtId.getText().toString());
            }
        });
        layoutbtnRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                RateAtGooglePlay();

                AcknowledgeResolution(txtId.getText().toString());
            }
        });

        resolutionDialog.show();
    }

    /**
     * Sends ACK_FEEDBACK with the reply id and shows the progress dialog while it waits. Any
     * successful HTTP response closes both dialogs without reading the body. An error closes only
     * the progress dialog.
     */
    private void AcknowledgeResolution(final String Id) {
        // Tag used to cancel the request
        String tag_string_req = "acknowledge feedback";

        if (isNetworkAvailable()) {
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            // The isShowing check stops a second tap from calling show on a dialog that is already
            // visible.
            if (!pDialog.isShowing())
                pDialog.show();

            StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response: ACK_FEEDBACK >> " + response);

                    if (pDialog.isShowing())
                        pDialog.dismiss();

                    // The body is not parsed, so even a server reply of success false closes the
                    // resolution dialog.
                    if (resolutionDialog.isShowing())
                        resolutionDialog.dismiss();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, String.valueOf(error.getMessage()));

                    // On error the resolution dialog stays up, because it cannot be cancelled and
                    // its buttons can send the acknowledgement again.
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to info url
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("email", dao.GetEmail());
                    params.put("hash", dao.GetHash());

                    // Sent as the text taken from txtId, which is the decimal form of the int id.
                    params.put("id", Id);

                    params.put("tag", "ACK_FEEDBACK");

                    return params;
                }

            };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        } else {
            showNoConnectionDialog(tablet_main_activity.this);
        }
    }

    /**
     * Replaces the content of frame_layout with the given fragment and adds the change to the back
     * stack. The transaction is posted to mHandler, so it runs after the current message finishes,
     * for example after onCreate returns or after the drawer callback ends.
     */
    private void LoadFragment(final Fragment fragment) {

        // update the main content by replacing fragments
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                try {


                    // Exceptions from building or committing the transaction are only logged, and
                    // the current fragment stays. An example is the IllegalStateException that
                    // commit throws once the activity state has been saved.
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // Both the entering and the leaving fragment use the platform's fade
                    // animations.
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    fragmentTransaction.replace(R.id.frame_layout, fragment);
                    // Every load adds one back stack entry. The first load leaves the count at 1,
                    // and onBackPressed refuses to pop that entry.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        };

        mHandler.post(mPendingRunnable);

    }

    /**
     * Dispatches on view identity. The language opener views open the picker. Each language row's
     * layout, flag and label all select the same code. Change applies the choice, and the bottom
     * bar starts the ad link.
     */
    @Override
    public void onClick(View view) {

        if ((view == imgLangCode) || (view == txtLangCode) || (view == imgdown)) {
            ShowChangeLanguageDialog();
        } else if ((view == layout_ru) || (view == img_ru) || (view == txt_ru)) {
            // Choosing a row only highlights it and records temp_langcode. Nothing is saved until
            // Change is pressed.
            SetLanguage("ru");
        } else if ((view == layout_en) || (view == img_en) || (view == txt_en)) {
            SetLanguage("en");
        } else if ((view == layout_de) || (view == img_de) || (view == txt_de)) {
            SetLanguage("de");
        } else if ((view == layout_pt) || (view == img_pt) || (view == txt_pt)) {
            SetLanguage("pt");
        } else if ((view == layout_zh) || (view == img_zh) || (view == txt_zh)) {
            SetLanguage("zh");
        }else if ((view == layout_es) || (view == img_es) || (view == txt_es)) {
            SetLanguage("es");
        } else if ((view == layout_fr) || (view == img_fr) || (view == txt_fr)) {
            SetLanguage("fr");
        } else if ((view == btnChange) || (view == layoutbtnChange)) {
            // Saves LANG_CODE, updates the static code, closes the picker, applies the locale,
            // then restarts through splash. Only the new activity's attachBaseContext picks up the
            // language for its resources.
            SetDefaultLanguage(temp_langcode);
            AppConfig.LANGUAGE_CODE = temp_langcode;
            dlgChangeLanguage.dismiss();
            LocaleHelper.setLocale(this, AppConfig.LANGUAGE_CODE);
            LoadSplashActivity();
        }else if(view == imgBottomBar){
            Navigate();
        }
    }

    /**
     * Opens the bottom ad's link only when there is a network and the image URL is non-null, not
     * "NA" and non-empty, and the link is longer than 5 characters. A 3-character link does
     * nothing. A null link throws inside the condition and is caught and logged.
     */
    private void Navigate() {
        try{
            if(isNetworkAvailable() && (AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA")) && AppConfig.BOTTOM_AD_IMAGE_URL.length()> 0 && AppConfig.BOTTOM_AD_NAV_URL.length() > 5){
                // Type "C" is not "I", so LogAdvertisement sends ADVERTISEMENT_CLICK with ad_unit
                // 3 before the browser opens.
                onAdLoading("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                startActivity(browserIntent);
            }
        } catch(Exception ex){
            Log.e("error", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * True only when there is an active network and it reports itself connected. When no active
     * network exists, getActiveNetworkInfo returns null and this returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds the billing client with this activity as its purchase listener and starts connecting.
     * Once setup reports OK and the client is ready, it asks for the details of the single in-app
     * product. The details list is replaced only on an OK answer. A disconnect is only logged, and
     * the client does not reconnect here.
     */
    public void Init_IAP() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //query all item details
                    if (billingClient.isReady()) {
                        // Clearing before adding keeps the list at exactly one id even if setup
                        // finishes more than once.
                        mSkuList.clear();
                        mSkuList.add(AppConfig.PURCHASE_IAP);

                        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                .setSkusList(mSkuList)
                                .setType(BillingClient.SkuType.INAPP)
                                .build();

                        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // A non-OK answer leaves the earlier list in place, which is
                                    // the empty initial list if no query has succeeded yet.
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
     * Starts the purchase flow for AppConfig.PURCHASE_IAP when the client is ready and its details
     * have been loaded. The result arrives later in onPurchasesUpdated. If the client is not
     * ready, a toast reports the failure.
     */
    private void BuyPremium(){
        if (billingClient.isReady()) {

            String sku = AppConfig.PURCHASE_IAP;

            for (SkuDetails skuDetails : mSkuDetailsList) {
                if (sku.equals(skuDetails.getSku())) {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();

                    billingClient.launchBillingFlow(this, billingFlowParams);

                    // Only the first matching details entry launches a flow.
                    break;
                }
            }
        } else {
            ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);
        }
    }

    /**
     * Only an OK result with a non-null list is processed. Cancellations and errors end here with
     * no message to the user.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Acts only on PURCHASED purchases, so pending ones are skipped here. Registration with the
     * server is queued before the acknowledgement is sent to billing. The acknowledgement runs
     * whatever the server later replies.
     */
    private void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            RegisterPurchase(purchase);
            // the purchase is registered to server
            if (!purchase.isAcknowledged()) {
                // Purchases that are already acknowledged are not acknowledged again, so the same
                // purchase can arrive more than once without a second acknowledgement.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        }
    }

    /**
     * Receives the result of acknowledgePurchase. Its body takes no action.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

    }

    /**
     * Sends REGISTER_PURCHASE with the order details. On success it shows a toast, zeroes the
     * client hashes and restarts through splash. Success false, an unreadable reply or a network
     * error each show the purchase error toast. Unlike the other requests, this one runs without
     * checking the network first.
     */
    private void RegisterPurchase(final Purchase purchase) {

        String tag_string_req = "register_purchase";

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: REGISTER_PURCHASE >> " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        ShowToast(getResources().getString(R.string.purchase_success), R.drawable.premium_black);

                        ResetClientHash();

                        LoadSplashActivity();
                    } else {
                        ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);
                        return;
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

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to info url
                Map<String, String> params = new HashMap<String, String>();

                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());

                params.put("tag", "REGISTER_PURCHASE");
                // The payload field repeats the account email.
                params.put("payload", dao.GetEmail());
                // Only the first product id of the purchase is sent, which matches flows launched
                // for the single SKU.
                params.put("sku", purchase.getSkus().get(0));
                params.put("package", purchase.getPackageName());
                params.put("order_id", purchase.getOrderId());
                params.put("token", purchase.getPurchaseToken());
                params.put("signature", purchase.getSignature());
                // The device name is built by getDeviceName. Version and OS release come from
                // AppVersion and the platform's Build.VERSION.RELEASE.
                params.put("device", getDeviceName());
                params.put("version", AppVersion);
                params.put("os", Build.VERSION.RELEASE);

                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Sets both stored client hash values to 0. commit writes synchronously, so the values are on
     * disk before LoadSplashActivity starts the next screen.
     */
    private void ResetClientHash() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("CLIENT_HASH", 0);
        editor.putInt("CLIENT_ADZ_HASH", 0);

        editor.commit();
    }

    /**
     * Builds a readable device label. If the model already starts with the manufacturer (a
     * case-sensitive check), only the model is capitalized, otherwise the capitalized manufacturer
     * is prefixed. For example, manufacturer "samsung" and model "SM-T500" give "Samsung SM-T500".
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
     * Uppercases the first letter of each run after the start or after whitespace, and leaves
     * every other character as it is. "lge nexus" becomes "Lge Nexus", and "9abc" becomes "9Abc",
     * because a digit does not use up the pending capital. Null or empty input is returned
     * unchanged.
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
     * Starts the splash screen and finishes this activity, so going back cannot return to an
     * instance that still has the old locale or premium state.
     */
    public void LoadSplashActivity() {
        Intent intent = new Intent(getBaseContext(), splash_activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * versionName of the installed package, set in onCreate. It stays null if the lookup fails.
     */
    String AppVersion;

    /**
     * Cache of the stored RATED value, refreshed each time GetRated runs.
     */
    private int rated;

    /**
     * Opens a cancelable feedback form sized to 90% of the screen. Send fills in a default subject
     * when the subject is empty and passes both texts to SendFeedback. The form stays open until a
     * successful send or a cancel closes it.
     */
    private void ShowContactUsDialog() {
        contactusDialog = new Dialog(this, R.style.FullHeightDialog);
        contactusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contactusDialog.setCancelable(true);
        contactusDialog.setCanceledOnTouchOutside(true);
        contactusDialog.setContentView(R.layout.dialog_feedback_layout);
        contactusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);

        contactusDialog.getWindow().setLayout(width, height);

        final EditText etxtSubject = contactusDialog.findViewById(R.id.etxtSubject);
        final EditText etxtMessage = contactusDialog.findViewById(R.id.etxtMessage);

        // Both fields clear their hint while focused and get their string resource back when focus
        // leaves.
        etxtSubject.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    etxtSubject.setHint("");
                }else{
                    etxtSubject.setHint(getResources().getString(R.string.subject));
                }
            }
        });

        etxtMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    etxtMessage.setHint("");
                }else{
                    etxtMessage.setHint(getResources().getString(R.string.message));
                }
            }
        });

        Button btnSend = contactusDialog.findViewById(R.id.btnSend);
        RelativeLayout layoutbtnSend = contactusDialog.findViewById(R.id.layoutbtnSend);

        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String sSubject = etxtSubject.getText().toString();
                if (sSubject.length() == 0) {
                    // The default subject is the fixed text followed by a space and AppVersion.
                    sSubject = "Surgical instrument Feedback " + AppVersion;
                }
                String sMessage = etxtMessage.getText().toString();
                SendFeedback(sSubject, sMessage);
            }
        });

        layoutbtnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String sSubject = etxtSubject.getText().toString();
                if (sSubject.length() == 0) {
                    sSubject = "Surgical instrument Feedback " + AppVersion;
                }
                String sMessage = etxtMessage.getText().toString();
                SendFeedback(sSubject, sMessage);
            }
        });

        Button btnCancel = contactusDialog.findViewById(R.id.btnCancel);
        RelativeLayout layoutbtnCancel = contactusDialog.findViewById(R.id.layoutbtnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (contactusDialog.isShowing()) {
                    contactusDialog.dismiss();
                }
            }
        });

        layoutbtnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (contactusDialog.isShowing()) {
                    contactusDialog.dismiss();
                }
            }
        });

        contactusDialog.show();
    }

    /**
     * Sends FEEDBACK with subject, message and version. On a success true reply it thanks the user
     * and closes the form. Success false or unreadable JSON shows the error toast. A network error
     * only hides the progress dialog, leaving the form open with its text.
     */
    private void SendFeedback(final String sSubject, final String sMessage) {
        // Tag used to cancel the request
        String tag_string_req = "send feedback";

        if (isNetworkAvailable()) {
            // The empty-message check comes after the network check, so an offline user sees the
            // no-connection dialog even with an empty message. An empty message sends nothing.
            if (sMessage.length() == 0) {
                ShowToast(getResources().getString(R.string.write_feedback), R.drawable.feedback_black);
                return;
            }

            pDialog.setMessage(getResources().getString(R.string.please_wait));
            if (!pDialog.isShowing())
                pDialog.show();

            StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response: FEEDBACK >> " + response);

                    if (pDialog.isShowing())
                        pDialog.dismiss();

                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean success = jObj.getBoolean("success");

                        if (success) {
                            ShowToast(getResources().getString(R.string.thanks_feedback), R.drawable.feedback_black);

                            if (contactusDialog.isShowing())
                                contactusDialog.dismiss();
                        } else {
                            ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
                            return;
                        }
                    } catch (JSONException e) {
                        ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, String.valueOf(error.getMessage()));

                    if (pDialog.isShowing())
                        pDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to info url
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("email", dao.GetEmail());
                    params.put("hash", dao.GetHash());

                    params.put("version", AppVersion);

                    params.put("tag", "FEEDBACK");
                    params.put("subject", sSubject);
                    params.put("message", sMessage);

                    return params;
                }

            };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        } else {
            showNoConnectionDialog(tablet_main_activity.this);
        }
    }

    /**
     * Offers to open the wireless settings through the given context. Cancel, a back press or a
     * tap outside only closes the dialog. The title is passed through Html.fromHtml so its font
     * color tag takes effect.
     */
    public void showNoConnectionDialog(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        builder.setMessage(getResources().getString(R.string.switchondata));
        builder.setTitle(Html.fromHtml("<font color='#2b79c2'>No Internet Connection</font>"));
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
        builder.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });

        builder.show();
    }

    /**
     * Opens a rating dialog that can only be closed by its own buttons. Later zeroes RATE_LOGINS,
     * so the automatic prompt in onCreate waits until the stored count again goes past the
     * threshold. Rate It passes the chosen smile to HandleRating.
     */
    private void ShowRatingDialog() {
        rateDialog = new Dialog(this, R.style.FullHeightDialog);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(false);
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.setContentView(R.layout.dialog_rate_layout);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        smileRating = rateDialog.findViewById(R.id.smile_rating);

        Button btnLater = rateDialog.findViewById(R.id.btnLater);
        RelativeLayout btnlayout_Later = rateDialog.findViewById(R.id.btnlayout_Later);

        btnLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResetRatelogins();
                rateDialog.dismiss();
            }
        });

        btnlayout_Later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResetRatelogins();
                rateDialog.dismiss();
            }
        });

        Button btnRateIt = rateDialog.findViewById(R.id.btnRateIt);
        RelativeLayout btnlayout_RateIt = rateDialog.findViewById(R.id.btnlayout_RateIt);

        btnRateIt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HandleRating();
            }
        });

        btnlayout_RateIt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HandleRating();
            }
        });

        rateDialog.show();
    }

    /**
     * Smile values 3 and 4 go to the store, while any other value opens feedback_activity with no
     * transition animation. Both branches end with RATED set, since RateAtGooglePlay sets it too,
     * so the automatic prompt stops after either choice.
     */
    private void HandleRating() {
        int rate = smileRating.getSelectedSmile();
        // the two happiest smiles go to the store, the others to the feedback screen
        if ((rate == 3) || (rate == 4)) {
            ShowToast(getResources().getString(R.string.rate_us), R.drawable.googleplay_black);
            RateAtGooglePlay();
            rateDialog.dismiss();
        } else {
            SetRated();
            rateDialog.dismiss();
            Intent intent = new Intent(this, feedback_activity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * First tries the store app's market URI. If no app handles it, ActivityNotFoundException
     * leads to the store's web page in a browser. The flags open the store as a separate document
     * task that is not kept in history. RATED is set whether or not either start succeeds.
     */
    private void RateAtGooglePlay() {
        Uri uri = Uri.parse("market://details?id=com.zenlevio.surgery.instruments");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.zenlevio.surgery.instruments")));
        }

        SetRated();
    }

    /**
     * Inflates the custom toast layout with the given icon and message and shows it briefly. The
     * toast is built on the base context, not on the activity.
     */
    private void ShowToast(String message, int drawable) {
        LayoutInflater layoutInflater = getLayoutInflater();
        View customToastroot = layoutInflater.inflate(R.layout.custom_toast_view, null);
        Toast customtoast = new Toast(getBaseContext());
        TextView txtToastText = customToastroot.findViewById(R.id.txtToastText);
        ImageView img = customToastroot.findViewById(R.id.imgToastImage);
        img.setImageResource(drawable);
        txtToastText.setText(message);
        customtoast.setView(customToastroot);
        customtoast.setDuration(Toast.LENGTH_SHORT);
        customtoast.show();
    }

    /**
     * Returns 0 when the count has never been stored.
     */
    private int GetRateLogins() {
        //Getting instance of the default shared preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Returning the stored value
        return pref.getInt("RATE_LOGINS", 0);
    }

    private void ResetRatelogins() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("RATE_LOGINS", 0);
        editor.commit();
    }

    /**
     * Returns true once RATED holds any value above 0, which SetRated writes as 1.
     */
    private boolean GetRated() {
        //Getting instance of the default shared preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Returning the stored value
        rated = pref.getInt("RATED", 0);

        return rated > 0;
    }

    /**
     * commit makes the flag durable at once, before a following intent can start another screen.
     */
    private void SetRated() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("RATED", 1);

        editor.commit();
    }

    /**
     * Builds the picker, makes this activity the click listener for every row view and for Change,
     * then highlights the current language. Each opening looks up the views again and replaces the
     * row fields, so onClick compares against the newest dialog. The dialog is shown only when the
     * activity is not finishing.
     */
    private void ShowChangeLanguageDialog() {
        dlgChangeLanguage = new Dialog(this, R.style.FullHeightDialog);
        dlgChangeLanguage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgChangeLanguage.setCancelable(true);
        dlgChangeLanguage.setCanceledOnTouchOutside(true);
        dlgChangeLanguage.setContentView(R.layout.dialog_change_language_layout);
        dlgChangeLanguage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        layoutbtnChange = dlgChangeLanguage.findViewById(R.id.layoutbtnChange);
        btnChange = dlgChangeLanguage.findViewById(R.id.btnChange);

        layoutbtnChange.setOnClickListener(this);
        btnChange.setOnClickListener(this);

        layout_zh = dlgChangeLanguage.findViewById(R.id.layout_zh);
        layout_en = dlgChangeLanguage.findViewById(R.id.layout_en);
        layout_de = dlgChangeLanguage.findViewById(R.id.layout_de);
        layout_pt = dlgChangeLanguage.findViewById(R.id.layout_pt);
        layout_ru = dlgChangeLanguage.findViewById(R.id.layout_ru);
        layout_es = dlgChangeLanguage.findViewById(R.id.layout_es);
        layout_fr = dlgChangeLanguage.findViewById(R.id.layout_fr);

        img_zh = dlgChangeLanguage.findViewById(R.id.img_zh);
        img_en = dlgChangeLanguage.findViewById(R.id.img_en);
        img_de = dlgChangeLanguage.findViewById(R.id.img_de);
        img_pt = dlgChangeLanguage.findViewById(R.id.img_pt);
        img_ru = dlgChangeLanguage.findViewById(R.id.img_ru);
        img_es = dlgChangeLanguage.findViewById(R.id.img_es);
        img_fr = dlgChangeLanguage.findViewById(R.id.img_fr);

        txt_zh = dlgChangeLanguage.findViewById(R.id.txt_zh);
        txt_en = dlgChangeLanguage.findViewById(R.id.txt_en);
        txt_de = dlgChangeLanguage.findViewById(R.id.txt_de);
        txt_pt = dlgChangeLanguage.findViewById(R.id.txt_pt);
        txt_ru = dlgChangeLanguage.findViewById(R.id.txt_ru);
        txt_es = dlgChangeLanguage.findViewById(R.id.txt_es);
        txt_fr = dlgChangeLanguage.findViewById(R.id.txt_fr);

        layout_zh.setOnClickListener(this);
        layout_en.setOnClickListener(this);
        layout_de.setOnClickListener(this);
        layout_pt.setOnClickListener(this);
        layout_ru.setOnClickListener(this);
        layout_es.setOnClickListener(this);
        layout_fr.setOnClickListener(this);

        img_zh.setOnClickListener(this);
        img_en.setOnClickListener(this);
        img_de.setOnClickListener(this);
        img_pt.setOnClickListener(this);
        img_ru.setOnClickListener(this);
        img_es.setOnClickListener(this);
        img_fr.setOnClickListener(this);

        txt_zh.setOnClickListener(this);
        txt_en.setOnClickListener(this);
        txt_de.setOnClickListener(this);
        txt_pt.setOnClickListener(this);
        txt_ru.setOnClickListener(this);
        txt_es.setOnClickListener(this);
        img_fr.setOnClickListener(this);

        String appLanguage = AppConfig.LANGUAGE_CODE;

        // This also resets temp_langcode to the current code, so pressing Change without picking a
        // row keeps the current language.
        SetLanguage(appLanguage);

        if (!isFinishing())
            dlgChangeLanguage.show();
    }

    /**
     * Records the code as pending, resets all seven rows to the accent background and white text,
     * then gives the matching row the white rounded background. An unknown code leaves every row
     * plain but is still recorded. The row fields must be set, which holds only after
     * ShowChangeLanguageDialog.
     */
    private void SetLanguage(final String language_code) {
        temp_langcode = language_code;
        layout_ru.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_en.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_de.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_pt.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_zh.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_es.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_fr.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

        txt_ru.setTextColor(Color.WHITE);
        txt_en.setTextColor(Color.WHITE);
        txt_de.setTextColor(Color.WHITE);
        txt_pt.setTextColor(Color.WHITE);
        txt_zh.setTextColor(Color.WHITE);
        txt_es.setTextColor(Color.WHITE);
        txt_fr.setTextColor(Color.WHITE);

        // Matching uses String.equals, so the codes must be lowercase exactly as written here.
        switch (language_code) {
            case "ru":
                layout_ru.setBackgroundResource(R.drawable.rounded_button_white);
                // Opaque green (71, 230, 67) marks the selected language. White above marks
                // the others.
                txt_ru.setTextColor(Color.argb(0xFF, 0x47, 0xE6, 0x43));
                break;
            case "en":
                layout_en.setBackgroundResource(R.drawable.rounded_button_white);
                txt_en.setTextColor(Color.argb(0xFF, 0x47, 0xE6, 0x43));
                break;
            case "de":
                layout_de.setBackgroundResource(R.drawable.rounded_button_white);
                txt_de.setTextColor(Color.argb(0xFF, 0x47, 0xE6, 0x43));
                break;
            case "pt":
                layout_pt.setBackgroundResource(R.drawable.rounded_button_white);
                txt_pt.setTextColor(Color.argb(0xFF, 0x47, 0xE6, 0x43));
                break;
            case "zh":
                layout_zh.setBackgroundResource(R.drawable.rounded_button_white);
                txt_zh.setTextColor(Color.argb(0xFF, 0x47, 0xE6, 0x43));
                break;
            case "es":
                layout_es.setBackgroundResource(R.drawable.rounded_button_white);
                txt_es.setTextColor(Color.argb(0xFF, 0x47, 0xE6, 0x43));
                break;
            case "fr":
                layout_fr.setBackgroundResource(R.drawable.rounded_button_white);
                txt_fr.setTextColor(Color.argb(0xFF, 0x47, 0xE6, 0x43));
                break;
        }
    }

    /**
     * Saved under LANG_CODE with commit, so it is written before the restart that follows in
     * onClick.
     */
    private void SetDefaultLanguage(String code) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LANG_CODE", code);
        editor.commit();
    }

    /**
     * Defaults to false when PREMIUM has never been stored.
     */
    private Boolean GetPremium() {
        //Getting instance of the default shared preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Returning the stored value
        return pref.getBoolean("PREMIUM", false);
    }

    /**
     * Defaults to false when PURCHASED has never been stored.
     */
    private Boolean GetPurchased() {
        //Getting instance of the default shared preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Returning the stored value
        return pref.getBoolean("PURCHASED", false);
    }

    /**
     * Reports an ad event and ignores both the response and any error. Type "I" sends
     * ADVERTISEMENT_IMPRESSION, and any other type sends ADVERTISEMENT_CLICK. It sends without a
     * network check.
     */
    private void LogAdvertisement(final String type, final int ad_unit, final String imageURL, final String navURL) {
        // Tag used to cancel the request
        String tag_string_req = "advertisement";

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to info url
                Map<String, String> params = new HashMap<String, String>();

                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());

                if (type.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                } else {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }

                params.put("ad_unit", String.valueOf(ad_unit));

                // A null or empty URL is sent as "NA". For example, a call with imageURL "" sends
                // imageURL=NA, and both URL fields are handled the same way.
                if (imageURL != null && imageURL.length() > 0) {
                    params.put("imageURL", imageURL);
                } else {
                    params.put("imageURL", "NA");
                }

                if (navURL != null && navURL.length() > 0) {
                    params.put("navURL", navURL);
                } else {
                    params.put("navURL", "NA");
                }

                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Shows the premium options dialog. The price comes from the loaded product details only when
     * the client is ready and a match exists, otherwise it stays empty. The promo section is shown
     * and the watch-ad section hidden, and the video and referral sections follow the AppConfig
     * flags.
     */
    private void ShowIAPDialog() {
        String sprice = "";
        if (billingClient.isReady()) {

            String sku = AppConfig.PURCHASE_IAP;

            for (SkuDetails skuDetails : mSkuDetailsList) {
                if (sku.equals(skuDetails.getSku())) {
                    sprice = skuDetails.getPrice();
                    break;
                }
            }
        }


        iapDialog = new Dialog(this, R.style.FullHeightDialog);
        iapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        iapDialog.setCancelable(true);
        iapDialog.setCanceledOnTouchOutside(true);
        iapDialog.setContentView(R.layout.dialog_iap_layout);
        iapDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView txtReferralCount = iapDialog.findViewById(R.id.txtreferralcount);
        final TextView txtPremiumTitle = iapDialog.findViewById(R.id.txtPremiumTitle);

        RelativeLayout layoutbtnPromo = iapDialog.findViewById(R.id.layoutbtnPromo);
        RelativeLayout layoutbtnWatchAd = iapDialog.findViewById(R.id.layoutbtnWatchAd);
        RelativeLayout layoutbtnPremium = iapDialog.findViewById(R.id.layoutbtnPremium);
        RelativeLayout layoutbtnInvite = iapDialog.findViewById(R.id.layoutbtnInvite);
        RelativeLayout layoutbtnCreate = iapDialog.findViewById(R.id.layoutbtnCreate);

        final LinearLayout layoutPromo = iapDialog.findViewById(R.id.layoutPromo);
        final LinearLayout layoutWatchAd = iapDialog.findViewById(R.id.layoutWatchAd);
        final LinearLayout layoutBuyPremium = iapDialog.findViewById(R.id.layoutBuyPremium);
        final LinearLayout layoutInvite = iapDialog.findViewById(R.id.layoutInvite);
        final LinearLayout layoutVideo = iapDialog.findViewById(R.id.layoutVideo);

        Button btnPromo = iapDialog.findViewById(R.id.btnPromo);
        Button btnWatchAd = iapDialog.findViewById(R.id.btnWatchAd);
        Button btnPremium = iapDialog.findViewById(R.id.btnPremium);
        Button btnInvite = iapDialog.findViewById(R.id.btnInvite);
        Button btnCreate = iapDialog.findViewById(R.id.btnCreate);


        layoutPromo.setVisibility(View.VISIBLE);
        layoutWatchAd.setVisibility(View.GONE);

        if (AppConfig.VIDEO_PROGRAM) {
            layoutVideo.setVisibility(View.VISIBLE);
        } else {
            layoutVideo.setVisibility(View.GONE);
        }

        if (AppConfig.REFERRAL_PROGRAM) {
            layoutInvite.setVisibility(View.VISIBLE);
            // The referral text is formatted with AppConfig.REFERRER_COUNT as its argument.
            txtReferralCount.setText(getResources().getString(R.string.refer_count, AppConfig.REFERRER_COUNT));
        } else {
            layoutInvite.setVisibility(View.GONE);
        }

        // A found price such as a localized string from the store goes into the priced title. An
        // empty price falls back to the plain title.
        if(sprice.length() > 0){
            txtPremiumTitle.setText(getResources().getString(R.string.buy_premium_price, sprice));
        }else{
            txtPremiumTitle.setText(getResources().getString(R.string.buy_premium));
        }

        btnPromo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPromoDialog();
            }
        });

        btnWatchAd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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

        // Both the button and its layout open a fixed web address in whatever app handles
        // ACTION_VIEW.
        btnCreate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.gle/EXAMPLEFORMID"));
                startActivity(i);
            }
        });

        layoutbtnPromo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPromoDialog();
            }
        });

        layoutbtnWatchAd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        layoutbtnPremium.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuyPremium();
            }
        });

        layoutbtnInvite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareLink();
            }
        });

        layoutbtnCreate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.gle/EXAMPLEFORMID"));
                startActivity(i);
            }
        });

        if (!isFinishing())
            iapDialog.show();
    }

    /**
     * Opens a promo code dialog that only its buttons can close. The field is prefilled with the
     * saved PROMO_CODE, which is an empty string when none is saved. Validate posts the field's
     * text exactly as entered, and Cancel only closes the dialog.
     */
    private void showPromoDialog() {
        promoDialog = new Dialog(this, R.style.FullHeightDialog);
        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promoDialog.setCancelable(false);
        promoDialog.setCanceledOnTouchOutside(false);
        promoDialog.setContentView(R.layout.dialog_promocode_layout);
        promoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);

        promoDialog.getWindow().setLayout(width, height);

        final EditText etxtPromo = promoDialog.findViewById(R.id.etxtPromo);
        etxtPromo.requestFocus();

        etxtPromo.setText(GetPromoCode());

        RelativeLayout layoutbtnCancel = promoDialog.findViewById(R.id.layoutbtnCancel);
        Button btnCancel = promoDialog.findViewById(R.id.btnCancel);
        RelativeLayout layoutbtnValidate = promoDialog.findViewById(R.id.layoutbtnValidate);
        Button btnValidate = promoDialog.findViewById(R.id.btnValidate);

        btnValidate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ValidatePromoCode(etxtPromo.getText().toString());
            }
        });

        layoutbtnValidate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ValidatePromoCode(etxtPromo.getText().toString());
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                promoDialog.dismiss();
            }
        });

        layoutbtnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                promoDialog.dismiss();
            }
        });

        if (!isFinishing())
            promoDialog.show();
    }

    /**
     * Calls show only when the dialog is hidden, so repeated calls are harmless.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Calls dismiss only when the dialog is showing.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Sends VALIDATE_PROMOCODE without a network check. VALID saves the code, closes the dialog
     * and restarts through splash. INVALID and EXPIRED show a toast and clear the saved code. Any
     * other status, success false, bad JSON or a network error only hides the progress dialog and
     * leaves the promo dialog open.
     */
    private void ValidatePromoCode(final String promocode) {
        // Tag used to cancel the request
        String tag_string_req = "validatepromocode";

        pDialog.setMessage(getResources().getString(R.string.please_wait));
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: VALIDATE_PROMOCODE >> " + response);

                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        String status = jObj.getString("status");

                        switch (status) {
                            case "VALID":
                                ShowToast(getResources().getString(R.string.promo_desc2, promocode), R.drawable.img_promo);
                                SetPromoCode(promocode);
                                promoDialog.dismiss();
                                // The same restart as LoadSplashActivity: the splash screen starts
                                // and this activity finishes.
                                Intent intent = new Intent(getBaseContext(), splash_activity.class);
                                startActivity(intent);
                                finish();
                                break;
                            case "INVALID":
                                ShowToast(getResources().getString(R.string.promo_invalid), R.drawable.img_promo);
                                // Clearing the saved code stops a rejected code from being
                                // prefilled the next time the dialog opens.
                                SetPromoCode("");
                                break;
                            case "EXPIRED":
                                ShowToast(getResources().getString(R.string.promo_expired), R.drawable.img_promo);
                                SetPromoCode("");
                                break;
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to info url
                Map<String, String> params = new HashMap<String, String>();

                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());

                params.put("tag", "VALIDATE_PROMOCODE");
                params.put("promocode", promocode);

                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Saved with commit so the code is on disk before the restart that follows a VALID answer.
     */
    private void SetPromoCode(String promo_code) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("PROMO_CODE", promo_code);

        editor.commit();
    }

    private String GetPromoCode() {
        //Getting instance of the default shared preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Returning the stored value
        return pref.getString("PROMO_CODE", "");
    }

    /**
     * Shares the app name as subject and "Check it out. " followed by AppConfig.SHARE_LINK as
     * text, through the system chooser.
     */
    private void ShareLink() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareSub = "Check it out. " + AppConfig.SHARE_LINK;

        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSub);

        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.sharingoptions)));
    }


    /**
     * Fragments reach the premium dialog through this callback.
     */
    @Override
    public void onShowIAPDialog() {
        ShowIAPDialog();
    }

    @Override
    public void onSharing() {
        ShareLink();
    }

    /**
     * Only stores the clause. It affects later explorer clicks and instrument loads, not the list
     * already on screen.
     */
    @Override
    public void onWhereCaluseChanged(String where) {
        search = where;
    }

    /**
     * Forwards each ad event to LogAdvertisement unchanged.
     */
    @Override
    public void onAdLoading(String type, int ad_unit, String imageURL, String navURL) {
        LogAdvertisement(type, ad_unit, imageURL, navURL);
    }

    /**
     * Opens the item screen with the item's key and the current search clause, without a
     * transition animation.
     */
    @Override
    public void onClickExplorer(BaseItem baseItem) {
        Intent intent = new Intent(getBaseContext(), baseitem_activity.class);
        intent.putExtra("KEY", baseItem.GetKey());
        intent.putExtra("WHERE", search);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Only shows a short toast; no screen opens.
     */
    @Override
    public void onInstrumentClick(Instrument instrument, int pos) {
        Toast.makeText(this, "Triggered", Toast.LENGTH_SHORT).show();
    }

    /**
     * With exactly one entry on the support back stack, a back press does nothing, so the first
     * fragment stays and the activity does not close. With any other count, the framework
     * FragmentManager decides: more than one entry there pops it, otherwise the default back
     * handling runs.
     */
    @Override
    public void onBackPressed() {

        // the first fragment on the back stack is never popped
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            return;
        }

        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Required by OnFragmentInteractionListener; nothing happens here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Pauses the ad view before the activity pauses, when one exists.
     */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Resumes the ad view when one exists, then calls super.
     */
    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    /**
     * Unchecks the tapped item and runs its action. After the switch it marks the first menu item
     * checked and closes the drawer. Returning true tells the navigation view the selection was
     * handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        item.setChecked(false);
        switch (item.getItemId()) {
            case R.id.nav_explore_apps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
                break;
            case R.id.nav_buy_premium:
                onShowIAPDialog();
                break;
            case R.id.nav_favourites:
                // Opens bookmarks only when the store reports bookmarked entries, otherwise a
                // toast says there are none.
                if (dao.isBookmarkedCases()) {
                    Intent intent = new Intent(this, bookmark_activity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    ShowToast(getResources().getString(R.string.no_favorites), R.drawable.fav_black);
                }
                break;
            case R.id.nav_share_app:
                navigationView.getMenu().getItem(0).setChecked(true);
                onSharing();
                break;
            case R.id.nav_rate_app:
                ShowRatingDialog();
                break;
            case R.id.nav_home:
                // The new instance replaces the stored one, so the search field filters the
                // fragment that is now on screen. Each press adds another back stack entry.
                category_fragment = tablet_categories_fragment.newInstance();
                LoadFragment(category_fragment);
                break;
            case R.id.nav_contact_us:
                navigationView.getMenu().getItem(0).setChecked(true);
                ShowContactUsDialog();
                break;
        }

        navigationView.getMenu().getItem(0).setChecked(true);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens an instrument fragment for the clicked item. "C" and "F" pass the category key, and
     * "S" passes the specification key. Each also passes the position and the current search
     * clause. Any other type does nothing, and each load adds a back stack entry through
     * LoadFragment.
     */
    @Override
    public void onInstrumentChanged(String type, Instrument instrument, int pos) {
        if (type.equals("C")) {
            Log.d(TAG, "Coming from category"+instrument.GetCatkey());
            LoadFragment(tablet_instrument_fragment.newInstance("C", pos, instrument.GetCatkey(), search));
        } else if (type.equals("S")) {
            Log.d(TAG, "Coming from specification"+instrument.GetSpecKey());
            LoadFragment(tablet_instrument_fragment.newInstance("S", pos, instrument.GetSpecKey(), search));
        } else if (type.equals("F")) {
            Log.d(TAG, "Coming from favourites"+instrument.GetSpecKey());
            LoadFragment(tablet_instrument_fragment.newInstance("F", pos, instrument.GetCatkey(), search));
        }

    }



}
