// Stand-in for TPNS's XGPushManager (Tencent TPNS is not served).
// registerPush gives this install a device token (made once, then kept in XGPushConfig's store),
// answers the callback on the main thread and tells the app's XGPushBaseReceiver (manifest action
// com.tencent.android.xg.vip.action.FEEDBACK) through a broadcast, as the TPNS service does.
// Local notifications are kept and shown through NotificationManager when their date/hour/min comes
// (shown at once if that time has passed); clearLocalNotifications drops the pending ones and removes
// the shown ones.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class XGPushManager {
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    static final String EXTRA_OPERATION = "operation";
    static final String EXTRA_RESULT_CODE = "resultCode";
    static final String EXTRA_TOKEN = "token";
    static final String OPERATION_REGISTER = "register";
    static final String OPERATION_SHOWED = "showed";
    private static final String CHANNEL_ID = "tpns_local";

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<Scheduled> pending = new ArrayList<>();
    private static final List<Integer> shownIds = new ArrayList<>();
    private static int nextId = 1;

    private static final class Scheduled implements Runnable {
        final Context context;
        final XGLocalMessage message;
        final int id;

        Scheduled(Context context, XGLocalMessage message, int id) {
            this.context = context;
            this.message = message;
            this.id = id;
        }

        @Override
        public void run() {
            synchronized (XGPushManager.class) {
                pending.remove(this);
                shownIds.add(id);
            }
            show(context, message, id);
        }
    }

    private XGPushManager() {
    }

    /**
     * Unlike TPNS, which gets the token from its servers and can fail, this stub makes a random
     * 40-character hex token on the device and always reports success; the callback's onFail is
     * never called.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        String token = XGPushConfig.getToken(app);
        if (token == null) {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
            XGPushConfig.prefs(app).edit().putString(XGPushConfig.KEY_TOKEN, token).apply();
        }
        final String registered = token;
        handler.post(() -> {
            if (callback != null) {
                callback.onSuccess(registered, 0);
            }
            Intent feedback = new Intent(ACTION_FEEDBACK)
                    .setPackage(app.getPackageName())
                    .putExtra(EXTRA_OPERATION, OPERATION_REGISTER)
                    .putExtra(EXTRA_RESULT_CODE, 0)
                    .putExtra(EXTRA_TOKEN, registered);
            app.sendBroadcast(feedback);
        });
    }

    /** Schedules the message; answers the notification id. */
    public static synchronized long addLocalNotification(Context context, XGLocalMessage message) {
        Context app = context.getApplicationContext();
        Scheduled scheduled = new Scheduled(app, message, nextId++);
        pending.add(scheduled);
        long delay = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
            Date due = format.parse(message.getDate() + message.getHour() + message.getMin());
            delay = Math.max(0, due.getTime() - System.currentTimeMillis());
        } catch (Exception e) {
            // an unreadable date is shown at once
        }
        handler.postDelayed(scheduled, delay);
        return scheduled.id;
    }

    public static synchronized void clearLocalNotifications(Context context) {
        for (Scheduled s : pending) {
            handler.removeCallbacks(s);
        }
        pending.clear();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Integer id : shownIds) {
            nm.cancel(CHANNEL_ID, id);
        }
        shownIds.clear();
    }

    /** Local messages not shown yet; for tests. */
    public static synchronized List<XGLocalMessage> getPendingLocalNotifications() {
        List<XGLocalMessage> list = new ArrayList<>();
        for (Scheduled s : pending) {
            list.add(s.message);
        }
        return list;
    }

    private static void show(Context context, XGLocalMessage message, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setAutoCancel(true);
        nm.notify(CHANNEL_ID, id, builder.build());
        XGPushConfig.addBadge();
        context.sendBroadcast(new Intent(ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_OPERATION, OPERATION_SHOWED)
                .putExtra("title", message.getTitle())
                .putExtra("content", message.getContent())
                .putExtra("msgId", (long) id));
    }
}
