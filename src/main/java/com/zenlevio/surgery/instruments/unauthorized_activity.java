/*
 * Explains why access was refused, picked by the int extra REASON_DB. The codes are 1 for a
 * suspended account, 2 for an unauthorized application and 3 for an unauthenticated user, and only
 * code 3 shows the Register button. Contact opens an email chooser with the shown cause as
 * subject; Register clears the stored registration and reopens login with SIGNOUT set; the back
 * arrow just finishes. Each button and its wrapping layout share one click handler, so a tap on
 * either area acts alike.
 */
package com.zenlevio.surgery.instruments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.LocaleHelper;
import com.zenlevio.surgery.instruments.database.RegistrationUtilDAO;

public class unauthorized_activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = unauthorized_activity.class.getSimpleName();

    ImageView imgback,imgicon;
    TextView txtTitle,txtCause,txtDescription;
    Button btnContact,btnRegister;
    RelativeLayout layoutbtnContact,layoutbtnRegister;

    /**
     * Stays 1 only when the intent has no extras; getInt returns 0 when the bundle lacks the key,
     * and 0 or any value outside 1 to 3 matches no case, leaving the layout's own text and
     * Register hidden.
     */
    int reason_db=1;

    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unauthorized_layout);
        getSupportActionBar().hide();

        // Set page title and icon
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.app_name));

        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.toolbar_unauthorized);

        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        txtCause = (TextView) findViewById(R.id.txtCause);
        txtDescription = (TextView) findViewById(R.id.txtDescription);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            reason_db = extras.getInt("REASON_DB");
        }

        layoutbtnContact = (RelativeLayout) findViewById(R.id.layoutbtnContact);
        btnContact = (Button) findViewById(R.id.btnContact);
        layoutbtnContact.setOnClickListener(this);
        btnContact.setOnClickListener(this);

        layoutbtnRegister = (RelativeLayout) findViewById(R.id.layoutbtnRegister);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        layoutbtnRegister.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        // Hidden first so that only case 3 below reveals it.
        layoutbtnRegister.setVisibility(View.GONE);

        switch(reason_db){
            case 1:
                txtCause.setText(getResources().getString(R.string.account_suspended));
                txtDescription.setText(getResources().getString(R.string.invalid_user));
                break;
            case 2:
                txtCause.setText(getResources().getString(R.string.unauthorized_application));
                txtDescription.setText(getResources().getString(R.string.non_googleplay_user));
                break;
            case 3:
                txtCause.setText(getResources().getString(R.string.unauthorized_access));
                txtDescription.setText(getResources().getString(R.string.unauthenticated_user));
                 layoutbtnRegister.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Matching compares view references against the fields set in onCreate.
        if(v==imgback)
            finish();
        else if(v==layoutbtnContact || v==btnContact){
            // The support address goes in EXTRA_EMAIL, the cause text becomes the subject, and the
            // body and chooser title are empty.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("plain/text");
            sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, txtCause.getText());
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(sendIntent, ""));
            // Finishing right after starting the chooser means returning from the mail app does
            // not come back to this screen.
            finish();
        }
        else if(v==layoutbtnRegister || v==btnRegister){
            RegistrationUtilDAO registrationDAO = new RegistrationUtilDAO(this);
            // Clear registration table
            registrationDAO.ClearRegistration();
            Intent loginIntent = new Intent(this, login_activity.class);
            loginIntent.putExtra("SIGNOUT", true);
            startActivity(loginIntent);
            finish();
        }

    }

}
