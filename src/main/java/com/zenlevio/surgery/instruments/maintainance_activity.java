/*
 * Shows a fixed screen with the app name as title and a maintenance icon. The back icon, the exit
 * button and the exit button's wrapping layout all do the same thing: they finish the activity. No
 * other action or state is held.
 */
package com.zenlevio.surgery.instruments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.LocaleHelper;

public class maintainance_activity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = maintainance_activity.class.getSimpleName();

    TextView txtTitle;
    ImageView imgback, imgicon;
    RelativeLayout layoutbtnExit;
    Button btnExit;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the language stored in AppConfig.LANGUAGE_CODE before any resources are read, so
        // the title loads in that language.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintainance_layout);
        getSupportActionBar().hide();
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.app_name));
        imgicon=(ImageView)findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.toolbar_maintainance);
        imgback=(ImageView)findViewById(R.id.imgback);
        imgback.setOnClickListener(this);
        layoutbtnExit=(RelativeLayout)findViewById(R.id.layoutbtnExit);
        btnExit=(Button)findViewById(R.id.btnExit);
        layoutbtnExit.setOnClickListener(this);
        btnExit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Both branches only call finish(); back and exit behave the same.
        if(v == imgback){
            finish();
        }else if(v == layoutbtnExit || v==btnExit) {
            finish();
        }
    }

}
