package com.zenlevio.surgery.instruments.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlevio.surgery.instruments.BaseActivity;
import com.zenlevio.surgery.instruments.OnListItemListner;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.adapters.AdapterInstrument;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.LocaleHelper;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.objects.BaseItem;
import com.zenlevio.surgery.instruments.objects.Instrument;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The bookmarked instruments. A tap opens one under the same rule as baseitem_activity: free,
 * offered and promoted items open; a locked one stays locked.
 */
public class bookmark_activity extends BaseActivity implements OnListItemListner {

    ArrayList<Instrument> lst = new ArrayList<Instrument>();
    private AppUtilDAO dao;
    RecyclerView instrumentRv;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.setLocale(base, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_layout);
        Objects.requireNonNull(getSupportActionBar()).hide();

        dao = new AppUtilDAO(this);
        instrumentRv = findViewById(R.id.instrumentRv);
        instrumentRv.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Reloaded on every return, so a bookmark removed on the detail screen leaves the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lst = new ArrayList<Instrument>(dao.GetBookMarkInstruments());
        // "F" picks the speciality for each row, as the tablet's favourites do.
        instrumentRv.setAdapter(new AdapterInstrument(this, lst, "F"));
    }

    @Override
    public void onInstrumentClick(Instrument item, int position) {
        if (item.GetFree() || item.GetOffered() || item.GetPromotion()) {
            Intent intent = new Intent(this, instrument_activity.class);
            intent.putExtra("ID", item.GetId());
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            // Unlocking happens in the instrument's list; here the item only says it needs premium.
            ShowToast(getResources().getString(R.string.buy_premium), R.drawable.premium_black);
        }
    }

    @Override
    public void onClickExplorer(BaseItem item) {
    }

    private void ShowToast(String message, int resourceIcon) {
        View layout = LayoutInflater.from(this).inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getBaseContext());
        TextView txt = layout.findViewById(R.id.txtToastText);
        ImageView img = layout.findViewById(R.id.imgToastImage);
        img.setImageResource(resourceIcon);
        txt.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
