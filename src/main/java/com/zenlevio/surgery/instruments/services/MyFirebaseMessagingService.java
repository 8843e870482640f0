/*
 * Handles Firebase Cloud Messaging events: each incoming notification message becomes a system
 * notification, and each new token is posted to the app server when a user is signed in. For a
 * message, onMessageReceived takes the title and body plus three data fields and passes them to
 * sendNotification, which may download a large image, adds a tap action when a navigation URL is
 * present, and posts the result under one fixed id. The token upload is a Volley POST on the app's
 * shared request queue, with the email and hash read from AppUtilDAO.
 */
package com.zenlevio.surgery.instruments.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.app.AppController;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.dummy_activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Recreated in onNewToken and again in sendRegistrationToServer; the request's getParams reads
     * this field when Volley builds the body, not when the request is created.
     */
    AppUtilDAO appdao;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Only notification payloads are shown; the data payload carries the image and navigation URLs.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            // Absent data keys come back as null, and sendNotification checks for that before
            // using them; imageURL is passed on unchecked as an intent extra.
            String bigImageURL = remoteMessage.getData().get("bigImageURL");
            String url = remoteMessage.getData().get("navigateURL");
            String imgURL = remoteMessage.getData().get("imageURL");
            sendNotification(title,body,bigImageURL,url,imgURL);

        }
    }

    /**
     * Called when a new FCM token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        appdao = new AppUtilDAO(this);
        // The DAO's value "0" is the marker compared against below; when it matches, the token is
        // not uploaded.
        String email = appdao.GetEmail();

        if(!email.equals("0")){
            // Only a signed-in user registers the token with the server.
            sendRegistrationToServer(token);
        }

    }

    /**
     * Sends the user's FCM token to the app server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token) {
        appdao = new AppUtilDAO(this);
        // Posts to AppConfig.URL_GET_INFO with the tag UPDATE_TOKEN; a reply is only logged and an
        // error is dropped, so a failed upload is not retried beyond Volley's own retry policy.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "Response: " + response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {


            // Volley calls this when it encodes the request body, so email and hash reflect what
            // AppUtilDAO holds at send time, while the token is the value captured through the
            // final parameter.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to getInfo url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", appdao.GetEmail());
                params.put("hash", appdao.GetHash());
                params.put("tag","UPDATE_TOKEN");
                params.put("firebase_token", token);

                return params;
            }

        };
        // Each attempt waits up to 8000 ms before timing out, with Volley's default retry count
        // and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "update token");

    }

    /**
     * Downloads and decodes an image synchronously, blocking the calling thread until the stream
     * has been read. It returns null when the connection or read throws an IOException, and also
     * when BitmapFactory cannot decode the bytes.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            java.net.URL url = new java.net.URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();

        }
        return null;
    }
    /**
     * Create and show a notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody, String bigImageURL,String navURL,String imgURL) {

        Bitmap bitmap= null;
        if(bigImageURL!=null) {
            // The image is fetched only for a string longer than 4 characters that matches
            // Patterns.WEB_URL; any other string leaves bitmap null, so the plain style is used.
            if(bigImageURL.length() > 4 && Patterns.WEB_URL.matcher(bigImageURL).matches()) {
                bitmap = getBitmapFromURL(bigImageURL);
            }
        }
        // This one id names both the channel created below on Android O and later and the channel
        // the builder posts to.
        String channelId = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder notificationBuilder = null;

        if(navURL!=null) {
            if(navURL.length() > 0) {
                Intent intent = new Intent(this, dummy_activity.class);
                // dummy_activity receives both URLs as extras; imgURL is null when the message had
                // no imageURL field.
                intent.putExtra("NOTI_URL",navURL);
                intent.putExtra("NOTI_IMAGEURL",imgURL);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT means a later message reuses the same
                // PendingIntent and overwrites its extras with the newest URLs.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


                if(bitmap!=null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(title);
                    bigPictureStyle.setSummaryText(messageBody);
                    bigPictureStyle.bigPicture(bitmap);
                    notificationBuilder =
                            new NotificationCompat.Builder(this, channelId)
                                    .setSmallIcon(R.drawable.logo)
                                    .setContentTitle(title)
                                    .setStyle(bigPictureStyle)
                                    .setContentText(messageBody)
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setContentIntent(pendingIntent);
                }else{
                    notificationBuilder =
                            new NotificationCompat.Builder(this, channelId)
                                    .setSmallIcon(R.drawable.logo)
                                    .setContentTitle(title)
                                    .setContentText(messageBody)
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setContentIntent(pendingIntent);
                }
            }else{
                // An empty navURL is handled exactly like a missing one: no content intent is
                // attached.
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if(bitmap!=null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(title);
                    bigPictureStyle.setSummaryText(messageBody);
                    bigPictureStyle.bigPicture(bitmap);
                    notificationBuilder =
                            new NotificationCompat.Builder(this, channelId)
                                    .setSmallIcon(R.drawable.logo)
                                    .setContentTitle(title)
                                    .setStyle(bigPictureStyle)
                                    .setContentText(messageBody)
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri);
                }else{
                    notificationBuilder =
                            new NotificationCompat.Builder(this, channelId)
                                    .setSmallIcon(R.drawable.logo)
                                    .setContentTitle(title)
                                    .setContentText(messageBody)
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri);
                }
            }
        }else {

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(bitmap!=null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(messageBody);
                bigPictureStyle.bigPicture(bitmap);
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.logo)
                                .setContentTitle(title)
                                .setStyle(bigPictureStyle)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri);
            }else{
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.logo)
                                .setContentTitle(title)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri);
            }


        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }


        // Because the id is always 0, each new message replaces the notification shown for the
        // previous one instead of adding a second one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }
}
