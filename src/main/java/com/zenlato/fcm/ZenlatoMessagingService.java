/*
 * Turns each incoming Firebase data message into a Notification and shows it in the status bar. It
 * then stores the message through NotificationDao on a background AsyncTask and sets the launcher
 * badge to the stored count. The notification id is the current time in milliseconds; it serves as
 * the intent action and, converted to int, as the system notification id. Tapping the notification
 * opens DetailNotificationActivity with the Notification and a push flag as extras.
 */
package com.zenlato.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenlato.R;
import com.zenlato.provider.NotificationDao;
import com.zenlato.service.model.Notification;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.ui.notification.DetailNotificationActivity;
import com.zenlato.util.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ZenlatoMessagingService extends FirebaseMessagingService{

    private static final String TAG = "ZenlatoMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Push recebido");
        // Display comes before saving, and saving runs asynchronously, so the message is shown
        // before it is stored.
        Notification notification = getNotification(remoteMessage);
        displayNotification(this,notification);
        saveNotification(this,notification);
    }

    private Notification getNotification(RemoteMessage remoteMessage){
        Notification nt = new Notification();
        // The id is the wall-clock milliseconds as a string, and status 0 and type NT are fixed
        // for every push. Image, title and message are read from the data payload keys of the same
        // names and are null when a key is absent.
        nt.setIdNofication(String.valueOf(System.currentTimeMillis()));
        nt.setStatus("0");
        nt.setType("NT");
        nt.setDtNofication(Utils.formatDate(new Date()));
        nt.setImage(remoteMessage.getData().get("image"));
        nt.setTitle(remoteMessage.getData().get("title"));
        nt.setMessage(remoteMessage.getData().get("message"));
        return nt;
    }

    private void saveNotification(final Context context, final Notification notification){
        AsyncTask<Void,Void,Void> insertTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Log.d("PUSHHH","Push salvo");
                NotificationDao.insertNotification(context,notification);
                // Counting after the insert, on the same background thread, makes the badge
                // include the new row.
                ShortcutBadger.applyCount(context,NotificationDao.count(context));
                return null;
            }
        };
        insertTask.execute();
    }

    public static void displayNotification(Context context, Notification push){
        Intent intent = new Intent(context, DetailNotificationActivity.class);
        // A distinct action per push keeps the intents from comparing equal, so
        // FLAG_UPDATE_CURRENT with request code 0 does not overwrite another pending
        // notification's extras.
        intent.setAction(push.getIdNofication());
        intent.putExtra(BaseActivity.IS_PUSH,true);
        intent.putExtra(BaseActivity.MESSAGE,push);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.rsz_icone)
                .setContentTitle(Utils.toText(push.getTitle()))
                .setContentText(Utils.toText(push.getMessage()))
                .setAutoCancel(false)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        android.app.Notification bigTextNotification = new NotificationCompat.BigTextStyle(notificationBuilder)
                .bigText(Utils.toText(push.getMessage()))
                .setBigContentTitle(Utils.toText(push.getTitle()))
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // intValue keeps only the low 32 bits of the millisecond id; for example, an id of
        // 4294967297 becomes 1.
        notificationManager.notify(Long.valueOf(push.getIdNofication()).intValue(), bigTextNotification);


    }
}
