/*
 * Checks the Firebase messaging service. Deliver builds a RemoteMessage with optional bigImageURL,
 * navigateURL and imageURL entries, passes it to onMessageReceived, and returns the single
 * notification that the NotificationManager shadow then holds. Tap reads back the intent saved in
 * that notification's PendingIntent. The tests cover which data gives a big picture and a tap
 * target, the routing of taps through dummy_activity, and when a new token is sent to the server.
 */
package com.zenlevio.surgery.instruments;

import static com.zenlevio.surgery.instruments.TestSupport.BACKEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.zenlevio.surgery.instruments.app.AppController;
import com.zenlevio.surgery.instruments.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Images are served beside the mobile API under /images/, so their URLs are derived from the
     * backend's base URL.
     */
    static final String IMAGES = BACKEND.baseUrl().replace("/mobile/", "/images/");
    static final String LINK = "https://www.who.int/teams/integrated-health-services/patient-safety";

    /**
     * JUnit creates a new test object for each test method, so every test gets a freshly created
     * service.
     */
    final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /** Delivers a message as the push service would, and returns the one notification shown. */
    Notification Deliver(String bigImage, String link, String image) {
        Map<String, String> data = new HashMap<>();
        // A null argument leaves its key out of the data map entirely instead of mapping it to
        // null.
        if (bigImage != null) data.put("bigImageURL", bigImage);
        if (link != null) data.put("navigateURL", link);
        if (image != null) data.put("imageURL", image);
        service.onMessageReceived(new RemoteMessage("sender", data, "New instruments", "Have a look"));
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // One test delivers three messages and still expects a single notification each time, so
        // each delivery replaces the previous one rather than adding to it.
        assertEquals(1, all.size());
        return all.get(0);
    }

    static Intent Tap(Notification n) {
        // contentIntent is null when a message has no link, and this would then throw. The tests
        // check for null directly in that case.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void messageOpensNotificationScreenAndTokenReachesServer() throws Exception {
        // The same served image is used both as the big picture and as the imageURL entry.
        String image = IMAGES + "ad_checklist_en.png";
        Notification n = Deliver(image, LINK, image);
        assertEquals("New instruments", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = Tap(n);
        // A tap goes to dummy_activity, which passes the link and the image on to
        // notification_activity as NOTI_URL and NOTI_IMAGEURL.
        assertEquals(dummy_activity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(dummy_activity.class, tap).setup();
        Intent shown = TestSupport.Started(notification_activity.class);
        assertEquals(LINK, shown.getStringExtra("NOTI_URL"));
        assertEquals(image, shown.getStringExtra("NOTI_IMAGEURL"));

        String email = "push.token@example.org";
        // The token is sent only when a registered user is stored. The request runs
        // asynchronously, so the test waits until the backend records the token.
        TestSupport.Registered(email);
        service.onNewToken("token-123");
        TestSupport.IdleUntil(() -> "token-123".equals(BACKEND.token(email)));
    }

    @Test
    public void linkAndImageBranches() {
        // A link without a picture: plain notification whose tap opens the link itself.
        Notification n = Deliver(null, LINK, null);
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
        Robolectric.buildActivity(dummy_activity.class, Tap(n)).setup();
        Intent view = TestSupport.NextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(LINK, view.getDataString());

        // No link: nothing to open, with or without a picture the server serves.
        n = Deliver(IMAGES + "ad_checklist_de.png", null, null);
        // A missing navigateURL leaves contentIntent null, and so does an empty one below. A
        // picture is attached only when the image can be fetched, so a file the server lacks gives
        // none.
        assertNull(n.contentIntent);
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        n = Deliver(IMAGES + "no_such_image.png", "", null);
        assertNull(n.contentIntent);
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void tokenWithoutStoredUserIsNotSent() throws Exception {
        // With no stored user, onNewToken must not even create the request queue. The test checks
        // this by reading AppController's private mRequestQueue field through reflection.
        service.onNewToken("token-456");
        java.lang.reflect.Field queue = AppController.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        assertNull(queue.get(AppController.getInstance()));
    }
}
