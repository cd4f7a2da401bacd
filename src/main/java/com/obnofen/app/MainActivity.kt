/*
 * Hosts the app's Compose UI, showing the TV screen or the phone screen depending on the UI mode,
 * and passes launch, reminder, deep-link and search intents to the view model. On non-TV devices
 * it also runs picture-in-picture. A MediaController connected to PlaybackService plays and
 * pauses, and a not-exported broadcast receiver turns the PendingIntents behind the PiP
 * RemoteActions into controller calls or into showing the channel picker. The PiP actions are
 * rebuilt from PlaybackState.isPlaying whenever playback or PiP mode changes. viewModelRef is only
 * assigned during the first composition, so callbacks that can run earlier check isInitialized
 * first.
 */
package com.obnofen.app

import android.Manifest
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.KeyEvent
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.obnofen.app.cast.CastManager
import com.obnofen.app.i18n.ParityLocaleHelper
import com.obnofen.app.playback.PlaybackService
import com.obnofen.app.playback.PlaybackState
import com.obnofen.app.tv.FireTvSupport
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.ObnofenViewModelFactory
import com.obnofen.app.ui.screens.ObnofenAppScreen
import com.obnofen.app.ui.screens.TvObnofenScreen
import com.obnofen.app.ui.theme.ObnofenTheme

class MainActivity : ComponentActivity() {

    /**
     * Recomputed on every read from the current configuration: the type bits are masked out of
     * uiMode, so only the television type gives true.
     */
    val tvMode: Boolean
        get() = (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
            Configuration.UI_MODE_TYPE_TELEVISION
    /**
     * Non-null from the first connect attempt until onDestroy; together with pipMediaController it
     * stops connectPipMediaController from connecting twice.
     */
    private var pipControllerFuture: ListenableFuture<MediaController>? = null
    private var pipMediaController: MediaController? = null
    /**
     * Kept so the same listener object can be removed on reconnect and in onDestroy before the
     * controller is released.
     */
    private var pipPlaybackListener: Player.Listener? = null
    /**
     * Assigned inside setContent, so it is uninitialized until the first composition has run.
     */
    private lateinit var viewModelRef: ObnofenViewModel

    private val pipActionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                // Does nothing while the controller is still connecting or failed to connect,
                // because pipMediaController is then null.
                ACTION_PIP_PLAY -> pipMediaController?.play()
                ACTION_PIP_PAUSE -> pipMediaController?.pause()
                ACTION_PIP_CHANGE_CHANNEL -> {
                    if (::viewModelRef.isInitialized) {
                        viewModelRef.showPipChannelPicker()
                    }
                }
            }
            // Rebuilds the PiP buttons after any action so the play/pause icon follows the new
            // state; updatePipActions returns early when not in PiP.
            updatePipActions()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Done in attachBaseContext, which runs before onCreate, so every resource lookup in this
        // activity goes through the wrapped context.
        super.attachBaseContext(ParityLocaleHelper.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cast, the PiP receiver and the media controller are set up only off TV, matching the
        // tvMode guards in onDestroy and enterPipIfPlaying.
        if (!tvMode) {
            CastManager.initialize(applicationContext)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.registerReceiver(
                    this,
                    pipActionReceiver,
                    IntentFilter().apply {
                        addAction(ACTION_PIP_PLAY)
                        addAction(ACTION_PIP_PAUSE)
                        addAction(ACTION_PIP_CHANGE_CHANNEL)
                    },
                    ContextCompat.RECEIVER_NOT_EXPORTED,
                )
            }
            connectPipMediaController()
        }
        // Runs on every create; the helper itself skips TV and releases below Android 13.
        requestNotificationPermissionIfNeeded()

        enableEdgeToEdge()
        // A null bundle means a fresh start rather than a recreation after rotation or process
        // restore.
        val isColdStart = savedInstanceState == null
        // Captured once, so setLaunchContext keeps seeing the original launch intent even after
        // onNewIntent replaces the activity's intent.
        val launchIntent = intent
        setContent {
            val application = this@MainActivity.application
            val vm: ObnofenViewModel = viewModel(
                factory = ObnofenViewModelFactory(application),
            )
            viewModelRef = vm
            // SideEffect runs after every successful composition, so the same launch context may
            // be passed many times.
            SideEffect { vm.setLaunchContext(isColdStart, isLauncherIntent(launchIntent)) }
            val state by vm.state.collectAsState()
            ObnofenTheme(parity = state.parity) {
                // Here intent is the activity's current intent, read again on each recomposition;
                // only the voice-search handler below skips an intent it has already handled.
                vm.handleReminderIntent(intent)
                vm.handleTvDeepLink(intent?.data)
                handleVoiceSearchIntent(intent)
                if (tvMode) {
                    TvObnofenScreen(viewModel = vm)
                } else {
                    ObnofenAppScreen(
                        viewModel = vm,
                        onEnterPip = ::enterPipIfPlaying,
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later recompositions read the new one, which also
        // covers the case where the view model is not ready yet.
        setIntent(intent)
        if (::viewModelRef.isInitialized) {
            viewModelRef.handleReminderIntent(intent)
            viewModelRef.handleTvDeepLink(intent.data)
            handleVoiceSearchIntent(intent)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // A long-pressed or repeated Back on Fire TV goes straight to default dispatch.
        if (tvMode &&
            FireTvSupport.isFireTv(this) &&
            event.keyCode == KeyEvent.KEYCODE_BACK &&
            (event.isLongPress || event.repeatCount > 0)
        ) {
            return super.dispatchKeyEvent(event)
        }

        // The search key is acted on only on ACTION_DOWN and is consumed even if the view model is
        // not ready; its ACTION_UP falls through to the default dispatch.
        if (tvMode && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (::viewModelRef.isInitialized) {
                viewModelRef.handleSearchKeyPress()
                if (viewModelRef.state.value.parity.preferVoiceSearch) {
                    startSystemVoiceSearch()
                }
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /** The search intent last handed to the view model: each intent is handled once, not on every recomposition. */
    private var lastVoiceSearchIntent: Intent? = null

    fun handleVoiceSearchIntent(intent: Intent?) {
        // The identity check skips the same Intent object on each recomposition, while a new
        // intent from onNewIntent is a different object and goes through.
        if (intent?.action != Intent.ACTION_SEARCH || intent === lastVoiceSearchIntent) return
        val query = intent.getStringExtra(SearchManager.QUERY) ?: return
        // The intent is recorded only once the view model has received it, so an intent that
        // arrives early is still handled by the first composition.
        if (::viewModelRef.isInitialized) {
            lastVoiceSearchIntent = intent
            viewModelRef.handleVoiceSearchQuery(query)
        }
    }

    @Suppress("DEPRECATION")
    private fun startSystemVoiceSearch() {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val component = ComponentName(this@MainActivity, MainActivity::class.java)
        // Arguments are: no initial query, do not select it, this activity as the search target,
        // no app search data, not global search.
        searchManager.startSearch(
            null,
            false,
            component,
            null,
            false,
        )
    }

    /**
     * The result callback below is empty, so a denial is not acted on.
     */
    private fun requestNotificationPermissionIfNeeded() {
        if (tvMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val permissionGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (!permissionGranted) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Registered in a property initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /**
     * Called when the user leaves by choice, for example by pressing Home; it does nothing on TV
     * or when nothing is playing.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (tvMode || !PlaybackState.isPlaying) return

        if (PlaybackState.autoPipOnLeave) {
            enterPipIfPlaying()
        } else {
            // Don't auto-shrink on Home; just show a hint.
            Toast.makeText(this, R.string.pip_home_hint, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration,
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Mirrored into the shared PlaybackState so code outside this activity can read the PiP
        // state.
        PlaybackState.isInPipMode = isInPictureInPictureMode
        if (isInPictureInPictureMode) {
            updatePipActions()
        } else if (::viewModelRef.isInitialized) {
            // On leaving PiP, this closes a channel picker that the PiP change-channel action may
            // have opened.
            viewModelRef.hidePipChannelPicker()
        }
    }

    override fun onDestroy() {
        if (!tvMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // runCatching absorbs the exception that unregisterReceiver throws if the receiver was
            // never registered.
            runCatching { unregisterReceiver(pipActionReceiver) }
        }
        // The listener is removed before release so no callback reaches updatePipActions during
        // teardown.
        pipPlaybackListener?.let { pipMediaController?.removeListener(it) }
        pipPlaybackListener = null
        pipMediaController?.release()
        pipMediaController = null
        // releaseFuture also covers a connection that is still pending when the activity is
        // destroyed.
        pipControllerFuture?.let { MediaController.releaseFuture(it) }
        pipControllerFuture = null
        PlaybackState.isInPipMode = false
        super.onDestroy()
    }

    fun enterPipIfPlaying() {
        if (tvMode) return
        if (!PlaybackState.isPlaying) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) return
        // Skips entering PiP again when the activity is already in PiP.
        if (isInPictureInPictureMode) return

        enterPictureInPictureMode(buildPipParams())
    }

    private fun connectPipMediaController() {
        if (pipMediaController != null || pipControllerFuture != null) return
        val token = SessionToken(
            this,
            ComponentName(this, PlaybackService::class.java),
        )
        // The service is started before building the controller, so the session behind the token
        // is running.
        ContextCompat.startForegroundService(this, Intent(this, PlaybackService::class.java))
        pipControllerFuture = MediaController.Builder(this, token).buildAsync()
        // With directExecutor the callback runs on whichever thread completes the future.
        pipControllerFuture?.addListener(
            {
                try {
                    // get() does not block here because the future has already completed; a failed
                    // connection throws and is caught below.
                    pipControllerFuture?.get()?.let { controller ->
                        pipPlaybackListener?.let { controller.removeListener(it) }
                        val listener = object : Player.Listener {
                            override fun onIsPlayingChanged(isPlaying: Boolean) {
                                updatePipActions()
                            }
                        }
                        pipPlaybackListener = listener
                        controller.addListener(listener)
                        pipMediaController = controller
                    }
                } catch (_: Exception) {
                    // The controller stays null, so the PiP play and pause actions do nothing.
                    pipMediaController = null
                }
            },
            MoreExecutors.directExecutor(),
        )
    }

    /**
     * The PiP window has a fixed 16:9 aspect ratio; the actions reflect the playback state at the
     * time of the call.
     */
    private fun buildPipParams(): PictureInPictureParams {
        val builder = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setActions(buildPipRemoteActions())
        }
        return builder.build()
    }

    /**
     * On API 26 and later the list always holds two actions: a play/pause toggle, then change
     * channel. For example, while playing it holds pause with ACTION_PIP_PAUSE and request code 2.
     */
    private fun buildPipRemoteActions(): ArrayList<RemoteAction> {
        val actions = ArrayList<RemoteAction>(2)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return actions

        val isPlaying = PlaybackState.isPlaying
        // setPackage makes the broadcast explicit to this app, which the not-exported receiver
        // needs in order to get it.
        val actionIntent = Intent(if (isPlaying) ACTION_PIP_PAUSE else ACTION_PIP_PLAY)
            .setPackage(packageName)
        // Separate request codes keep the play, pause and channel PendingIntents apart;
        // FLAG_UPDATE_CURRENT reuses the one with the same code, and Android 12+ needs an explicit
        // mutability flag.
        val requestCode = if (isPlaying) REQUEST_PIP_PAUSE else REQUEST_PIP_PLAY
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            requestCode,
            actionIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val iconRes = if (isPlaying) {
            android.R.drawable.ic_media_pause
        } else {
            android.R.drawable.ic_media_play
        }
        val title = getString(if (isPlaying) R.string.pip_action_pause else R.string.pip_action_play)
        actions.add(
            RemoteAction(
                Icon.createWithResource(this, iconRes),
                title,
                title,
                pendingIntent,
            ),
        )

        val changeChannelTitle = getString(R.string.pip_action_change_channel)
        val changeChannelIntent = Intent(ACTION_PIP_CHANGE_CHANNEL).setPackage(packageName)
        val changeChannelPendingIntent = PendingIntent.getBroadcast(
            this,
            REQUEST_PIP_CHANGE_CHANNEL,
            changeChannelIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        actions.add(
            RemoteAction(
                Icon.createWithResource(this, android.R.drawable.ic_menu_sort_by_size),
                changeChannelTitle,
                changeChannelTitle,
                changeChannelPendingIntent,
            ),
        )
        return actions
    }

    /**
     * Called from the receiver, the controller listener and the PiP mode callback; it does nothing
     * outside PiP.
     */
    fun updatePipActions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        if (!isInPictureInPictureMode) return
        setPictureInPictureParams(buildPipParams())
    }

    /**
     * Only an ACTION_MAIN intent with the launcher or leanback launcher category counts; a
     * deep-link VIEW intent or a null intent gives false.
     */
    private fun isLauncherIntent(intent: Intent?): Boolean {
        if (intent == null) return false
        if (intent.action != Intent.ACTION_MAIN) return false
        return intent.hasCategory(Intent.CATEGORY_LAUNCHER) ||
            intent.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
    }

    /**
     * The action strings must match the receiver's IntentFilter, and each request code must stay
     * distinct.
     */
    companion object {
        private const val ACTION_PIP_PLAY = "com.obnofen.app.action.PIP_PLAY"
        private const val ACTION_PIP_PAUSE = "com.obnofen.app.action.PIP_PAUSE"
        private const val ACTION_PIP_CHANGE_CHANNEL = "com.obnofen.app.action.PIP_CHANGE_CHANNEL"
        private const val REQUEST_PIP_PLAY = 1
        private const val REQUEST_PIP_PAUSE = 2
        private const val REQUEST_PIP_CHANGE_CHANNEL = 3
    }
}
