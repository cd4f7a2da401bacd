/*
 * Stand-in for androidx.tvprovider:tvprovider, which the Maven registry does not serve. The TV launcher's
 * provider (authority android.media.tv) is a host: these classes only build the Uris and ContentValues of the
 * framework's android.media.tv.TvContract, with only the members WatchNextPublisher and TvChannelPublisher call.
 */
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.content.Context
import android.media.tv.TvContract
import android.net.Uri

/**
 * These calls go straight to the framework's TvContract, whose program Uri builders exist only
 * from API 26; the real TvContractCompat builds these Uris itself and so also runs on older
 * releases.
 */
object TvContractCompat {
    fun buildWatchNextProgramUri(programId: Long): Uri = TvContract.buildWatchNextProgramUri(programId)
    fun buildPreviewProgramUri(programId: Long): Uri = TvContract.buildPreviewProgramUri(programId)
    fun buildPreviewProgramsUriForChannel(channelId: Long): Uri = TvContract.buildPreviewProgramsUriForChannel(channelId)
    /**
     * The real compat call does nothing below API 26; this stub calls the framework method with no
     * version check.
     */
    fun requestChannelBrowsable(context: Context, channelId: Long) = TvContract.requestChannelBrowsable(context, channelId)

    object Channels {
        const val _ID = "_id"
        const val TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW
        const val COLUMN_TYPE = TvContract.Channels.COLUMN_TYPE
        const val COLUMN_DISPLAY_NAME = TvContract.Channels.COLUMN_DISPLAY_NAME
        const val COLUMN_DESCRIPTION = TvContract.Channels.COLUMN_DESCRIPTION
        const val COLUMN_APP_LINK_INTENT_URI = TvContract.Channels.COLUMN_APP_LINK_INTENT_URI
        const val COLUMN_INTERNAL_PROVIDER_ID = TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID
        val CONTENT_URI: Uri = TvContract.Channels.CONTENT_URI
    }

    object PreviewPrograms {
        const val _ID = "_id"
        const val COLUMN_INTERNAL_PROVIDER_ID = TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID
        const val TYPE_CHANNEL = TvContract.PreviewPrograms.TYPE_CHANNEL
        val CONTENT_URI: Uri = TvContract.PreviewPrograms.CONTENT_URI
    }

    object WatchNextPrograms {
        const val _ID = "_id"
        const val COLUMN_INTERNAL_PROVIDER_ID = TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID
        const val WATCH_NEXT_TYPE_CONTINUE = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE
        val CONTENT_URI: Uri = TvContract.WatchNextPrograms.CONTENT_URI
    }
}

/** The columns both program kinds share; each setter writes its TvContract column. */
@Suppress("UNCHECKED_CAST")
abstract class BaseProgramBuilder<T : BaseProgramBuilder<T>> {
    protected val values = ContentValues()
    fun setId(id: Long): T = apply { values.put("_id", id) } as T
    fun setTitle(title: String?): T = apply { values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title) } as T
    fun setDescription(description: String?): T =
        apply { values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description) } as T
    fun setIntentUri(uri: Uri?): T = apply { values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, uri?.toString()) } as T
    fun setPosterArtUri(uri: Uri?): T =
        apply { values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri?.toString()) } as T
    fun setInternalProviderId(id: String?): T =
        apply { values.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id) } as T
    fun setType(type: Int): T = apply { values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type) } as T
    fun setDurationMillis(durationMillis: Int): T =
        apply { values.put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, durationMillis) } as T
    fun setLastPlaybackPositionMillis(positionMillis: Int): T =
        apply { values.put(TvContract.PreviewPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, positionMillis) } as T
}

class WatchNextProgram private constructor(private val values: ContentValues) {
    fun toContentValues(): ContentValues = ContentValues(values)

    class Builder : BaseProgramBuilder<Builder>() {
        fun setWatchNextType(type: Int): Builder =
            apply { values.put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, type) }
        fun build(): WatchNextProgram = WatchNextProgram(ContentValues(values))
    }
}

class PreviewProgram private constructor(private val values: ContentValues) {
    fun toContentValues(): ContentValues = ContentValues(values)

    class Builder : BaseProgramBuilder<Builder>() {
        fun setChannelId(channelId: Long): Builder = apply { values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId) }
        fun build(): PreviewProgram = PreviewProgram(ContentValues(values))
    }
}
