package com.obnofen.app.playback

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.obnofen.shared.settings.ExternalPlayerMode

/**
 * Hands off a stream URL to another video player via the system "open with" sheet.
 */
object ExternalPlayerLauncher {
    /**
     * Whether playback should be handed off to an external player for this tune.
     *
     * [userChoseExternal] only applies in [ExternalPlayerMode.ASK].
     */
    fun shouldUseExternal(mode: ExternalPlayerMode, userChoseExternal: Boolean): Boolean =
        when (mode) {
            ExternalPlayerMode.OFF -> false
            ExternalPlayerMode.ALWAYS -> true
            ExternalPlayerMode.ASK -> userChoseExternal
        }

    /**
     * Returns false for a blank URL or when nothing can open the chooser. True only means the
     * chooser was shown.
     */
    fun launch(context: Context, streamUrl: String, title: String): Boolean {
        if (streamUrl.isBlank()) return false

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(Uri.parse(streamUrl), "video/*")
            putExtra(Intent.EXTRA_TITLE, title)
            // Required when context is not an Activity, otherwise startActivity throws.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        return try {
            // The chooser makes the user pick a player every time, even if a default is set.
            context.startActivity(
                Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
