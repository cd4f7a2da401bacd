/*
 * Shows one channel's name and its current and next program in a home-screen widget, and makes a
 * tap open the app on that channel. Each refresh runs through updateAll. That call loads a single
 * WidgetData from the local store, then builds a fresh RemoteViews for each widget id from that
 * data. The channel is the most recently watched one, or else the active profile's first favorite.
 * Its record comes from the cached channel list after channel rules are applied, and its programs
 * come from the playlist's cached EPG.
 */
package com.obnofen.app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.R
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.playlist.ChannelRules
import com.obnofen.app.data.local.FavoriteEntity
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.local.RecentChannelEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.protocol.XmltvParser
import com.obnofen.app.tv.TvDeepLinks
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking

/**
 * Refresh requests from the system all go through the companion's updateAll, the same path the app
 * uses for its own refreshes.
 */
class EpgNowNextWidget : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        updateAll(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        /**
         * Null ids mean no channel was found, so a tap only opens the main screen; null program
         * lines hide those rows, and that happens only in the no-channel case.
         */
        data class WidgetData(
            val playlistId: String?,
            val channelId: String?,
            val channelName: String,
            val currentProgramLine: String?,
            val nextProgramLine: String?,
        )

        /**
         * Reads the ids of every placed instance and stops before touching the store when none
         * exist.
         */
        fun updateAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val component = ComponentName(context, EpgNowNextWidget::class.java)
            val ids = manager.getAppWidgetIds(component)
            if (ids.isEmpty()) return
            updateAll(context, manager, ids)
        }

        fun updateAll(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetIds: IntArray,
        ) {
            // The data is loaded once and shared, so every instance shows the same channel and
            // programs.
            val data = loadWidgetData(context)
            appWidgetIds.forEach { widgetId ->
                appWidgetManager.updateAppWidget(
                    widgetId,
                    buildViews(context, widgetId, data),
                )
            }
        }

        private fun loadWidgetData(context: Context): WidgetData {
            // Requires the application object to be a ObnofenApp, otherwise the cast throws.
            val app = context.applicationContext as ObnofenApp
            // runBlocking holds the calling thread until all store reads and decoding finish,
            // including when this is called from onUpdate.
            return runBlocking {
                val store = app.localStore
                val profileId = store.getActiveProfileId()

                // Falls back to the first favorite when there is no recent channel.
                val selected = store.getAllRecentChannels().maxByOrNull { it.watchedAtMs }
                    ?: store.getFavorites(profileId).firstOrNull()?.toRecentChannel()

                // With no channel, both lines stay null, which hides both program rows and gives
                // the tap no deep link.
                if (selected == null) {
                    return@runBlocking WidgetData(
                        playlistId = null,
                        channelId = null,
                        channelName = context.getString(R.string.epg_widget_no_channel),
                        currentProgramLine = null,
                        nextProgramLine = null,
                    )
                }

                val channel = loadChannel(store, selected.playlistId, selected.channelId)
                // channel is null when there is no channel cache, decoding fails or the id is
                // missing, so the name stored with the recent or favorite entry is shown instead.
                val channelName = channel?.name ?: selected.channelName
                // For example, a channel whose epgId is blank is looked up by its id, and a
                // channel that could not be loaded is looked up by the selected entry's channelId.
                val epgKey = channel?.epgId?.takeIf { it.isNotBlank() } ?: channel?.id ?: selected.channelId

                val programs = loadEpgPrograms(store, selected.playlistId)
                // A single timestamp serves both lookups, so the current and next program are
                // judged against the same moment.
                val now = System.currentTimeMillis()
                val currentProgram = XmltvParser.currentProgram(programs, epgKey, now)
                val nextProgram = XmltvParser.nextProgram(programs, epgKey, now)
                // Uses a 24-hour pattern in the default locale and time zone.
                val timeFmt = SimpleDateFormat("HH:mm", Locale.getDefault())

                WidgetData(
                    playlistId = selected.playlistId,
                    channelId = selected.channelId,
                    channelName = channelName,
                    currentProgramLine = formatProgramLine(
                        context,
                        currentProgram,
                        timeFmt,
                        context.getString(R.string.epg_no_programs),
                    ),
                    nextProgramLine = formatProgramLine(
                        context,
                        nextProgram,
                        timeFmt,
                        context.getString(R.string.epg_no_programs),
                        startTimeOnly = true,
                    ),
                )
            }
        }

        /**
         * Returns null when the playlist has no channel cache; the rules are applied only if the
         * playlist itself is still stored, and any decode or rule failure also yields null through
         * runCatching.
         */
        private suspend fun loadChannel(store: LocalStore, playlistId: String, channelId: String): Channel? {
            val cache = store.getChannelCache(playlistId) ?: return null
            val playlist = store.getPlaylists().firstOrNull { it.id == playlistId }
            val rules = ChannelRules.load(store, playlistId)
            return runCatching {
                ChannelCache.decodeChannelLoad(cache.jsonPayload).groups
                    // The channel as the list shows it (a renamed channel by its new name).
                    .let { groups -> playlist?.let { rules.apply(groups, it, showHidden = true) } ?: groups }
                    .flatMap { it.channels }
                    .firstOrNull { it.id == channelId }
            }.getOrNull()
        }

        /**
         * A missing EPG cache or a payload that fails to decode gives an empty list, so both
         * program lookups search no programs.
         */
        private suspend fun loadEpgPrograms(store: LocalStore, playlistId: String): List<EpgProgram> {
            val cache = store.getEpgCache(playlistId) ?: return emptyList()
            return runCatching { ChannelCache.decodeEpg(cache.jsonPayload) }.getOrElse { emptyList() }
        }

        /**
         * For example, a program from 20:15 to 21:00 gets "20:15" and "21:00" passed to
         * epg_preview_time, or just "20:15" when startTimeOnly is set; the title and that time
         * then fill epg_widget_program_line.
         */
        private fun formatProgramLine(
            context: Context,
            program: EpgProgram?,
            timeFormat: SimpleDateFormat,
            emptyText: String,
            startTimeOnly: Boolean = false,
        ): String {
            if (program == null) return emptyText
            val time = if (startTimeOnly) {
                timeFormat.format(Date(program.startMs))
            } else {
                context.getString(
                    R.string.epg_preview_time,
                    timeFormat.format(Date(program.startMs)),
                    timeFormat.format(Date(program.stopMs)),
                )
            }
            return context.getString(R.string.epg_widget_program_line, program.title, time)
        }

        private fun buildViews(
            context: Context,
            widgetId: Int,
            data: WidgetData,
        ): RemoteViews {
            // Each call builds the views from scratch, so every text and visibility is set
            // explicitly rather than relying on the layout's defaults.
            val views = RemoteViews(context.packageName, R.layout.epg_now_next_widget)
            views.setTextViewText(R.id.channel_name, data.channelName)
            views.setTextViewText(R.id.now_label, context.getString(R.string.epg_widget_now_label))
            views.setTextViewText(R.id.next_label, context.getString(R.string.epg_widget_next_label))

            if (data.currentProgramLine == null) {
                views.setViewVisibility(R.id.now_program, View.GONE)
            } else {
                views.setViewVisibility(R.id.now_program, View.VISIBLE)
                views.setTextViewText(R.id.now_program, data.currentProgramLine)
            }

            if (data.nextProgramLine == null) {
                views.setViewVisibility(R.id.next_program, View.GONE)
            } else {
                views.setViewVisibility(R.id.next_program, View.VISIBLE)
                views.setTextViewText(R.id.next_program, data.nextProgramLine)
            }
            // The whole widget root is the tap target.
            val openIntent = widgetPendingIntent(context, widgetId, data)
            views.setOnClickPendingIntent(R.id.widget_root, openIntent)
            return views
        }

        private fun widgetPendingIntent(
            context: Context,
            widgetId: Int,
            data: WidgetData,
        ): PendingIntent {
            // The deep link is used only when both ids are present; the explicit MainActivity
            // component means the URI is carried as data rather than used to resolve a target.
            val intent = if (data.playlistId != null && data.channelId != null) {
                Intent(
                    Intent.ACTION_VIEW,
                    TvDeepLinks.channelUri(data.playlistId, data.channelId),
                    context,
                    MainActivity::class.java,
                )
            } else {
                Intent(context, MainActivity::class.java)
            }
            // NEW_TASK is required to start an activity from outside an activity context, and
            // CLEAR_TOP removes any activities stacked above an existing MainActivity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Using the widget id as request code keeps one PendingIntent per widget, and
            // FLAG_UPDATE_CURRENT makes a refresh replace that widget's earlier intent.
            return PendingIntent.getActivity(
                context,
                widgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        /**
         * Gives a favorite the shape of a recent entry so the code above handles both the same
         * way; addedAt fills watchedAtMs but plays no part in the choice, since favorites are only
         * a fallback.
         */
        private fun FavoriteEntity.toRecentChannel() = RecentChannelEntity(
            playlistId = playlistId,
            channelId = channelId,
            channelName = channelName,
            watchedAtMs = addedAt,
        )
    }
}
