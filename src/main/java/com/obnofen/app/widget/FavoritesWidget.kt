package com.obnofen.app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.R
import com.obnofen.app.data.local.FavoriteEntity
import com.obnofen.app.tv.TvDeepLinks
import kotlinx.coroutines.runBlocking

/**
 * Home-screen widget with the active profile's first four favourite channels, one row each; a tap on a row
 * opens that channel through its deep link, a tap on the header opens the app. Unused rows show the empty-slot
 * text. Made like [EpgNowNextWidget].
 */
class FavoritesWidget : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        updateAll(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        private val ROW_IDS = intArrayOf(
            R.id.favorite_row_1,
            R.id.favorite_row_2,
            R.id.favorite_row_3,
            R.id.favorite_row_4,
        )

        fun updateAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, FavoritesWidget::class.java))
            if (ids.isEmpty()) return
            updateAll(context, manager, ids)
        }

        fun updateAll(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
            val favorites = loadFavorites(context)
            appWidgetIds.forEach { widgetId ->
                appWidgetManager.updateAppWidget(widgetId, buildViews(context, widgetId, favorites))
            }
        }

        private fun loadFavorites(context: Context): List<FavoriteEntity> {
            val store = (context.applicationContext as ObnofenApp).localStore
            // onUpdate has to return finished RemoteViews, so the store is read blocking.
            return runBlocking {
            // A favourite renamed in the studio shows by its new name (its channel override).
            store.getFavorites(store.getActiveProfileId()).take(ROW_IDS.size).map { favorite ->
                store.getChannelOverridesForPlaylist(favorite.playlistId).firstOrNull { it.channelId == favorite.channelId }
                    ?.name?.let { favorite.copy(channelName = it) } ?: favorite
            }
        }
        }

        private fun buildViews(context: Context, widgetId: Int, favorites: List<FavoriteEntity>): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.favorites_widget)
            views.setOnClickPendingIntent(
                R.id.widget_header,
                pendingIntent(context, widgetId * (ROW_IDS.size + 1), Intent(context, MainActivity::class.java)),
            )
            ROW_IDS.forEachIndexed { index, rowId ->
                val favorite = favorites.getOrNull(index)
                if (favorite == null) {
                    views.setTextViewText(rowId, context.getString(R.string.favorites_widget_empty_slot))
                    views.setOnClickPendingIntent(rowId, null)
                    return@forEachIndexed
                }
                views.setTextViewText(rowId, favorite.channelName)
                val open = Intent(
                    Intent.ACTION_VIEW,
                    TvDeepLinks.channelUri(favorite.playlistId, favorite.channelId),
                    context,
                    MainActivity::class.java,
                )
                // One request code per widget and row, so each row keeps its own deep link.
                views.setOnClickPendingIntent(rowId, pendingIntent(context, widgetId * (ROW_IDS.size + 1) + index + 1, open))
            }
            return views
        }

        private fun pendingIntent(context: Context, requestCode: Int, intent: Intent): PendingIntent {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            return PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }
    }
}
