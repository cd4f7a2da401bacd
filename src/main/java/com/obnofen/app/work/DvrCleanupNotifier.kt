/*
 * Tells the user how many recordings the DVR auto-cleanup deleted, made like PlaylistSyncNotifier: one fixed
 * id, so each cleanup run replaces the previous notice; the tap opens MainActivity.
 */
package com.obnofen.app.work

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obnofen.app.MainActivity
import com.obnofen.app.R

/**
 * Channel setup, the permission check and posting are separate calls. showRecordingsDeleted runs
 * the first two itself before it posts.
 */
object DvrCleanupNotifier {
    const val CHANNEL_ID = "dvr_cleanup"
    private const val NOTIFICATION_ID = 0x44_56_52_43 // "DVRC"

    /**
     * Does nothing below Android O, where channels do not exist, and returns early once the
     * channel is registered, so it is cheap to call before every notice. The channel is named with
     * the cleanup setting's label.
     */
    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.settings_dvr_auto_cleanup),
            NotificationManager.IMPORTANCE_LOW,
        )
        manager.createNotificationChannel(channel)
    }

    /**
     * False when the user has turned off notifications for the app. Posting is then skipped rather
     * than attempted.
     */
    fun canNotify(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun showRecordingsDeleted(context: Context, count: Int) {
        // A run that deleted nothing, or a negative count, posts no notice at all.
        if (count <= 0) return
        ensureChannel(context)
        if (!canNotify(context)) return
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The notification id also serves as the request code. With FLAG_UPDATE_CURRENT, each run
        // reuses and refreshes the same PendingIntent.
        val pending = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(context.getString(R.string.settings_dvr_auto_cleanup))
            .setContentText(context.getString(R.string.settings_dvr_auto_cleanup_deleted, count))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }
}
