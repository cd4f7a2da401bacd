/*
 * Downloads one catch-up stream over HTTP into a file and reports progress through a state flow
 * and the finished file's absolute path through a shared flow. start launches the copy on the IO
 * dispatcher and ignores calls while a download is still active. Each state change is made on the
 * main dispatcher. cancel stops the job and clears the state, and fail lets a caller post an error
 * state without any download running.
 */
package com.obnofen.app.playback

import android.content.Context
import com.obnofen.app.data.network.HttpClientFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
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

class CatchupDownloadManager(
    private val context: Context,
    private val okHttpClient: OkHttpClient = HttpClientFactory.client
) {
    /**
     * Null means no download to show; otherwise it holds the program, file name, percent and an
     * optional error message.
     */
    private val _state = MutableStateFlow<CatchupDownloadState?>(null)
    val state: StateFlow<CatchupDownloadState?> = _state.asStateFlow()

    /**
     * There is no replay, so a path emitted while nothing collects is lost; the one-slot buffer
     * lets emit return without waiting for a slow collector.
     */
    private val _savedPath = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val savedPath: SharedFlow<String> = _savedPath.asSharedFlow()

    /**
     * Set by start and cleared in the job's finally block or by cancel; it is what the guard in
     * start checks.
     */
    private var downloadJob: Job? = null

    fun start(
        scope: CoroutineScope,
        programId: String,
        title: String,
        streamUrl: String,
        folderUri: String = "",
    ) {
        // A second start while one is running is dropped without changing the state.
        if (downloadJob?.isActive == true) return

        // A download folder set in the settings takes the file, as the recording folder does for recordings.
        val directory = folderUri.takeIf { it.isNotBlank() }?.let { StreamRecordingPaths.recordingDirectory(context, it) }
            ?: CatchupDownloadPaths.downloadDirectory(context)
        directory.mkdirs()

        // The name is read back from the File so the state shows the name actually used on disk.
        val outputFile = File(directory, CatchupDownloadPaths.buildFileName(title, streamUrl))
        val fileName = outputFile.name

        _state.value = CatchupDownloadState(programId = programId, fileName = fileName, progressPercent = 0)

        downloadJob = scope.launch(Dispatchers.IO) {
            try {
                val request = Request.Builder().url(streamUrl).build()
                okHttpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("HTTP ${response.code}")
                    }
                    val body = response.body ?: throw IOException("Empty response body")
                    // A zero or unknown length becomes null, so no progress is posted and the
                    // percent stays 0 until the final 100.
                    val contentLength = body.contentLength().takeIf { it > 0 }
                    var downloaded = 0L

                    body.byteStream().use { input ->
                        FileOutputStream(outputFile).use { output ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            while (true) {
                                // Lets cancel stop the copy between reads by throwing
                                // CancellationException, which the handler below catches.
                                ensureActive()
                                val read = input.read(buffer)
                                if (read == -1) break
                                output.write(buffer, 0, read)
                                downloaded += read
                                contentLength?.let { total ->
                                    // 100 is only reported once the file has been verified
                                    val percent = (downloaded * 100 / total).toInt().coerceIn(0, 99)
                                    withContext(Dispatchers.Main.immediate) {
                                        _state.value = CatchupDownloadState(
                                            programId = programId,
                                            fileName = fileName,
                                            progressPercent = percent
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // A download that wrote no bytes counts as a failure, so the file is deleted and
                // an error is shown.
                if (!outputFile.exists() || outputFile.length() <= 0) {
                    throw IOException("Download produced empty file")
                }

                withContext(Dispatchers.Main.immediate) {
                    _state.value = CatchupDownloadState(
                        programId = programId,
                        fileName = fileName,
                        progressPercent = 100
                    )
                }
                // Emitted only after the state reaches 100, so collectors see the path after the
                // finished state.
                _savedPath.emit(outputFile.absolutePath)
            } catch (cancellation: CancellationException) {
                // Removes the partial file, then rethrows so the job still ends as cancelled.
                outputFile.delete()
                throw cancellation
            } catch (error: Exception) {
                outputFile.delete()
                withContext(Dispatchers.Main.immediate) {
                    // Keeps the last percent reached, so the error shows how far the download got.
                    val percent = _state.value?.progressPercent ?: 0
                    _state.value = CatchupDownloadState(
                        programId = programId,
                        fileName = fileName,
                        progressPercent = percent,
                        error = context.downloadErrorMessage(error)
                    )
                }
            } finally {
                withContext(Dispatchers.Main.immediate) {
                    // A successful download is cleared back to null, while an error state stays
                    // until cancel, fail or a new start replaces it.
                    if (_state.value?.error == null && _state.value?.progressPercent == 100) {
                        _state.value = null
                    }
                    downloadJob = null
                }
            }
        }
    }

    fun cancel() {
        // Clearing the state here hides the download at once, without waiting for the job to stop.
        downloadJob?.cancel()
        downloadJob = null
        _state.value = null
    }

    fun fail(programId: String, fileName: String, error: String) {
        // This only sets the state; it does not stop a running job, which may overwrite it later.
        _state.value = CatchupDownloadState(
            programId = programId,
            fileName = fileName,
            progressPercent = 0,
            error = error
        )
    }
}
