/*
 * Signs the user in with a Google account and lets them choose the interface language. onCreate
 * decides whether to force a sign-out (a SIGNOUT extra, or no local registration), builds the
 * Google client and wires the sign-in and language views. onStart applies that sign-out and then
 * looks up the last signed-in account. A tap on sign-in launches Google's flow with request code
 * 101, and onActivityResult reads the result. Both paths end in onLoggedIn, which opens
 * secured_activity for the registered email, rejects a different account, or passes the account on
 * to registration_activity.
 */
package com.zenlevio.surgery.instruments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.LocaleHelper;
import com.zenlevio.surgery.instruments.database.RegistrationUtilDAO;

import java.util.Objects;

public class login_activity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = login_activity.class.getSimpleName();
    RegistrationUtilDAO regDAO;
    LinearLayout l_SignIn ,layout_zh,layout_en,layout_de,layout_pt,layout_es,layout_ru,layout_fr;
    ImageView img_zh,img_en,img_de,img_pt,img_es,img_fr,img_ru;
    TextView txt_zh,txt_en,txt_de,txt_pt,txt_es,txt_ru,txt_fr;


    Button btnSignIn;

    RelativeLayout layoutbtnSignIn;

    private GoogleSignInClient googleSignInClient;
    private SignInButton googleSignInButton;
    /**
     * Boxed flag set in onCreate and read in onStart. That order matters, because unboxing it
     * before onCreate assigns it would throw.
     */
    Boolean signout ;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Loads resources in the static AppConfig.LANGUAGE_CODE. A language picked here takes
        // effect in activities created afterwards, not in views that are already inflated.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // requireNonNull makes a theme without an action bar fail here with a
        // NullPointerException.
        Objects.requireNonNull(getSupportActionBar()).hide();
        Bundle extras = getIntent().getExtras();
        signout=false;
        if(extras != null) {
            // getBoolean returns false when the extra is absent, so only an explicit true requests
            // the sign-out.
            boolean signOutRequested = extras.getBoolean("SIGNOUT");
            if(signOutRequested){
                signout =true;
            }
        }
        regDAO=new RegistrationUtilDAO(this);
        // A device with no stored registration also forces onStart to call signOut before it
        // checks for a cached Google account.
        if(!regDAO.isRegistered()){
                signout=true;
        }
        l_SignIn= (LinearLayout) findViewById(R.id.l_SignIn);
        layoutbtnSignIn= (RelativeLayout) findViewById(R.id.layoutbtnSignIn);
        btnSignIn= (Button) findViewById(R.id.btnSignIn);
        googleSignInButton=(SignInButton) findViewById(R.id.sign_in_button);
        googleSignInButton.setSize(SignInButton.SIZE_WIDE);
        // requestEmail is what makes the account's email available for the comparison with the
        // stored email in onLoggedIn.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient= GoogleSignIn.getClient(this, gso);
        layoutbtnSignIn.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        googleSignInButton.setOnClickListener(this);

        layout_zh=(LinearLayout)findViewById(R.id.layout_zh);
        layout_en=(LinearLayout)findViewById(R.id.layout_en);
        layout_de=(LinearLayout)findViewById(R.id.layout_de);
        layout_pt=(LinearLayout)findViewById(R.id.layout_pt);
        layout_ru=(LinearLayout)findViewById(R.id.layout_ru);
        layout_es=(LinearLayout)findViewById(R.id.layout_es);
        layout_fr=(LinearLayout)findViewById(R.id.layout_fr);

        img_zh=(ImageView)findViewById(R.id.img_zh);
        img_en=(ImageView)findViewById(R.id.img_en);
        img_de=(ImageView)findViewById(R.id.img_de);
        img_pt=(ImageView)findViewById(R.id.img_pt);
        img_ru=(ImageView)findViewById(R.id.img_ru);
        img_es=(ImageView)findViewById(R.id.img_es);
        img_fr=(ImageView)findViewById(R.id.img_fr);

        txt_zh=(TextView)findViewById(R.id.txt_zh);
        txt_en=(TextView)findViewById(R.id.txt_en);
        txt_de=(TextView)findViewById(R.id.txt_de);
        txt_pt=(TextView)findViewById(R.id.txt_pt);
        txt_ru=(TextView)findViewById(R.id.txt_ru);
        txt_es=(TextView)findViewById(R.id.txt_es);
        txt_fr=(TextView)findViewById(R.id.txt_fr);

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
        txt_fr.setOnClickListener(this);

        // Highlights the current language and stores it again in the preferences.
        SetLanguage(AppConfig.LANGUAGE_CODE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed sign-in results are ignored without a message, and 101 must match
        // the request code used in onClick.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    // getResult throws ApiException if the sign-in failed, so onLoggedIn runs only
                    // for a real account.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onLoggedIn(account);
                } catch (ApiException e) {
                    // The ApiException status code indicates the detailed failure reason.
                    Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                    ShowToast(e.getMessage(),R.drawable.error_black);
                }
            }
        }
    }
    /**
     * There are three outcomes: a registered device with a matching email goes on to the secured
     * screen, a registered device with a different email is signed out with a warning, and an
     * unregistered device is sent to registration.
     */
    private void onLoggedIn(GoogleSignInAccount googleSignInAccount) {
       if(regDAO.isRegistered()){
           if(regDAO.GetEmail().equals(googleSignInAccount.getEmail())) {
               LoadSecuredActivity();
           }else {
               // Signing out here stops the wrong account from coming back through
               // getLastSignedInAccount on the next onStart.
               googleSignInClient.signOut();
               // The warning string is formatted with the email already registered on this device.
               ShowToast(getResources().getString(R.string.differenct_login,regDAO.GetEmail()),R.drawable.profile_black);
           }
       }else {
           Intent intent = new Intent(this, registration_activity.class);
           // GoogleSignInAccount is Parcelable, so the whole account goes along in the extras to
           // the registration screen.
           intent.putExtra("google_account", googleSignInAccount);
           startActivity(intent);
           // finish() drops this screen from the back stack, so back from registration does not
           // return here.
           finish();
       }
    }
    /**
     * Passes the stored email and hash with CONNECT set to false. It starts secured_activity with
     * no transition animation and finishes this screen so back cannot return to login.
     */
    public void LoadSecuredActivity() {
        Intent intent = new Intent(getBaseContext(), secured_activity.class);
        intent.putExtra("EMAIL", regDAO.GetEmail());
        intent.putExtra("HASH", regDAO.GetHash());
        intent.putExtra("CONNECT", false);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    @Override
    public void onStart() {
        super.onStart();
        if(signout) {
            googleSignInClient.signOut();
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            onLoggedIn(account);
        } else {
            Log.d(TAG, "Not logged in");
        }
    }
    private void ShowToast(String msg,int resource) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getBaseContext());
        TextView txtToastText = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView imgToastImage = (ImageView) layout.findViewById(R.id.imgToastImage);
        imgToastImage.setImageResource(resource);
        txtToastText.setText(msg);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
    @Override
    public void onClick(View v) {
        // The Google button, the custom button and its wrapping layout all start the same flow.
        // When offline they show a toast instead of launching Google's activity.
        if(v == googleSignInButton || v==layoutbtnSignIn || v==btnSignIn) {
            if(isNetworkAvailable()) {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                // The request code 101 must match the check in onActivityResult, or the result is
                // ignored.
                startActivityForResult(signInIntent, 101);
            }else{
                ShowToast(getResources().getString(R.string.no_connection),R.drawable.error_black);
            }
        } else  if(v==layout_ru || v==img_ru || v==txt_ru){
            SetLanguage("ru");
        } else  if(v==layout_en || v==img_en || v==txt_en){
            SetLanguage("en");
        } else  if(v==layout_de || v==img_de || v==txt_de){
            SetLanguage("de");
        } else  if(v==layout_pt || v==img_pt || v==txt_pt){
            SetLanguage("pt");
        } else  if(v==layout_zh || v==img_zh || v==txt_zh){
            SetLanguage("zh");
        } else  if(v==layout_es || v==img_es || v==txt_es){
            SetLanguage("es");
        } else  if(v==layout_fr || v==img_fr || v==txt_fr){
            SetLanguage("fr");
        }
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Stores the code, updates the static AppConfig value, clears every row to the accent
     * background with white text, and then highlights the chosen row. For example, "fr" resets all
     * seven rows and gives only layout_fr the rounded white background and the green label. A code
     * not in the switch is still stored, and then no row is highlighted.
     */
    private void SetLanguage(String code){
        SetDefaultLanguage(code);

        // attachBaseContext in these activities reads this static field, which is why the choice
        // reaches screens opened later.
        AppConfig.LANGUAGE_CODE=code;

        // Every row is reset first; without this the previously chosen row would keep its
        // highlight next to the new one.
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
        switch (code){
            case "zh":
                layout_zh.setBackgroundResource(R.drawable.rounded_button_white);
                txt_zh.setTextColor(Color.argb(255, 71, 230, 67));
                break;
            case "en":
                layout_en.setBackgroundResource(R.drawable.rounded_button_white);
                txt_en.setTextColor(Color.argb(255, 71, 230, 67));
                break;
            case "de":
                layout_de.setBackgroundResource(R.drawable.rounded_button_white);
                txt_de.setTextColor(Color.argb(255, 71, 230, 67));
                break;
            case "pt":
                layout_pt.setBackgroundResource(R.drawable.rounded_button_white);
                txt_pt.setTextColor(Color.argb(255, 71, 230, 67));
                break;
            case "ru":
                layout_ru.setBackgroundResource(R.drawable.rounded_button_white);
                txt_ru.setTextColor(Color.argb(255, 71, 230, 67));
                break;
            case "es":
                layout_es.setBackgroundResource(R.drawable.rounded_button_white);
                txt_es.setTextColor(Color.argb(255, 71, 230, 67));
                break;
            case "fr":
                layout_fr.setBackgroundResource(R.drawable.rounded_button_white);
                txt_fr.setTextColor(Color.argb(255, 71, 230, 67));
                break;
        }
    }
    private void SetDefaultLanguage(String code) {
        // Saves the code under LANG_CODE in the default shared preferences. commit() writes
        // synchronously, and its boolean result is not checked.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("LANG_CODE", code);
        editor.commit();
    }

}
