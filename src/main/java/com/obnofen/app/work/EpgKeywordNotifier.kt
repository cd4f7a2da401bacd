/*
 * Posts a notification when an EPG program matches a user keyword. ensureChannel creates the alert
 * channel once on Android O and later, and showMatch calls it before every post. showMatch builds
 * a stable integer id from the keyword, playlist, channel and program start time. It uses that id
 * as both the notification id and the PendingIntent request code. The tap opens MainActivity with
 * the program's identifiers in extras and a deep-link URI.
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
import com.obnofen.app.data.epg.EpgKeywordMatcher
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.tv.TvDeepLinks

object EpgKeywordNotifier {
    const val CHANNEL_ID = "epg_keyword_alerts"

    fun ensureChannel(context: Context) {
        // Notification channels exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        // An existing channel is left untouched, so repeated calls from showMatch cost only this
        // lookup.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.epg_keyword_alert_channel),
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = context.getString(R.string.epg_keyword_alert_channel_desc)
        }
        nm.createNotificationChannel(channel)
    }

    fun canNotify(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun showMatch(
        context: Context,
        playlistId: String,
        program: EpgProgram,
        keyword: String,
        channelName: String?,
        channelId: String = program.channelId,
    ) {
        ensureChannel(context)
        // This returns silently when the user has turned notifications off for the app.
        if (!canNotify(context)) return
        // The same keyword, playlist, channel and start time always give the same string, so a
        // repeated match replaces the earlier notification instead of stacking.
        val notifId = EpgKeywordMatcher.matchNotificationId(
            keywordId = keyword,
            playlistId = playlistId,
            channelId = program.channelId,
            startMs = program.startMs,
        ).hashCode()
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed because the context may not be an activity. CLEAR_TOP brings an
            // existing MainActivity forward.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("playlistId", playlistId)
            putExtra("channelId", channelId)
            putExtra("programStartMs", program.startMs)
            // Intent extras are ignored when PendingIntents are compared, so the data URI keeps
            // each program's intent distinct.
            data = TvDeepLinks.reminderUri(playlistId, channelId, program.startMs)
        }
        // FLAG_IMMUTABLE states mutability explicitly, which API 31 and later require.
        // UPDATE_CURRENT refreshes the extras for a reused request code.
        val pending = PendingIntent.getActivity(
            context,
            notifId,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // A null or blank channel name falls back to the localized unknown-channel label.
        val channelLabel = channelName?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.epg_reminder_unknown_channel)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(program.title)
            .setContentText(
                context.getString(
                    R.string.epg_keyword_alert_notification_body,
                    keyword,
                    channelLabel,
                ),
            )
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        // Posting with an id already in use replaces that notification.
        NotificationManagerCompat.from(context).notify(notifId, notification)
    }
}
