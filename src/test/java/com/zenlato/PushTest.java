/*
 * Feeds one FCM message to the messaging service under Robolectric and follows it from the system
 * notification to the detail screen. The test reads the posted notification from the shadow
 * NotificationManager, waits for the row NotificationDao stores, then opens
 * DetailNotificationActivity with the intent saved inside the notification's PendingIntent.
 * Opening it leaves the row stored but read.
 */
package com.zenlato;

import android.app.*;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zenlato.fcm.ZenlatoMessagingService;
import com.zenlato.provider.NotificationDao;
import com.zenlato.ui.notification.DetailNotificationActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A push is notified and stored; opening it marks it read (the tab badge: ProfileTabsTest). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Context for the notification service and NotificationDao.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    @After
    public void tearDown() {
        ProfileTest.closeAll();
    }

    @Test
    public void pushIsNotifiedAndStoredUnreadAndOpeningTheNotificationMarksItRead() {
        Bundle data = new Bundle();
        data.putString("title", "Promoção de verão");
        data.putString("message", "Descontos de <b>20%</b> hoje");
        data.putString("image", "http://127.0.0.1:8765/images/store.png");
        // The service is set up and called directly with a RemoteMessage built from the data
        // bundle.
        Robolectric.setupService(ZenlatoMessagingService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Promoção de verão", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification text has its HTML tags stripped, while the stored message keeps them.
        assertEquals("Descontos de 20% hoje", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The row is stored after the call returns, so the test waits for one unread row.
        TestSupport.waitFor(() -> NotificationDao.count(app) == 1);
        com.zenlato.service.model.Notification stored = NotificationDao.listAll(app).get(0);
        assertEquals("Promoção de verão", stored.getTitle());
        assertEquals("Descontos de <b>20%</b> hoje", stored.getMessage());
        assertEquals("http://127.0.0.1:8765/images/store.png", stored.getImage());

        // The intent saved in the notification's content PendingIntent is what tapping it would
        // start.
        Activity detail = ProfileTest.open(DetailNotificationActivity.class, shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertEquals("Promoção de verão", ((TextView) detail.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Descontos de 20% hoje", ((TextView) detail.findViewById(R.id.notification_message)).getText().toString());
        // Opening marks it read: no unread rows remain, yet the row is still listed with status 1.
        assertEquals(0, NotificationDao.count(app));
        assertEquals("1", NotificationDao.listAll(app).get(0).getStatus());
    }
}
