/*
 * Shows a full-screen ad image and then moves on to the main screen, choosing the tablet or phone
 * variant by isTablet. onCreate picks the bitmap and target link from the extras, logs an
 * impression to the server and starts a timer thread. The timer, a tap on the close area and a
 * return from the opened link each lead to the main screen, through LoadMainActivity or the same
 * intent. The volatile flags adClosed and adClicked are shared between the UI thread and the
 * timer, so a closed or clicked ad stops the timer from switching screens itself.
 */
package com.zenlevio.surgery.instruments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.AppController;
import com.zenlevio.surgery.instruments.app.LocaleHelper;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.tablet.tablet_main_activity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class advertiesment_activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = advertiesment_activity.class.getSimpleName();

    ImageView imgmain;
    LinearLayout linearLayout;
    TextView txtClose;
    /**
     * Stays empty until an ad bitmap is shown, so a tap on the image before then does nothing.
     */
    String navurl = "";
    String IMAGE_URL, NAVI_URL, email, hash;
    /**
     * Written on the UI thread and read by the timer thread, hence volatile.
     */
    volatile boolean adClosed = false;
    volatile boolean adClicked = false;
    AppUtilDAO appDAO;

    //Set defaultlocale
    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the context in the locale of AppConfig.LANGUAGE_CODE so resources load in that
        // language.
        super.attachBaseContext(LocaleHelper.setLocale(context, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.advertiesment_layout);
        getSupportActionBar().hide();
        imgmain = (ImageView) findViewById(R.id.imageview_main);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        txtClose = (TextView) findViewById(R.id.txtClose);

        appDAO = new AppUtilDAO(advertiesment_activity.this);

        imgmain.setOnClickListener(this);
        linearLayout.setOnClickListener(this);
        txtClose.setOnClickListener(this);

        // Opens the main screen after the timeout unless the ad was closed or clicked
        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(GetTimeout());
                    if (!adClosed && !adClicked) {
                        Intent mainAct = new Intent(getBaseContext(), isTablet ? tablet_main_activity.class : main_activity.class);
                        startActivity(mainAct);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // With no extras, nothing is shown and the timer never starts; the screen stays until the
        // close area or text is tapped.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            IMAGE_URL = bundle.getString("IMAGE_URL");
            NAVI_URL = bundle.getString("NAVI_URL");
            email = bundle.getString("EMAIL");
            hash = bundle.getString("HASH");

            // On a match, the ad bitmap and link already held in AppConfig are used; otherwise the
            // bitmap comes from the local database for the current language, and the link comes
            // from the NAVI_URL extra.
            if(IMAGE_URL.equals(AppConfig.MAIN_AD_IMAGE_URL)) {
                Bitmap bpImagemain = AppConfig.MAIN_AD_IMAGE;
                // A missing bitmap skips the ad entirely: no impression is logged and the main
                // screen opens at once.
                if (getBytes(bpImagemain) != null) {
                    imgmain.setImageBitmap(bpImagemain);
                    navurl = AppConfig.MAIN_AD_NAV_URL;
                    LogAdvertisement("I", IMAGE_URL, navurl);
                    timer.start();
                } else {
                    startActivity(new Intent(getBaseContext(), isTablet ? tablet_main_activity.class : main_activity.class));
                    finish();
                }
            } else {
                Bitmap bpImagemain = appDAO.GetBitmap(AppConfig.LANGUAGE_CODE, 1);
                if (getBytes(bpImagemain) != null) {
                    imgmain.setImageBitmap(bpImagemain);
                    navurl = NAVI_URL;
                    LogAdvertisement("I", IMAGE_URL, navurl);
                    timer.start();
                } else {
                    startActivity(new Intent(getBaseContext(), isTablet ? tablet_main_activity.class : main_activity.class));
                    finish();
                }
            }
        }
    }

    /**
     * Serves here only as a null test. It returns null only for a null bitmap, and otherwise the
     * PNG-encoded bytes; the quality argument 0 has no effect for lossless PNG.
     */
    public static byte[] getBytes(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if (bitmap != null) {

            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);

            return stream.toByteArray();

        } else {
            return null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the opened link after a click goes straight to the main screen instead
        // of back to the ad.
        if (adClicked) {
            LoadMainActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Delay is read from the TIMEOUT preference in milliseconds, and is 5000, that is five
     * seconds, when unset.
     */
    private int GetTimeout() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int defValue = 5000;
        return prefs.getInt("TIMEOUT", defValue);
    }

    @Override
    public void onClick(View v) {
        if (v == imgmain) {

            // A link of "NA", or an empty one, makes the image inert: nothing is logged or opened.
            if(!navurl.equals("NA")) {
                if(navurl.length() > 0) {
                    // Set before the link opens so the timer, if it wakes meanwhile, does not also
                    // switch screens.
                    adClicked = true;
                    LogAdvertisement("C", IMAGE_URL, navurl);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navurl));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        // Nothing opened the link, so no return calls onResume: the timer goes on.
                        adClicked = false;
                    }
                }
            }

        } else if (v == linearLayout || v == txtClose) {
            // Set first so that the still-running timer finds it and does not start a second main
            // screen.
            adClosed = true;
            LoadMainActivity();
        }
    }

    private void LoadMainActivity() {
        startActivity(new Intent(getBaseContext(), isTablet ? tablet_main_activity.class : main_activity.class));
        finish();
    }


    /**
     * Fire-and-forget POST to the info endpoint: both the response and any error are ignored.
     */
    private void LogAdvertisement(final String type, final String imageURL, final String navURL){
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("hash", hash);
                // Type "I" is an impression; any other type, such as "C", is logged as a click.
                if(type.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                } else {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }
                // The ad unit is always sent as "1", whatever ad was shown.
                params.put("ad_unit",  "1");
                // Null or empty URLs are sent as "NA", so both keys are always present.
                if(imageURL != null && imageURL.length() > 0) {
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

        // Each try times out after 8000 ms, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }
}
