/*
 * Collects a user's registration details, with the fields prefilled from the Google sign-in
 * account passed in the intent, checks them, and posts them to the server with Volley. On success
 * the details go to shared preferences and the local registration DAO, then dummy_activity starts
 * and this screen closes. onCreate also starts two background jobs: fetching the FCM token into
 * firebase_token, and fetching the ad list. The ad response rewrites the local ad table and, if
 * any entry has an image, starts GetAdz to download the page 1 image for the current language and
 * store its PNG bytes. The p_ fields are shared state: onClick and the spinner listeners fill
 * them, and the request builder and response handler read them.
 */
package com.zenlevio.surgery.instruments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenlevio.surgery.instruments.adapters.CustomCountryAdapter;
import com.zenlevio.surgery.instruments.adapters.CustomProfessionAdapter;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.AppController;
import com.zenlevio.surgery.instruments.app.LocaleHelper;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.database.RegistrationUtilDAO;
import com.zenlevio.surgery.instruments.objects.Country;
import com.zenlevio.surgery.instruments.objects.Profession;
import com.zenlevio.surgery.instruments.objects.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class registration_activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = registration_activity.class.getSimpleName();
    public static final String GOOGLE_ACCOUNT = "google_account";
    private ProgressDialog pDialog;
    RegistrationUtilDAO regdao;
    Dialog noConnection;
    AppUtilDAO appDAO;

    EditText firstname, lastname, email;
    /**
     * Filled by onClick and the spinner listeners; DoRegister's parameter builder and success
     * handler read them later, so they must be set before DoRegister runs.
     */
    String p_firstname, p_lastname, p_profession, p_gender, p_mobile, p_country, p_email;
    RadioGroup rbggender;
    RadioButton rbmale, rbfemale;
    private Country country;
    private List<Country> countries = new ArrayList<>();
    private Spinner spin_country;
    private CustomCountryAdapter spinnercountryAdapter;
    private Profession profession;
    private List<Profession> professions = new ArrayList<>();
    private Spinner spin_profession;
    private CustomProfessionAdapter spinnerProfessionAdapter;
    private Button btnRegister;
    RelativeLayout layoutbtnRegister;
    String firebase_token = "";

    @Override
    protected void attachBaseContext(Context base) {
        // Applies AppConfig.LANGUAGE_CODE to the base context before any resources are read, so
        // the strings and arrays used in onCreate come from that locale.
        super.attachBaseContext(LocaleHelper.setLocale(base, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_layout);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // On phones the bottom bar is forced to 50 dp in pixels; e.g. at density 2.0 this gives
        // (int)(100 + 0.5) = 100 px, and the added 0.5f rounds to nearest instead of truncating.
        if (!isTablet) {
            float density = getResources().getDisplayMetrics().density;
            int px = (int) (50 * density + 0.5f);
            LinearLayout layoutBottomBar = findViewById(R.id.layoutBottomBar);
            ViewGroup.LayoutParams params = layoutBottomBar.getLayoutParams();
            params.height = px;
            layoutBottomBar.setLayoutParams(params);
        }
        appDAO = new AppUtilDAO(this);
        // Starts before any view is bound; its response handler only uses appDAO and, on a parse
        // error, a toast.
        GetAdvertisement();
        // Both requests run asynchronously. firebase_token stays empty until the token task
        // succeeds, so an early tap on Register sends it empty.
        GetFirebaseId();

        pDialog = new ProgressDialog(this, R.style.WaitDialogStyle);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        regdao = new RegistrationUtilDAO(this);
        layoutbtnRegister = findViewById(R.id.layoutbtnRegister);
        btnRegister = findViewById(R.id.btnRegister);
        layoutbtnRegister.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        firstname = findViewById(R.id.etxtfisrtname);
        lastname = findViewById(R.id.etxtlastname);
        email = findViewById(R.id.etxtmail);
        rbggender = findViewById(R.id.rbggender);
        rbmale = findViewById(R.id.rbmale);
        rbfemale = findViewById(R.id.rbfemale);
        // The email comes from the Google account below and can't be edited.
        email.setEnabled(false);

        spin_country = findViewById(R.id.spin_country);
        spinnercountryAdapter = new CustomCountryAdapter(this, countries);
        spin_country.setAdapter(spinnercountryAdapter);
        // Both arrays are read by the same index, so the flag array needs at least as many entries
        // as the country list; each flag name is looked up as a drawable in this package, and a
        // missing one gives id 0.
        String[] countriesList = getResources().getStringArray(R.array.countries_array);
        String[] countriesFlag = getResources().getStringArray(R.array.countries_flag_array);
        for (int i = 0; i < countriesList.length; i++) {
            country = new Country();
            country.SetFlag(this.getResources().getIdentifier(countriesFlag[i], "drawable", getPackageName()));
            country.SetName(countriesList[i]);
            countries.add(country);
        }
        spinnercountryAdapter.notifyDataSetChanged();
        spin_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                // The spinner shows localized names, but the stored value comes from the English
                // array at the same position, so the two arrays must be in the same order.
                p_country = getResources().getStringArray(R.array.en_countries_array)[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spin_profession = findViewById(R.id.spin_profession);
        spinnerProfessionAdapter = new CustomProfessionAdapter(this, professions);
        spin_profession.setAdapter(spinnerProfessionAdapter);
        for (int i = 0; i < getResources().getStringArray(R.array.professions_array).length; i++) {
            profession = new Profession();
            profession.SetFlag(registration_activity.this.getResources().getIdentifier(
                    "", "drawable", getPackageName()));
            profession.SetName(getResources().getStringArray(R.array.professions_array)[i]);
            professions.add(profession);
        }
        spinnerProfessionAdapter.notifyDataSetChanged();
        spin_profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                // As with countries, the value sent is the English entry at the selected position,
                // not the displayed text.
                p_profession = getResources().getStringArray(R.array.en_professions_array)[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The launching intent must carry the account under GOOGLE_ACCOUNT; its given name, family
        // name and email prefill the form.
        GoogleSignInAccount loginacct = getIntent().getParcelableExtra(GOOGLE_ACCOUNT);
        firstname.setText(loginacct.getGivenName());
        lastname.setText(loginacct.getFamilyName());
        email.setText(loginacct.getEmail());
        Uri profilePhoto = loginacct.getPhotoUrl();
        // Only the photo URL string is saved, under PROFILE_PIC; no image is fetched here.
        if (profilePhoto != null) {
            SetProfilePic(profilePhoto.toString());
        }
    }

    private void SetProfilePic(String profilePic) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("PROFILE_PIC", profilePic);
        // commit writes synchronously, so the value is saved before onCreate continues.
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        if (v == btnRegister || v == layoutbtnRegister) {
            // Each check runs even after an earlier one fails, so every empty field gets its error
            // at once; the last failing field ends up with focus.
            boolean cancel = false;
            if (firstname.getText().toString().length() == 0) {
                cancel = true;
                firstname.requestFocus();
                firstname.setError(getResources().getString(R.string.reg_empty));
            } else {
                p_firstname = firstname.getText().toString();
            }
            if (lastname.getText().toString().length() == 0) {
                cancel = true;
                lastname.requestFocus();
                lastname.setError(getResources().getString(R.string.reg_empty));
            } else {
                p_lastname = lastname.getText().toString();
            }
            if (email.getText().toString().length() == 0) {
                cancel = true;
                email.requestFocus();
                email.setError(getResources().getString(R.string.reg_empty));
            } else {
                p_email = email.getText().toString();
            }
            // Male is used whenever Female isn't checked, including when neither button is
            // selected.
            if (rbfemale.isChecked()) {
                p_gender = "Female";
            } else {
                p_gender = "Male";
            }

            if (p_country.isEmpty() || p_country == null) {
                cancel = true;
                spin_country.requestFocus();
                // The error goes on the text view inside the spinner's selected row, since the
                // spinner itself has no error display.
                TextView errorText = ((TextView) ((LinearLayout) spin_country.getSelectedView())
                        .findViewById(R.id.textCountry));
                errorText.setError(getResources().getString(R.string.country_title));
            }
            if (p_profession.isEmpty() || p_profession == null) {
                cancel = true;
                spin_profession.requestFocus();
                TextView errorText = ((TextView) ((LinearLayout) spin_profession.getSelectedView())
                        .findViewById(R.id.textCountry));
                errorText.setError(getResources().getString(R.string.profession_title));
            }
            // Mobile isn't collected here; NA is what the server receives, and it becomes an empty
            // string before the user is stored locally.
            p_mobile = "NA";
            if (!cancel) {
                // The request is sent only with an active connection; otherwise a dialog offers to
                // open wireless settings.
                if (isNetworkAvailable()) {
                    DoRegister();
                } else {
                    showNoConnectionDialog();
                }
            }
        }
    }

    private void GetFirebaseId() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure firebase_token keeps its old value, so registration still goes ahead
                // and sends it as is.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                firebase_token = task.getResult();
                Log.d(TAG, "FCM registration token received");
            }
        });
    }

    private void DoRegister() {
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        // The dialog can't be cancelled by the user, so it stays until either the success or the
        // error listener calls hideDialog.
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_REGISTRATION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                hideDialog();
                try {
                    JSONObject jobj = new JSONObject(response);
                    // getBoolean throws when success is missing or not a boolean, which lands in
                    // the JSONException toast below.
                    boolean success = jobj.getBoolean("success");
                    if (success) {
                        // The server's hash is stored with the local user record; the preferences
                        // get the name, profession, gender and country from the p_ fields.
                        String hash = jobj.getString("hash");
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("name_preference", p_firstname);
                        editor.putString("profession_preference", p_profession);
                        editor.putString("gender_preference", p_gender);
                        editor.putString("REG_COUNTRY", p_country);
                        editor.commit();

                        ShowToast(getResources().getString(R.string.registered_successfully),R.drawable.profile_black);
                        if (p_mobile.equals("NA")) {
                            p_mobile = "";
                        }
                        User myuser = new User(p_firstname, p_lastname, p_gender, p_country, p_profession, p_email, p_mobile, hash);
                        regdao.Register(myuser);
                        // finish removes this screen from the back stack, so Back doesn't return
                        // to the form.
                        Intent intent = new Intent(getApplicationContext(), dummy_activity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // On a refused registration the server's info text is shown and the form
                        // stays open for another try.
                        ShowToast(jobj.getString("info"), R.drawable.error_black);
                    }
                } catch (JSONException e) {
                    ShowToast(e.getMessage(), R.drawable.error_black);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only close the progress dialog; no message reaches the
                // user.
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag", "REGISTER");
                params.put("device", getDeviceName());
                params.put("version", Build.VERSION.RELEASE);
                params.put("firstname", p_firstname);
                params.put("lastname", p_lastname);
                params.put("email", p_email);
                params.put("mobile", p_mobile);
                params.put("country", p_country);
                params.put("gender", p_gender);
                params.put("profession", p_profession);
                params.put("referrer", AppConfig.REFERRER);
                params.put("firebase_token", firebase_token);

                return params;
            }

        };
        // Each attempt times out after 8000 ms; retry count and backoff use Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "registration");
    }

    /**
     * Both helpers check isShowing first, so a second show or dismiss call does nothing.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Avoids repeating the maker when the model already starts with it; e.g. maker Acme with model
     * Acme x1 gives Acme X1, and maker acme with model X1 gives Acme X1. The check is case
     * sensitive.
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
     * Upper-cases the first letter at the start and after each whitespace, leaving other
     * characters as they are; null or empty input is returned unchanged. A digit before a letter
     * doesn't reset the flag, so 1st edition becomes 1St Edition.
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

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports being connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNoConnectionDialog() {
        // A new dialog is built on each call and kept in the field, so the cancel handlers dismiss
        // the latest one.
        noConnection = new Dialog(this, R.style.FullHeightDialog);
        noConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps don't close it; only the cancel button or its layout does.
        noConnection.setCancelable(false);
        noConnection.setCanceledOnTouchOutside(false);
        noConnection.setContentView(R.layout.dialog_no_internet);
        Button btnCancel = noConnection.findViewById(R.id.btnCancel);
        Button btnOK = noConnection.findViewById(R.id.btnOK);
        RelativeLayout layoutbtnCancel = noConnection.findViewById(R.id.layoutbtnCancel);
        RelativeLayout layoutbtnOK = noConnection.findViewById(R.id.layoutbtnOK);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnection.dismiss();
            }
        });
        // OK opens the wireless settings screen but leaves this dialog open behind it.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDataIntent();
            }
        });
        layoutbtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnection.dismiss();
            }
        });
        layoutbtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDataIntent();
            }
        });
        noConnection.show();
    }

    public void ShowDataIntent() {
        Intent settingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivity(settingsIntent);
    }

    private void ShowToast(String txtToast, int drawableRes) {
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.custom_toast_view,
                null);
        // Inflates a custom view so the toast can show an icon next to the text; callers pass the
        // icon resource.
        Toast toast = new Toast(getBaseContext());
        TextView txtToastText = layout.findViewById(R.id.txtToastText);
        ImageView imgtoast = layout.findViewById(R.id.imgToastImage);
        imgtoast.setImageResource(drawableRes);
        txtToastText.setText(txtToast);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private void GetAdvertisement() {
        // Uses the same endpoint as DoRegister; the two requests are told apart only by their tag
        // parameter.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_REGISTRATION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    boolean success = jobj.getBoolean("success");
                    if (success) {
                        JSONArray adzLst = jobj.getJSONArray("adzLst");
                        // RemoveAllADz runs before any entry in the list is applied.
                        appDAO.RemoveAllADz();
                        boolean download_adz = false;
                        for (int i = 0; i < adzLst.length(); i++) {
                            // A malformed entry is skipped on its own, and the rest of the list is
                            // still applied.
                            try {
                                JSONObject adzObj = adzLst.getJSONObject(i);
                                int page_id = adzObj.getInt("page_id");
                                String lang_code = adzObj.getString("lang_code");
                                String imageref = adzObj.getString("imageurl");
                                String navigateurl = adzObj.getString("navurl");
                                String actiontype = adzObj.getString("action_type");
                                // NA or an empty image URL means that language and page has no ad,
                                // so its row is removed instead of updated.
                                if (imageref.equals("NA") || imageref.length() == 0) {
                                    appDAO.RemoveAD(lang_code, page_id);
                                } else {
                                    download_adz = true;
                                    appDAO.UpdateAD(lang_code, page_id, navigateurl, imageref, actiontype);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The image download starts only if at least one entry had an image URL.
                        if (download_adz) {
                            new GetAdz().execute();
                        }
                    }
                } catch (JSONException e) {
                    ShowToast(e.getMessage(), R.drawable.error_black);
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, and the stored ads stay as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag", "GET_ADVERTISEMENTS");
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }

    /**
     * Returns null for a null bitmap; otherwise the PNG-encoded bytes.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 doesn't change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }
        return null;
    }

    /**
     * The image download opens a network stream, so it runs off the main thread; the pre- and
     * post-execute overrides only call super.
     */
    private class GetAdz extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(Void... args) {
            Log.e("TAG", "Start downloading images from server");
            // Only the current app language is processed, and only page 1 of it.
            String[] langCodes = {AppConfig.LANGUAGE_CODE};
            for (int i = 0; i < langCodes.length; i++) {
                try {
                    String imageUrl = appDAO.GetImageUrl(langCodes[i], 1);
                    // The stored URL is skipped when it is NA or empty, matching the rule used
                    // when the list was saved.
                    if (!imageUrl.equals("NA") && imageUrl.length() != 0) {
                        try {
                            URL url = new URL(imageUrl);
                            Log.e("imageurl", imageUrl);
                            InputStream inputstream = url.openConnection().getInputStream();
                            // decodeStream returns null for data it can't decode, and getBytes
                            // then passes null on to UpdateADImage.
                            Bitmap src = BitmapFactory.decodeStream(inputstream);
                            inputstream.close();
                            appDAO.UpdateADImage(langCodes[i], 1, getBytes(src));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A download or decode error stops the loop, so later languages would
                            // not be tried.
                            break;
                        }
                    }
                } catch (Exception e) {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
