/*
 * Runs the app's single ExoPlayer inside a Media3 library session, so the app's own controllers
 * and car or other external controllers all drive the same player. onCreate builds the player from
 * the PlaybackState.parity settings and attaches listeners that push playback, resolution,
 * frame-rate, dropped-frame and bandwidth figures into the shared PlaybackState. It then builds
 * the session with a callback that serves the automotive browse tree, search and tune requests.
 * The catalog invalidation listener and the companion's instance field let outside code push
 * browse-tree and channel-metadata changes into the live session, and onDestroy clears both before
 * releasing the player.
 */
package com.obnofen.app.playback

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.OptIn
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionCommands
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.R
import com.obnofen.app.automotive.AndroidAutomotiveMediaIntegration
import com.obnofen.app.automotive.AutomotiveBrowseCatalog
import com.obnofen.app.automotive.AutomotiveBrowseIds
import com.obnofen.app.automotive.AutomotiveBrowseTree
import com.obnofen.app.automotive.AutomotiveTuneBridge

class PlaybackService : MediaLibraryService() {
    /**
     * Null until the end of onCreate and again after onDestroy; onGetSession hands this value to
     * every controller.
     */
    private var mediaLibrarySession: MediaLibrarySession? = null
    /**
     * Set first thing in onCreate, then read by the browse callbacks and notifyBrowseTreeChanged
     * for as long as the service lives.
     */
    private lateinit var browseLabels: AutomotiveBrowseTree.Labels
    /**
     * Main-thread scope for the startup catalog refresh; onDestroy cancels it so the refresh
     * cannot outlive the service.
     */
    private val serviceScope = MainScope()

    @OptIn(UnstableApi::class)
    override fun onCreate() {
        super.onCreate()
        browseLabels = AutomotiveBrowseTree.labels(this)
        createNotificationChannel()
        // Each failed load is retried after a fixed 2,000 ms wait instead of a growing delay, with
        // MAX_LOAD_RETRIES passed as the minimum retry count.
        val loadErrorHandlingPolicy = object : DefaultLoadErrorHandlingPolicy(MAX_LOAD_RETRIES) {
            override fun getRetryDelayMsFor(
                loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo,
            ): Long = RETRY_DELAY_MS
        }
        // The parity, low-latency and user-agent values are read once here, so later changes reach
        // only a player built by a new service.
        val loadControl = PlaybackParity.loadControl(PlaybackState.parity)
        val mediaSourceFactory = createMediaSourceFactory(
            context = this,
            lowLatencyHls = PlaybackState.lowLatencyHlsEnabled,
            loadErrorHandlingPolicy = loadErrorHandlingPolicy,
            userAgent = PlaybackState.resolvedUserAgent(),
        )
        // Seeking back and seeking forward use the same skip step.
        val player = ExoPlayer.Builder(this)
            .setRenderersFactory(PlaybackParity.renderersFactory(this, PlaybackState.parity))
            .setLoadControl(loadControl)
            .setMediaSourceFactory(mediaSourceFactory)
            .setSeekBackIncrementMs(PlaybackState.parity.skipStepMs())
            .setSeekForwardIncrementMs(PlaybackState.parity.skipStepMs())
            .build()
        AudioOffsetState.offsetMs = PlaybackState.parity.audioOffsetMs
        player.trackSelectionParameters = PlaybackParity.applyAudioTrackPreferences(
            player.trackSelectionParameters,
            PlaybackState.parity,
        )
        // One probe is shared by the frame listener and the tracks and item listeners, which reset
        // it so release times from an earlier stream or rate never mix into a new estimate.
        val frameRateProbe = FrameRateProbe()
        player.setVideoFrameMetadataListener { _, releaseTimeNs, format, _ ->
            updateContentFormat(format, frameRateProbe, releaseTimeNs)
        }
        player.addAnalyticsListener(object : AnalyticsListener {
            override fun onDroppedVideoFrames(
                eventTime: AnalyticsListener.EventTime,
                droppedFrames: Int,
                elapsedMs: Long,
            ) {
                // Keeps a running total in PlaybackState, and only positive counts are added.
                if (droppedFrames > 0) {
                    PlaybackState.droppedVideoFrames += droppedFrames
                }
            }

            override fun onBandwidthEstimate(
                eventTime: AnalyticsListener.EventTime,
                totalLoadTimeMs: Int,
                totalBytesLoaded: Long,
                bitrateEstimate: Long,
            ) {
                // Converts bits per second to kbps with integer division, e.g. 2,500,000 becomes
                // 2500; 800 would become 0, so it is raised to 1 to keep any positive estimate
                // visible; zero or negative means unknown and is stored as null.
                PlaybackState.bandwidthEstimateKbps = if (bitrateEstimate > 0L) {
                    ((bitrateEstimate / 1000).toInt()).coerceAtLeast(1)
                } else {
                    null
                }
            }
        })
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                PlaybackState.isPlaying = isPlaying
            }

            override fun onTracksChanged(tracks: Tracks) {
                // A declared rate from the track formats replaces the current value; when none is
                // declared the value is left alone, so a probe estimate keeps standing.
                val declared = VideoFormatHelper.frameRate(tracks)
                if (declared > 0f) {
                    PlaybackState.contentFrameRate = declared
                    frameRateProbe.reset()
                }
            }

            // Clears the per-item figures so a newly tuned item does not show the previous item's
            // size, frame rate or quality stats until its own frames arrive.
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                PlaybackState.contentFrameRate = 0f
                PlaybackState.contentVideoWidth = 0
                PlaybackState.contentVideoHeight = 0
                PlaybackState.resetStreamQualityStats()
                frameRateProbe.reset()
            }
        })

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; FLAG_IMMUTABLE is
        // required on newer Android versions.
        val openApp = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val session = MediaLibrarySession.Builder(
            this,
            player,
            AutomotiveLibraryCallback(),
        )
            .setSessionActivity(openApp)
            .build()

        // instance is set before mediaLibrarySession, so applyChannelMetadata returns early until
        // the session is stored, which is why the metadata is applied directly here once.
        instance = this
        applyChannelMetadataToPlayer(session.player)
        // The listener captures this session and is removed in onDestroy, so invalidations never
        // reach a released session.
        AutomotiveBrowseCatalog.setInvalidationListener {
            notifyBrowseTreeChanged(session)
        }
        mediaLibrarySession = session
        // The browse tree starts from the stored channels; the app's view model refreshes it as they change.
        (application as? ObnofenApp)?.let { app ->
            serviceScope.launch { runCatching { AndroidAutomotiveMediaIntegration.refreshCatalog(app.localStore) } }
        }

        // Uses the fixed id and the channel created above; on Android 8.0 and later, that channel
        // must exist before the notification is posted.
        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this)
                .setNotificationId(NOTIFICATION_ID)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .build(),
        )
    }

    /**
     * Tells connected browsers which nodes changed and their new child counts: the root always,
     * and favorites or groups only when they are non-empty. The favorites count is taken from the
     * catalog list directly, while the root and groups counts come from the built tree.
     */
    private fun notifyBrowseTreeChanged(session: MediaLibrarySession) {
        val catalog = AutomotiveBrowseCatalog.current()
        val rootSize = AutomotiveBrowseTree.childrenForParent(
            "/",
            catalog,
            browseLabels,
        ).size
        session.notifyChildrenChanged("/", rootSize, null)
        if (catalog.favoriteChannels.isNotEmpty()) {
            session.notifyChildrenChanged(
                "favorites",
                catalog.favoriteChannels.size,
                null,
            )
        }
        if (catalog.groups.isNotEmpty()) {
            val groupsSize = AutomotiveBrowseTree.childrenForParent(
                "groups",
                catalog,
                browseLabels,
            ).size
            session.notifyChildrenChanged("groups", groupsSize, null)
        }
    }

    private fun updateContentFormat(
        format: Format,
        frameRateProbe: FrameRateProbe,
        releaseTimeNs: Long,
    ) {
        // Width and height are updated only when positive, so a format with unknown size keeps the
        // last known size.
        if (format.width > 0) {
            PlaybackState.contentVideoWidth = format.width
        }
        if (format.height > 0) {
            PlaybackState.contentVideoHeight = format.height
        }
        // A usable declared rate wins and resets the probe, so the frame-timing estimate runs only
        // while no rate is declared.
        if (format.hasUsableFrameRate()) {
            PlaybackState.contentFrameRate = format.frameRate
            frameRateProbe.reset()
            return
        }
        // No declared frame rate: estimate it from frame release times.
        val measured = frameRateProbe.note(releaseTimeNs)
        // The probe returns zero or less until it has an estimate; the stored rate is left alone
        // until then.
        if (measured > 0f) {
            PlaybackState.contentFrameRate = measured
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? =
        mediaLibrarySession

    /**
     * Swiping the app away stops the service only when there is no player, nothing is set to play,
     * or the playlist is empty; otherwise the service keeps running and playback continues.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = mediaLibrarySession?.player
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        // Order matters: the catalog listener and the coroutine go first so nothing touches the
        // session while it is being torn down; the player is released before the session that
        // wraps it.
        AutomotiveBrowseCatalog.setInvalidationListener(null)
        serviceScope.cancel()
        PlaybackState.isPlaying = false
        mediaLibrarySession?.run {
            player.release()
            release()
        }
        mediaLibrarySession = null
        // Clears the field only if it still points at this service, so a newer service created
        // before this one is destroyed keeps its registration.
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            getString(R.string.playback_notification_channel),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = getString(R.string.playback_notification_channel_desc)
        }
        // IMPORTANCE_LOW posts without sound; creating a channel whose id already exists updates
        // its name and description instead of failing.
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    /**
     * An inner class, so it can read browseLabels and the service's packageName.
     */
    private inner class AutomotiveLibraryCallback : MediaLibrarySession.Callback {
        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
        ): MediaSession.ConnectionResult {
            // Other controllers get play/pause, seeking within the current item or to its
            // default position, and setting an item, which is how a browsed channel is tuned
            // (onAddMediaItems). The app's own controllers (player screen, PiP) get the default
            // player commands.
            val playerCommands = if (controller.packageName == packageName) {
                // Compares package names, so any controller running in this app's package gets the
                // full default command set.
                MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS
            } else Player.Commands.Builder()
                .addAll(
                    Player.COMMAND_PLAY_PAUSE,
                    Player.COMMAND_PREPARE,
                    Player.COMMAND_SET_MEDIA_ITEM,
                    Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM,
                    Player.COMMAND_SEEK_TO_DEFAULT_POSITION,
                )
                .build()
            // Every controller may browse the library; search is only offered to Android Auto /
            // Automotive controllers.
            val sessionCommands = MediaSession.ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS.buildUpon().apply {
                // Search is removed from the defaults for everyone and added back only for
                // automotive or Auto companion controllers.
                remove(SessionCommand.COMMAND_CODE_LIBRARY_SEARCH)
                if (session.isAutomotiveController(controller) ||
                    session.isAutoCompanionController(controller)
                ) {
                    add(SessionCommand.COMMAND_CODE_LIBRARY_SEARCH)
                }
            }.build()
            // Every controller is accepted; only the command sets differ.
            return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailablePlayerCommands(playerCommands)
                .setAvailableSessionCommands(sessionCommands)
                .build()
        }

        /**
         * The root item depends only on the labels, not on the catalog, so it stays valid while
         * channels change.
         */
        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: MediaLibraryService.LibraryParams?,
        ): ListenableFuture<LibraryResult<MediaItem>> =
            Futures.immediateFuture(
                LibraryResult.ofItem(
                    AutomotiveBrowseTree.buildRootItem(browseLabels),
                    params,
                ),
            )

        override fun onGetChildren(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: MediaLibraryService.LibraryParams?,
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            // Builds the whole child list from the current catalog snapshot; page and pageSize are
            // not consulted.
            val children = AutomotiveBrowseTree.childrenForParent(
                parentId,
                AutomotiveBrowseCatalog.current(),
                browseLabels,
            )
            return Futures.immediateFuture(LibraryResult.ofItemList(children, params))
        }

        override fun onSearch(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            query: String,
            params: MediaLibraryService.LibraryParams?,
        ): ListenableFuture<LibraryResult<Void>> {
            // Media3 search takes two steps: this call only reports the result count, and the
            // browser then fetches items through onGetSearchResult, which runs the search again
            // against the catalog at that time.
            val resultCount = AutomotiveBrowseTree.searchCount(query, AutomotiveBrowseCatalog.current())
            session.notifySearchResultChanged(browser, query, resultCount, params)
            return Futures.immediateFuture(LibraryResult.ofVoid())
        }

        override fun onGetSearchResult(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            query: String,
            page: Int,
            pageSize: Int,
            params: MediaLibraryService.LibraryParams?,
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            val results = AutomotiveBrowseTree.search(query, AutomotiveBrowseCatalog.current())
            return Futures.immediateFuture(LibraryResult.ofItemList(results, params))
        }

        /**
         * Items that already carry a URI (the player screen's) pass through as they are; other ids
         * resolve in the browse tree, and ids that do not resolve are dropped, so the returned list
         * may be empty. Only the first resolved item can request a tune, and only when its id
         * parses as a channel id.
         */
        override fun onAddMediaItems(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>,
        ): ListenableFuture<MutableList<MediaItem>> {
            // One snapshot, so every id in the request resolves against the same catalog.
            val snapshot = AutomotiveBrowseCatalog.current()
            val resolved = mediaItems.mapNotNull { item ->
                item.takeIf { it.localConfiguration != null }
                    ?: AutomotiveBrowseTree.resolvePlayableItem(item.mediaId, snapshot)
            }.toMutableList()
            // For [a, b], only a's id is parsed; if it is not a channel id, nothing is tuned. The
            // tune request is made before the future is returned, and its result is not used.
            resolved.firstOrNull()?.mediaId
                ?.let(AutomotiveBrowseIds::parseChannelId)
                ?.let(AutomotiveTuneBridge::requestTune)
            return Futures.immediateFuture(resolved)
        }
    }

    /**
     * Routes HLS items to a dedicated HLS factory and all other items to the default factory; both
     * share one data-source chain carrying the user agent.
     */
    private class LowLatencyHlsMediaSourceFactory(
        context: Context,
        private val lowLatencyHls: Boolean,
        loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
        userAgent: String,
    ) : MediaSource.Factory {
        private val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
        private val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)
        private val defaultFactory = DefaultMediaSourceFactory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        /**
         * Chunkless preparation builds tracks from the playlist's declared information instead of
         * first loading media segments.
         */
        private val lowLatencyHlsFactory = HlsMediaSource.Factory(dataSourceFactory)
            .setAllowChunklessPreparation(true)
            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)

        /**
         * HLS routing also needs the lowLatencyHls flag; for example, an item with MIME type
         * application/x-mpegURL or a URI containing LIVE.M3U8 takes the HLS factory, and an MP4
         * URI takes the default one.
         */
        override fun createMediaSource(mediaItem: MediaItem): MediaSource =
            if (lowLatencyHls && mediaItem.isHlsMediaItem()) {
                lowLatencyHlsFactory.createMediaSource(mediaItem)
            } else {
                defaultFactory.createMediaSource(mediaItem)
            }

        /**
         * Reports only the default factory's supported types.
         */
        override fun getSupportedTypes(): IntArray = defaultFactory.supportedTypes

        override fun setDrmSessionManagerProvider(
            drmSessionManagerProvider: DrmSessionManagerProvider,
        ): MediaSource.Factory {
            // Forwards to both factories so either route sees the same DRM setup; returning this
            // keeps builder-style chaining working.
            defaultFactory.setDrmSessionManagerProvider(drmSessionManagerProvider)
            lowLatencyHlsFactory.setDrmSessionManagerProvider(drmSessionManagerProvider)
            return this
        }

        override fun setLoadErrorHandlingPolicy(
            loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
        ): MediaSource.Factory {
            // Both factories receive the same policy, matching what the constructor set.
            defaultFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
            lowLatencyHlsFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
            return this
        }

        private fun MediaItem.isHlsMediaItem(): Boolean {
            val mimeType = localConfiguration?.mimeType
            // The declared MIME type is checked first; the URI text is the fallback when it is
            // absent or different.
            if (mimeType == MimeTypes.APPLICATION_M3U8) return true
            return localConfiguration?.uri?.isHlsUri() == true
        }

        private fun Uri.isHlsUri(): Boolean =
            toString().lowercase().contains(".m3u8")
    }

    companion object {
        /**
         * The same id and channel id are passed to the notification provider in onCreate.
         */
        private const val NOTIFICATION_ID = 1001
        private const val NOTIFICATION_CHANNEL_ID = "obnofen_playback"
        private const val MAX_LOAD_RETRIES = 3
        private const val RETRY_DELAY_MS = 2_000L

        @Volatile
        private var instance: PlaybackService? = null

        /**
         * Silently does nothing when no service is running or its session is not yet stored.
         */
        fun applyChannelMetadata() {
            val service = instance ?: return
            val session = service.mediaLibrarySession ?: return
            applyChannelMetadataToPlayer(session.player)
        }

        /**
         * Returns without change when there is no channel title or the playlist is empty, and
         * skips the replace when the metadata is already equal, avoiding a needless timeline
         * update; only the current item is changed.
         */
        private fun applyChannelMetadataToPlayer(player: Player) {
            val title = PlaybackState.channelTitle ?: return
            val metadata = buildChannelMediaMetadata(title, PlaybackState.channelArtworkUri)
            if (player.mediaItemCount == 0) return
            val index = player.currentMediaItemIndex
            val current = player.getMediaItemAt(index)
            if (current.mediaMetadata == metadata) return
            player.replaceMediaItem(index, current.buildUpon().setMediaMetadata(metadata).build())
        }

        @OptIn(UnstableApi::class)
        private fun createMediaSourceFactory(
            context: Context,
            lowLatencyHls: Boolean,
            loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
            userAgent: String,
        ): MediaSource.Factory {
            val httpDataSourceFactory = DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
            val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)
            // With low-latency HLS off, a plain default factory is returned; otherwise the wrapper
            // is returned, and it builds its own data-source chain from the same context and user
            // agent.
            if (!lowLatencyHls) {
                return DefaultMediaSourceFactory(dataSourceFactory)
                    .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
            }
            return LowLatencyHlsMediaSourceFactory(
                context = context,
                lowLatencyHls = true,
                loadErrorHandlingPolicy = loadErrorHandlingPolicy,
                userAgent = userAgent,
            )
        }
    }
}
