package com.calvero.common.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * Start-up and system-setting helpers of the SDK: the foreground tracker registered when the
 * application is created, the app's notification settings, and whether notifications are allowed.
 */
object SdkInitializer {

    /**
     * Registers the activity lifecycle tracker for the application; later calls keep the first one.
     */
    fun initialize(application: Application) {
        ForegroundTracker.getOrCreate(application)
    }

    /**
     * Opens the system settings page where the user allows this app's notifications (the app
     * details page before Android 8).
     */
    fun init(context: Context) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:" + context.packageName))
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * True when the user allows this app's notifications.
     */
    fun isReady(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
