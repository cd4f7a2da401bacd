/*
 * Stand-in for androidx.media3:media3-exoplayer-hls, which the Maven registry does not serve. Only the
 * members PlaybackService calls: HlsMediaSource.Factory hands every item on to media3's
 * ProgressiveMediaSource (not DefaultMediaSourceFactory, which hands HLS items back to this factory), so
 * progressive streams still play; HLS playlists themselves need the real module.
 */
package androidx.media3.exoplayer.hls

import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

@UnstableApi
class HlsMediaSource private constructor() {

    class Factory(dataSourceFactory: DataSource.Factory) : MediaSource.Factory {
        private val delegate = ProgressiveMediaSource.Factory(dataSourceFactory)

        /** Chunkless preparation is an HLS option; the progressive hand-on has nothing to set. */
        fun setAllowChunklessPreparation(allowChunklessPreparation: Boolean): Factory = this

        override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): Factory {
            delegate.setDrmSessionManagerProvider(drmSessionManagerProvider)
            return this
        }

        override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): Factory {
            delegate.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
            return this
        }

        override fun getSupportedTypes(): IntArray = delegate.supportedTypes

        override fun createMediaSource(mediaItem: MediaItem): MediaSource = delegate.createMediaSource(mediaItem)
    }
}
