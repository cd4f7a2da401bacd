/*
 * Maps a download exception to localized text, showing the HTTP status code when the message reads
 * like "HTTP 503".
 */
package com.obnofen.app.playback

import android.content.Context
import com.obnofen.app.R
import java.io.IOException

/** User-facing download failure text. */
fun Context.downloadErrorMessage(error: Exception): String {
    val raw = error.message.orEmpty().trim()
    if (raw.startsWith("HTTP ", ignoreCase = true)) {
        // The text after the prefix must parse as a whole integer; "HTTP 503 Busy" parses to null
        // and falls through to the generic failure message.
        val code = raw.substring("HTTP ".length).trim().toIntOrNull()
        if (code != null) return getString(R.string.download_http_error, code)
    }
    return if (error is IOException && raw.isNotBlank()) {
        getString(R.string.download_failed)
    } else {
        getString(R.string.download_failed)
    }
}
