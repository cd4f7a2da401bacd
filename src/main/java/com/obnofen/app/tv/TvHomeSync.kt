/*
 * Builds the Android TV home-screen content from the local store and publishes it. Recent,
 * unfinished watch progress becomes Watch Next items. Favorites become channel items, filled in
 * with cached channel data, the current EPG programme title and a health thumbnail. sync checks
 * platform support, builds both lists, then passes them to publish, which checks support again
 * before calling the two publishers. A cache that fails to decode is treated as empty, so a bad
 * payload does not abort the sync.
 */
package com.obnofen.app.tv

import android.content.Context
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.local.EpgCacheEntity
import com.obnofen.app.data.local.FavoriteEntity
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.local.WatchProgressEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.shared.health.ChannelHealthEntry

object TvHomeSync {

  private const val MAX_WATCH_NEXT = 20
  /**
   * Progress at or above this fraction of the duration counts as finished and is left out of Watch
   * Next.
   */
  private const val COMPLETED_FRACTION = 0.95

  suspend fun sync(context: Context, store: LocalStore) {
    if (!TvHomeSupport.isSupported(context)) return
    val watchNextItems = buildWatchNextItems(store)
    val channelItems = buildChannelItems(store)
    publish(context, watchNextItems, channelItems)
  }

  fun publish(
    context: Context,
    watchNextItems: List<WatchNextPublishItem>,
    channelItems: List<TvChannelPublishItem>,
  ) {
    if (!TvHomeSupport.isSupported(context)) return
    WatchNextPublisher.publish(context, watchNextItems)
    TvChannelPublisher.publish(context, channelItems)
  }

  suspend fun buildWatchNextItems(store: LocalStore): List<WatchNextPublishItem> {
    // The limit applies before filtering, so finished entries shrink the list below 20 instead of
    // being replaced by older ones.
    val recent = store.getRecentWatchProgress(MAX_WATCH_NEXT)
    return recent
      .filter { isIncomplete(it) }
      .map { progress ->
        WatchNextPublishItem(
          internalId = WatchNextPublisher.internalId(progress.playlistId, progress.contentId),
          playlistId = progress.playlistId,
          contentId = progress.contentId,
          contentType = progress.contentType,
          title = progress.title,
          positionMs = progress.positionMs,
          durationMs = progress.durationMs,
          posterUrl = null,
        )
      }
  }

  suspend fun buildChannelItems(store: LocalStore): List<TvChannelPublishItem> {
    val favorites = store.getFavorites()
    if (favorites.isEmpty()) return emptyList()

    val healthByKey = store.getChannelHealthMap()

    // Load channel caches and EPG once per playlist.
    val playlistIds = favorites.map { it.playlistId }.toSet()
    // Keying by playlist decodes each cache once, however many favorites share that playlist.
    val channelsByPlaylist = playlistIds.associateWith { playlistId ->
      loadChannels(store, playlistId)
    }
    val epgByPlaylist = playlistIds.associateWith { playlistId ->
      loadEpgPrograms(store, playlistId)
    }

    return favorites.map { favorite ->
      val channel: Channel = channelsByPlaylist[favorite.playlistId]?.get(favorite.channelId)
        ?: fallbackChannel(favorite)
      val name = channel.name
      val channelLogoUrl = channel.logoUrl
      val description = currentEpgDescription(channel, epgByPlaylist[favorite.playlistId].orEmpty())
      // The lookup key joins the playlist and channel ids with a pipe.
      val health: ChannelHealthEntry? = healthByKey["${favorite.playlistId}|${favorite.channelId}"]
      TvChannelPublishItem(
        internalId = TvChannelPublisher.internalId(favorite.playlistId, favorite.channelId),
        playlistId = favorite.playlistId,
        channelId = favorite.channelId,
        displayName = name,
        channelLogoUrl = channelLogoUrl,
        description = description,
        thumbnailPath = health?.thumbnailPath,
      )
    }
  }

  private suspend fun loadChannels(store: LocalStore, playlistId: String): Map<String, Channel> {
    val cache = store.getChannelCache(playlistId) ?: return emptyMap()
    return runCatching {
      ChannelCache.decodeChannelLoad(cache.jsonPayload)
        .groups
        .flatMap { it.channels }
        .associateBy { it.id }
    }.getOrDefault(emptyMap())
  }

  private suspend fun loadEpgPrograms(store: LocalStore, playlistId: String): List<EpgProgram> {
    val cache: EpgCacheEntity = store.getEpgCache(playlistId) ?: return emptyList()
    return runCatching { ChannelCache.decodeEpg(cache.jsonPayload) }
      .getOrDefault(emptyList())
  }

  private fun fallbackChannel(favorite: FavoriteEntity): Channel {
    return Channel(
      id = favorite.channelId,
      name = favorite.channelName,
      streamUrl = "",
      group = ""
    )
  }

  private fun currentEpgDescription(
    channel: Channel,
    programs: List<EpgProgram>,
  ): String? {
    // Without an EPG id no programme can be matched, so the item has no description.
    val epgId = channel.epgId ?: return null
    val nowMs = System.currentTimeMillis()
    // The interval is half-open, so a show ending exactly now is excluded. If shows overlap, the
    // latest start wins: at 10:45, a 10:30–11:30 show beats a 10:00–11:00 one.
    return programs
      .filter { it.channelId == epgId && it.startMs <= nowMs && nowMs < it.stopMs }
      .maxByOrNull { it.startMs }
      ?.title
  }

  private fun isIncomplete(entity: WatchProgressEntity): Boolean {
    // A non-positive duration would make the ratio meaningless, and zero position means not
    // started. For example, 57000/60000 = 0.95 counts as complete.
    if (entity.durationMs <= 0L || entity.positionMs <= 0L) return false
    return entity.positionMs.toDouble() / entity.durationMs < COMPLETED_FRACTION
  }
}
