/*
 * Shows a full-screen image whose URL comes from the launching intent, and lets the user open a
 * link or close the screen. onCreate reads both URLs from the extras, binds the views, starts the
 * image load and makes this activity the click listener for all three views. onClick then checks
 * which view was tapped: the image opens the link in another app and closes the screen, while the
 * background layout or the close text just closes it.
 */
package com.zenlevio.surgery.instruments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class notification_activity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = notification_activity.class.getSimpleName();

    /**
     * Both values come from the intent extras and are null when their key is absent.
     */
    String notiNavigateURL, notiImageURL;
    ImageView imgmain;
    LinearLayout linearLayout;
    TextView txtClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        getSupportActionBar().hide();
        Bundle bundle = getIntent().getExtras();
        // Without extras the views are never looked up and no listeners are set, so the layout
        // shows but taps do nothing.
        if (bundle != null) {
            notiNavigateURL = bundle.getString("NOTI_URL");
            notiImageURL = bundle.getString("NOTI_IMAGEURL");
            imgmain = findViewById(R.id.imageview_main);
            linearLayout = findViewById(R.id.linearLayout);
            txtClose = findViewById(R.id.txtClose);
            LoadImage(notiImageURL);
            imgmain.setOnClickListener(this);
            linearLayout.setOnClickListener(this);
            txtClose.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgmain) {
            // A null or empty URL makes the image tap do nothing, and the screen stays open.
            if (notiNavigateURL != null) {
                if (notiNavigateURL.length() > 0) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(notiNavigateURL));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "No app opens " + notiNavigateURL);
                    }
                    // Runs whether or not an app took the URL, so the screen closes even when
                    // nothing opened.
                    finish();
                }
            }
        }
        if (v == linearLayout) {
            finish();
        }
        if (v == txtClose) {
            finish();
        }
    }

    private void LoadImage(String strImageURL) {
        try {
            // URLs of five characters or fewer are skipped and the view keeps its layout content;
            // a null URL throws here and is caught below.
            if (strImageURL.length() > 5) {
                Glide.with(getApplicationContext())
                        .load(strImageURL)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.noti_loading)
                        .into(imgmain);
            }
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }
}
