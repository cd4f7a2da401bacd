/*
 * Downloads one stream URL at a time to a local file with a plain HTTP GET. Progress is published
 * through state, and the finished file's absolute path through savedPath. start chooses the folder
 * and file name, sets state to 0 percent and launches an IO coroutine that copies the body in 8
 * KiB chunks, switching to the main dispatcher for each state write. The coroutine's finally block
 * clears downloadJob so a later start is accepted. A failure or cancellation deletes the partial
 * file, and cancel resets the state from outside.
 */
package com.obnofen.app.playback

import android.content.Context
import com.obnofen.app.data.network.HttpClientFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request

class VodDownloadManager(
    private val context: Context,
    private val okHttpClient: OkHttpClient = HttpClientFactory.client,
) {
    /**
     * null means there is nothing to show; a state with a non-null error stays until another call
     * replaces it.
     */
    private val _state = MutableStateFlow<VodDownloadState?>(null)
    val state: StateFlow<VodDownloadState?> = _state.asStateFlow()

    /**
     * With replay 0 and one buffer slot, emit does not wait on a slow collector, and a path
     * emitted while nobody collects is dropped.
     */
    private val _savedPath = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val savedPath: SharedFlow<String> = _savedPath.asSharedFlow()

    private var downloadJob: Job? = null

    /**
     * Marks an item as failed at 0 percent without touching downloadJob or any file.
     */
    fun fail(
        itemId: String,
        fileName: String,
        error: String,
    ) {
        _state.value = VodDownloadState(itemId, fileName, 0, error)
    }

    fun start(
        scope: CoroutineScope,
        itemId: String,
        title: String,
        streamUrl: String,
        folderUri: String = "",
    ) {
        // A start while a job is still active is ignored and changes no state.
        if (downloadJob?.isActive == true) return

        // A download folder set in the settings takes the file, as the recording folder does for recordings.
        val outputDir = folderUri.takeIf { it.isNotBlank() }?.let { StreamRecordingPaths.recordingDirectory(context, it) }
            ?: VodDownloadPaths.downloadDirectory(context)
        outputDir.mkdirs()
        // The timestamped name makes repeat downloads of the same title distinct unless they start
        // within the same second.
        val outputFile = File(outputDir, VodDownloadPaths.buildFileName(title, streamUrl))
        val fileName = outputFile.name
        _state.value = VodDownloadState(itemId, fileName, 0)

        downloadJob = scope.launch(Dispatchers.IO) {
            try {
                val request = Request.Builder().url(streamUrl).build()
                okHttpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body ?: throw IOException("Empty response body")
                    // An unknown length (-1) or 0 becomes null, which turns off intermediate
                    // progress updates; state then goes from 0 straight to 100.
                    val totalBytes = body.contentLength().takeIf { it > 0 }

                    body.byteStream().use { input ->
                        FileOutputStream(outputFile).use { output ->
                            val buffer = ByteArray(8192)
                            var copiedBytes = 0L
                            while (true) {
                                // Checks for cancellation on every chunk, because the blocking
                                // read does not itself react to coroutine cancellation.
                                ensureActive()
                                val read = input.read(buffer)
                                if (read == -1) break
                                output.write(buffer, 0, read)
                                copiedBytes += read
                                if (totalBytes != null) {
                                    // 100 is reserved for the completed download
                                    val progress = (copiedBytes * 100 / totalBytes).toInt().coerceIn(0, 99)
                                    withContext(Dispatchers.Main.immediate) {
                                        _state.value = VodDownloadState(itemId, fileName, progress)
                                    }
                                }
                            }
                        }
                    }
                }

                // A successful response that wrote zero bytes is treated as a failure.
                if (!outputFile.exists() || outputFile.length() <= 0L) {
                    throw IOException("Download produced empty file")
                }
                withContext(Dispatchers.Main.immediate) {
                    _state.value = VodDownloadState(itemId, fileName, 100)
                }
                // The path is emitted only after state has reached 100.
                _savedPath.emit(outputFile.absolutePath)
            } catch (e: CancellationException) {
                outputFile.delete()
                throw e
            } catch (e: Exception) {
                outputFile.delete()
                // Keeps the last reported progress next to the error message.
                withContext(Dispatchers.Main.immediate) {
                    _state.value = VodDownloadState(
                        itemId,
                        fileName,
                        _state.value?.progressPercent ?: 0,
                        context.downloadErrorMessage(e),
                    )
                }
            } finally {
                // Only a finished download with no error is cleared, so error states outlive the
                // job.
                withContext(Dispatchers.Main.immediate) {
                    // A finished download without error is cleared; errors stay visible
                    if (_state.value?.error == null && _state.value?.progressPercent == 100) {
                        _state.value = null
                    }
                    downloadJob = null
                }
            }
        }
    }

    /**
     * Clears downloadJob and state at once; the cancelled job deletes its partial file as it
     * unwinds.
     */
    fun cancel() {
        downloadJob?.cancel()
        downloadJob = null
        _state.value = null
    }
}
