/*
 * Collects free-text feedback and POSTs it with Volley, together with the stored email and hash
 * and the app version. onCreate binds the views, builds a non-cancelable wait dialog and reads the
 * version name. onClick sends the back and cancel views to finish() and the send views through a
 * connectivity check, then an empty-text check, then SendFeedback. SendFeedback shows the dialog
 * and queues the request, and both Volley callbacks hide it. Only a JSON reply whose "success" is
 * true closes the screen, after a thanks toast.
 */
package com.zenlevio.surgery.instruments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.AppController;
import com.zenlevio.surgery.instruments.app.LocaleHelper;
import com.zenlevio.surgery.instruments.database.RegistrationUtilDAO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class feedback_activity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = feedback_activity.class.getSimpleName();
    TextView txtHeaderLabel,txtTitle;
    ImageView imgback ,imgicon;
    Button btnSend,btnCancel;
    EditText etxtFeedback;
    int fromrate;
    /**
     * Filled from the package info in onCreate; it stays null if that lookup throws, and getParams
     * then sends it as it is.
     */
    String AppVersion;
    private ProgressDialog pDialog;
    RelativeLayout layoutbtnSend,layoutbtnCancel;
    RegistrationUtilDAO regdao;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the locale held in the static AppConfig.LANGUAGE_CODE, which
        // login_activity.SetLanguage sets, so every resource string on this screen loads in that
        // language.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        getSupportActionBar().hide();
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.feedback));
        imgicon=(ImageView)findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.ic_feedback);
        imgback=(ImageView)findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        // Neither back nor an outside touch can dismiss the dialog, so only hideDialog closes it
        // once a Volley callback arrives.
        pDialog = new ProgressDialog(this,R.style.WaitDialogStyle);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        regdao=new RegistrationUtilDAO(this);

        txtHeaderLabel=(TextView)findViewById(R.id.txtHeaderLabel);
        etxtFeedback=(EditText)findViewById(R.id.etxtFeedback);
        layoutbtnSend=(RelativeLayout) findViewById(R.id.layoutbtnSend);
        layoutbtnCancel=(RelativeLayout) findViewById(R.id.layoutbtnCancel);
        btnSend=(Button)findViewById(R.id.btnSend);
        btnCancel=(Button)findViewById(R.id.btnCancel);
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        layoutbtnSend.setOnClickListener(this);
        layoutbtnCancel.setOnClickListener(this);
        try {
            AppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Converts 50dp to pixels, rounding to the nearest pixel: density 2.0 gives 100.5, cast to
        // 100; density 1.5 gives 75.5, cast to 75.
        final float scale = getResources().getDisplayMetrics().density;
        final int bottomBarHeight = (int)(50 * scale + 0.5f);
        LinearLayout lBottom =(LinearLayout)findViewById(R.id.layoutBottomBar);

        // Overwrites only the height in the layout's existing params, so the bar's width and other
        // settings stay as the XML set them.
        ViewGroup.LayoutParams params = lBottom.getLayoutParams();
        params.height = bottomBarHeight;
        lBottom.setLayoutParams(params);

    }
    @Override
    public void onClick(View v) {
        // The back icon, the cancel button and the cancel button's wrapping layout all just close
        // the screen.
        if(v == imgback || v==btnCancel || v==layoutbtnCancel){
            finish();
        }else if(v==btnSend || v==layoutbtnSend) {
            // Connectivity is checked before the text, so an offline user sees the settings dialog
            // even with an empty box.
            if(!isNetworkAvailable())
            {
                showNoConnectionDialog(feedback_activity.this);
                return;
            }
            // Any character counts, so text made only of spaces still gets sent.
            if(etxtFeedback.getText().length() > 0) {
                SendFeedback();
            }else{
                ShowToast(getResources().getString(R.string.write_feedback),R.drawable.feedback_black);
            }
        }
    }

    /**
     * Builds a toast from the custom_toast_view layout, with the given icon shown beside the
     * message.
     */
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
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so that case reports
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Only the positive button acts: it opens the wireless settings screen. Cancel and a dismissal
     * just close the dialog.
     */
    public void showNoConnectionDialog(final Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        builder.setMessage(getResources().getString(R.string.switchondata));
        builder.setTitle(Html.fromHtml("<font color='#2b79c2'>No Internet Connection</font>"));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    private void SendFeedback() {
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        showDialog();
    // Volley calls the Listener and ErrorListener on the main thread, so they can touch views and
    // dialogs directly.
    StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                // The dialog is hidden before parsing, so it also closes when the reply turns out
                // to be invalid JSON.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when "success" is missing or not a boolean,
                    // and that takes the catch branch with the error toast.
                    boolean success = jObj.getBoolean("success");
                    if (success) {
                        ShowToast(getResources().getString(R.string.thanks_feedback),R.drawable.feedback_black);
                        // finish() runs only on success, so after a failure the typed text stays
                        // in the box for another try.
                        finish();
                    } else {
                        ShowToast(getResources().getString(R.string.error_occured),R.drawable.error_black);
                     }
                } catch (JSONException e) {
                    ShowToast(getResources().getString(R.string.error_occured),R.drawable.error_black);
                   }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only logs and closes the dialog; the user gets no
                // toast and stays on the screen.
                Log.e(TAG, String.valueOf(error.getMessage()));
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                params.put("version", AppVersion);
                params.put("tag", "FEEDBACK");
                params.put("feedback",etxtFeedback.getText().toString());
                return params;
            }

        };
        // Sets an 8000 ms first timeout and keeps Volley's default retry count and backoff
        // multiplier, which grows the timeout on each retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "send feedback");
    }
    /**
     * The isShowing guards make repeated show and hide calls harmless.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
