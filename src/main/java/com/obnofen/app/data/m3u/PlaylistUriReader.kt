package com.obnofen.app.data.m3u

import android.content.Context
import android.net.Uri
import com.obnofen.shared.protocol.protocolLocalPlaylistFile

object PlaylistUriReader {
    fun isLocalUri(url: String): Boolean {
        // Surrounding whitespace is ignored and the scheme match is case-insensitive.
        val trimmed = url.trim()
        return trimmed.startsWith("content://", ignoreCase = true) ||
            trimmed.startsWith("file://", ignoreCase = true)
    }

    fun read(context: Context, url: String): String {
        val resolver = context.contentResolver
        val uri = Uri.parse(url.trim())
        val text = resolver.openInputStream(uri)?.bufferedReader(Charsets.UTF_8)?.use { reader ->
            reader.readText()
        }
        // A null stream falls back to protocolLocalPlaylistFile(). use closes the reader only when
        // a stream opened.
        return text ?: protocolLocalPlaylistFile()
    }
}
