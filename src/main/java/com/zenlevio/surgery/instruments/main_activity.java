/*
 * Shows categories_fragment in mainFrame and acts as its listener. The fragment reports search
 * text through onWhereCaluseChanged, which is kept in search. onClickExplorer, the
 * OnListItemListner callback that AdapterBaseItem rows call on their activity, opens
 * baseitem_activity with the item's key and that text. The three buttons open bookmarks (only when
 * any exist), open the feedback screen or share a link. The instrument, ad and purchase dialog
 * callbacks are empty, so those events do nothing here.
 */
package com.zenlevio.surgery.instruments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.LocaleHelper;
import com.zenlevio.surgery.instruments.content.baseitem_activity;
import com.zenlevio.surgery.instruments.content.bookmark_activity;
import com.zenlevio.surgery.instruments.content.categories_fragment;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.objects.BaseItem;
import com.zenlevio.surgery.instruments.objects.Instrument;

import java.util.Objects;

/**
 * Phone home screen: the speciality and category tabs of categories_fragment, plus the ways into
 * bookmarks, feedback and sharing. A tapped row opens its instrument list with the current search.
 */
public class main_activity extends BaseActivity implements OnFragmentInteractionListener, OnListItemListner {

    /**
     * Created in onCreate. Only the favourites button uses it, to check whether any bookmark
     * exists.
     */
    private AppUtilDAO dao;

    /**
     * Last search text reported by categories_fragment; passed on as WHERE to baseitem_activity.
     */
    String search = "";

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context as bookmark_activity does, so resources resolve in
        // AppConfig.LANGUAGE_CODE before the layout is inflated.
        super.attachBaseContext(LocaleHelper.setLocale(base, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // requireNonNull makes a theme without an action bar fail here at once, not later.
        Objects.requireNonNull(getSupportActionBar()).hide();

        dao = new AppUtilDAO(this);

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // replace, not add, so mainFrame holds just this one fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainFrame, categories_fragment.newInstance())
                    .commit();
        }

        Button btnFavourites = findViewById(R.id.btnFavourites);
        btnFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bookmarks, a toast is shown instead of opening an empty list.
                if (dao.isBookmarkedCases()) {
                    startActivity(new Intent(main_activity.this, bookmark_activity.class));
                    // A zero enter and exit animation, as the other screen openings here use.
                    overridePendingTransition(0, 0);
                } else {
                    ShowToast(getResources().getString(R.string.no_favorites), R.drawable.fav_black);
                }
            }
        });

        Button btnFeedback = findViewById(R.id.btnFeedback);
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(main_activity.this, feedback_activity.class));
                overridePendingTransition(0, 0);
            }
        });

        Button btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onSharing, the callback that the listener interface also declares,
                // so both ways to share end in ShareLink.
                onSharing();
            }
        });
    }

    private void ShareLink() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The body is a fixed English phrase plus AppConfig.SHARE_LINK. Only the subject and the
        // chooser title come from resources.
        String shareSub = "Check it out. " + AppConfig.SHARE_LINK;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
        // createChooser asks the user to pick an app each time, with sharingoptions as the title.
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.sharingoptions)));
    }

    private void ShowToast(String message, int drawable) {
        // Inflated with no parent, since a toast view has no container. Text and icon are set
        // before show.
        View layout = LayoutInflater.from(this).inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getBaseContext());
        TextView txt = layout.findViewById(R.id.txtToastText);
        ImageView img = layout.findViewById(R.id.imgToastImage);
        img.setImageResource(drawable);
        txt.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Passes the item key and the current search, so the list starts with the same filter.
     */
    @Override
    public void onClickExplorer(BaseItem baseItem) {
        Intent intent = new Intent(getBaseContext(), baseitem_activity.class);
        intent.putExtra("KEY", baseItem.GetKey());
        // search stays "" until the fragment reports text, so the list opens unfiltered until a
        // search is typed.
        intent.putExtra("WHERE", search);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onWhereCaluseChanged(String where) {
        // Only stored: nothing reloads here. The next row tap reads it.
        search = where;
    }

    @Override
    public void onSharing() {
        ShareLink();
    }

    /**
     * Empty: this screen lists no instruments itself.
     */
    @Override
    public void onInstrumentClick(Instrument item, int position) {
    }

    /**
     * The remaining interface callbacks are empty, so these events have no effect on this screen.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onInstrumentChanged(String itemType, Instrument instrument, int position) {
    }

    @Override
    public void onAdLoading(String type, int adUnit, String imageURL, String navURL) {
    }

    @Override
    public void onShowIAPDialog() {
    }
}
