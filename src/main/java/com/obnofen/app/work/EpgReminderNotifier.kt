/*
 * Posts the notification for a due EPG reminder, made like EpgKeywordNotifier: the tap opens MainActivity with
 * the reminder's identifiers in extras and its reminder deep link as data. The parity settings choose what the
 * tap does (reminderDefaultAction, handed on as an extra) and whether the alert wakes the screen.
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
import com.obnofen.app.data.local.EpgReminderEntity
import com.obnofen.app.tv.TvDeepLinks
import com.obnofen.shared.settings.AppParitySettings

/**
 * Holds registration of the high-importance reminder channel, a notification-permission check and
 * posting. showReminder calls the first two before it builds anything.
 */
object EpgReminderNotifier {
    const val CHANNEL_ID = "epg_reminders"
    const val EXTRA_REMINDER_ID = "reminderId"
    const val EXTRA_REMINDER_ACTION = "reminderAction"

    /**
     * Skipped below Android O. Once the channel exists it returns early, so the name, description
     * and importance set here apply only at first creation.
     */
    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.epg_reminder_channel),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = context.getString(R.string.epg_reminder_channel_desc)
        }
        nm.createNotificationChannel(channel)
    }

    fun canNotify(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun showReminder(
        context: Context,
        reminder: EpgReminderEntity,
        channelName: String?,
        parity: AppParitySettings,
    ) {
        ensureChannel(context)
        // Without notification permission the reminder is dropped here, and nothing is retried.
        if (!canNotify(context)) return
        // One id per reminder, used as notification id and request code, so a repeat replaces it.
        val notifId = reminder.id.hashCode()
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // These three keys are plain literals, unlike the two constants below, so any reader
            // of the intent has to use these same names.
            putExtra("playlistId", reminder.playlistId)
            putExtra("channelId", reminder.channelId)
            putExtra("programStartMs", reminder.startMs)
            putExtra(EXTRA_REMINDER_ID, reminder.id)
            // The action goes in as the enum constant's name, so a reader has to map it back by
            // name.
            putExtra(EXTRA_REMINDER_ACTION, parity.reminderDefaultAction.name)
            // The playlist, channel and start time travel twice, once as extras and once inside
            // the reminder deep-link URI set as data.
            data = TvDeepLinks.reminderUri(reminder.playlistId, reminder.channelId, reminder.startMs)
        }
        val pending = PendingIntent.getActivity(
            context,
            notifId,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // A null or blank channel name falls back to the unknown-channel text, which is then
        // formatted into the body.
        val channelLabel = channelName?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.epg_reminder_unknown_channel)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(reminder.programTitle)
            .setContentText(context.getString(R.string.epg_reminder_notification_body, channelLabel))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setTimeoutAfter(parity.reminderPopupTimeoutSec * 1000L)
        if (parity.reminderWakeFromSleep) {
            // With wake-from-sleep on, the same PendingIntent is also set as a high-priority
            // full-screen intent, so it can launch over a sleeping screen. When the setting is
            // off, it stays an ordinary high-priority notification.
            builder.setFullScreenIntent(pending, true)
        }
        NotificationManagerCompat.from(context).notify(notifId, builder.build())
    }
}
