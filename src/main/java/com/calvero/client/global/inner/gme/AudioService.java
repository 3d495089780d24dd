/*
 * Runs a foreground service whose notification, when tapped, reopens the activity that started it.
 * startAudio stores that activity's class and its "ic_launcher" drawable id in static fields and
 * then starts the service. The instance the system creates reads those fields in onStartCommand to
 * build the notification, so startAudio must run before the service starts. On Android O and
 * later, a high-importance notification channel is created first and attached to the builder.
 */
package com.calvero.client.global.inner.gme;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.calvero.client.api.utils.RUtil;

public class AudioService extends Service {

    private static Class<? extends Activity> activityClass;

    private static int iconId;

    public AudioService() {
    }

    /**
     * Keeps the activity's class and drawable id for the instance the system starts, because
     * onStartCommand reads them.
     */
    public ComponentName startAudio(Intent intent, Activity activity) {
        activityClass = activity.getClass();
        iconId = RUtil.getDrawableId(activity, "ic_launcher");
        return activity.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs in started mode.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = new Intent(this, activityClass);
        // Notification channels exist only from Android O; on older versions the builder posts
        // without a channel id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = "com.tencent.gme";
            // The user-visible name of the channel.
            CharSequence name = "com.tencent.gme.audio";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);             // Configure the notification channel.
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // This runs on every start with the same id, which Android allows; a repeat call does
            // not create a second channel.
            mNotificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(id);
        }

        // Request code 0 and an immutable flag, which newer Android versions require to be stated
        // when creating a PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pi)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), iconId))
                .setSmallIcon(iconId)
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build(); // 获取构建好的Notification
        // Assigning rather than OR-ing replaces any defaults the builder set, leaving only the
        // default sound.
        notification.defaults = Notification.DEFAULT_SOUND; //设置为默认的声音
        // startForeground needs a non-zero id; 100 is the fixed id this service's notification is
        // shown under.
        startForeground(100, notification);
        // If the system kills the service, it is not recreated until startService is called again.
        return START_NOT_STICKY;
    }
}
