package com.zenlevio.surgery.instruments.app;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenlevio.surgery.instruments.receivers.ConnectivityReceiver;

/**
 * The application object: owns the one Volley queue every screen posts to, and listens for
 * connectivity changes for the whole process.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Registered here at run time, once: a manifest entry no longer receives this action on
        // Android 7 and later. The receiver passes each change to whichever screen listens.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The tag lets a caller recognise its requests in the queue. The queue is made on first use.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(tag);
        mRequestQueue.add(req);
    }
}
