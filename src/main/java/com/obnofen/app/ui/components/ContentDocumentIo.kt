/*
 * Reads and writes whole documents as UTF-8 text through the content resolver, turning a null
 * stream into the shared export failure exceptions.
 */
package com.obnofen.app.ui.components

import android.content.Context
import android.net.Uri

import com.obnofen.shared.export.ExportException
import com.obnofen.shared.export.exportInputFailed
import com.obnofen.shared.export.exportOutputFailed

import java.io.FileNotFoundException
import java.io.IOException

object ContentDocumentIo {
    @Throws(ExportException.OutputStreamFailed::class, IOException::class)
    fun writeText(context: Context, uri: Uri, text: String) {
        // use closes the stream even if writing throws; exportOutputFailed runs only when
        // openOutputStream returns null.
        context.contentResolver.openOutputStream(uri)?.use { stream ->
            stream.write(text.toByteArray(Charsets.UTF_8))
        } ?: exportOutputFailed()
    }

    @Throws(ExportException.InputStreamFailed::class, FileNotFoundException::class)
    fun readText(context: Context, uri: Uri): String =
        context.contentResolver.openInputStream(uri)?.use { stream ->
            stream.bufferedReader(Charsets.UTF_8).readText()
        } ?: exportInputFailed()
}
