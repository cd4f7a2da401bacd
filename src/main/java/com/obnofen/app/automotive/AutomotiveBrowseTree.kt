/*
 * Builds the in-car media browse tree and channel search results as Media3 MediaItems from a
 * catalog snapshot. The root "/" lists a Favorites folder and a Groups folder, each only when the
 * snapshot has entries for it. Group folder ids come from AutomotiveBrowseIds.group(displayName),
 * and childrenForParent parses them back to find that group's channels. Channel items carry
 * AutomotiveBrowseIds.channel ids, which resolvePlayableItem parses to look the channel up again.
 * Callers fetch Labels from a Context first and pass them to every call that names folders.
 */
package com.obnofen.app.automotive

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.google.common.collect.ImmutableList
import com.obnofen.app.R
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.playback.buildChannelMediaItem
import com.obnofen.app.playback.buildChannelMediaMetadata
import java.util.Locale

internal object AutomotiveBrowseTree {
    /**
     * Applied after sorting, so search and searchCount return at most 50 channels.
     */
    private const val MAX_SEARCH_RESULTS = 50

    fun labels(context: Context): Labels {
        return Labels(
            favorites = context.getString(R.string.automotive_browse_favorites),
            groups = context.getString(R.string.automotive_browse_groups),
            ungrouped = context.getString(R.string.automotive_browse_ungrouped),
        )
    }

    /**
     * The id "/" is the key childrenForParent maps to rootChildren; the title reuses the groups
     * label.
     */
    fun buildRootItem(
        labels: Labels,
    ): MediaItem = browsableItem(mediaId = "/", title = labels.groups)

    fun childrenForParent(
        parentId: String,
        snapshot: AutomotiveBrowseCatalog.Snapshot,
        labels: Labels,
    ): ImmutableList<MediaItem> {
        // Any other parentId is treated as a group folder id. An id that doesn't parse, or a name
        // matching no group, yields an empty list.
        val items = when (parentId) {
            "/" -> rootChildren(snapshot, labels)
            "favorites" -> snapshot.favoriteChannels
                .map(::playableChannelItem)
            "groups" -> groupFolderItems(snapshot.groups, labels)
            else -> AutomotiveBrowseIds.parseGroupName(parentId)?.let { groupName ->
                channelsForGroup(snapshot.groups, groupName, labels)
                    .map(::playableChannelItem)
            } ?: emptyList()
        }

        return ImmutableList.copyOf(items)
    }

    /**
     * Runs the whole search again just to count, so the count is capped at MAX_SEARCH_RESULTS like
     * search.
     */
    fun searchCount(query: String, snapshot: AutomotiveBrowseCatalog.Snapshot): Int =
        searchChannels(query, snapshot).size

    fun search(query: String, snapshot: AutomotiveBrowseCatalog.Snapshot): ImmutableList<MediaItem> =
        ImmutableList.copyOf(
            searchChannels(query, snapshot).map(::playableChannelItem),
        )

    fun resolvePlayableItem(
        mediaId: String?,
        snapshot: AutomotiveBrowseCatalog.Snapshot,
    ): MediaItem? {
        // A null id, an id that isn't a channel id, or a channel missing from the snapshot each
        // give null.
        val channelId = AutomotiveBrowseIds.parseChannelId(mediaId ?: return null) ?: return null
        val channel = snapshot.channelsById[channelId] ?: return null
        return playableChannelItem(channel)
    }

    private fun rootChildren(
        snapshot: AutomotiveBrowseCatalog.Snapshot,
        labels: Labels,
    ): List<MediaItem> = buildList {
        if (snapshot.favoriteChannels.isNotEmpty()) {
            add(browsableItem("favorites", labels.favorites))
        }
        if (snapshot.groups.isNotEmpty()) {
            add(browsableItem("groups", labels.groups))
        }
    }

    /**
     * Groups without channels get no folder. The id is built from the display name, so a
     * blank-named group gets the ungrouped label as its id.
     */
    private fun groupFolderItems(
        groups: List<ChannelGroup>,
        labels: Labels,
    ): List<MediaItem> = groups
        .filter { group -> group.channels.isNotEmpty() }
        .map { group ->
            val groupName = group.displayName(labels)
            browsableItem(
                mediaId = AutomotiveBrowseIds.group(groupName),
                title = groupName,
            )
        }

    /**
     * Matches on display name, so a blank-named group is found through the ungrouped label. When
     * several groups share a display name, only the first one's channels are returned.
     */
    private fun channelsForGroup(
        groups: List<ChannelGroup>,
        groupName: String,
        labels: Labels,
    ): List<Channel> = groups.firstOrNull { group -> group.displayName(labels) == groupName }
        ?.channels
        .orEmpty()

    private fun ChannelGroup.displayName(labels: Labels): String =
        name.ifBlank { labels.ungrouped }

    private fun searchChannels(
        query: String,
        snapshot: AutomotiveBrowseCatalog.Snapshot,
    ): List<Channel> {
        // Example: "  News " becomes "news", which matches a channel named "BBC News" or one whose
        // group contains "news". A blank query matches nothing.
        val normalizedQuery = query.trim().lowercase(Locale.ROOT)
        if (normalizedQuery.isEmpty()) return emptyList()

        return snapshot.groups
            .asSequence()
            .flatMap { group -> group.channels.asSequence() }
            .distinctBy { channel -> channel.id }
            .filter { channel ->
                channel.name.lowercase(Locale.ROOT).contains(normalizedQuery) ||
                    channel.group.lowercase(Locale.ROOT).contains(normalizedQuery)
            }
            .sortedBy { channel -> channel.name.lowercase(Locale.ROOT) }
            .take(MAX_SEARCH_RESULTS)
            .toList()
    }

    private fun browsableItem(
        mediaId: String,
        title: String,
    ): MediaItem = MediaItem.Builder()
        .setMediaId(mediaId)
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(title)
                .setIsBrowsable(true)
                .setIsPlayable(false)
                .build(),
        )
        .build()

    private fun playableChannelItem(channel: Channel): MediaItem {
        // The group becomes the subtitle, and the flags mark a leaf that plays but can't be
        // opened.
        val metadata = buildChannelMediaMetadata(channel)
            .buildUpon()
            .setSubtitle(channel.group)
            .setIsBrowsable(false)
            .setIsPlayable(true)
            .build()

        // The browse id is the item's media id: onAddMediaItems and resolvePlayableItem read the channel from it.
        return buildChannelMediaItem(channel, metadata, true, false)
            .buildUpon()
            .setMediaId(AutomotiveBrowseIds.channel(channel.id))
            .build()
    }

    data class Labels(
        val favorites: String,
        val groups: String,
        val ungrouped: String,
    )
}
