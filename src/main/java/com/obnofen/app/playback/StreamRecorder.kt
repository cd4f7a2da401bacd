/*
 * Records a channel's HTTP stream into an output file by copying the response body chunk by chunk
 * until the stream ends, the coroutine is cancelled or a timeout fires. start launches a recording
 * in the caller's scope and reports the saved path on savedPath, stop cancels that job, and
 * recordBlocking suspends for a fixed duration and returns the path itself. Both entry points
 * refuse to begin while state says a recording is running. runRecording fills cancelledPath when
 * it is cancelled, so callers can still report a partial file.
 */
package com.obnofen.app.playback

import android.content.Context
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.network.HttpClientFactory
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request

class StreamRecorder(
    private val context: Context,
    private val okHttpClient: OkHttpClient = HttpClientFactory.client
) {
    private val _state = MutableStateFlow(StreamRecordingState())
    val state: StateFlow<StreamRecordingState> = _state.asStateFlow()

    /**
     * The one-slot buffer lets an emit return at once instead of waiting while a collector is
     * still busy with the previous path.
     */
    private val _savedPath = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val savedPath: SharedFlow<String> = _savedPath.asSharedFlow()

    private var recordJob: Job? = null
    private var currentOutputFile: File? = null
    /**
     * Written by runRecording on an IO thread and read in the callers' cancellation handlers,
     * possibly on another thread.
     */
    @Volatile private var cancelledPath: String? = null

    fun start(scope: CoroutineScope, channel: Channel, folderUri: String? = null): Boolean {
        if (!channel.canRecord() || _state.value.isRecording) return false

        val now = System.currentTimeMillis()
        _state.value = StreamRecordingState(isRecording = true, startedAtMs = now, channelName = channel.name)

        // Cleared first so that a path left by an earlier cancelled run is not reported again.
        cancelledPath = null
        recordJob = scope.launch(Dispatchers.IO) {
            val path = try {
                runRecording(channel, folderUri)
            } catch (error: CancellationException) {
                // The coroutine is already cancelled, so the emit runs under NonCancellable, or it
                // would throw before delivering the partial file's path; rethrowing keeps the
                // cancellation going.
                cancelledPath?.let { withContext(NonCancellable) { _savedPath.emit(it) } }
                throw error
            }
            if (path != null) {
                _savedPath.emit(path)
            }
        }
        return true
    }

    suspend fun recordBlocking(channel: Channel, durationMs: Long, folderUri: String? = null): String? {
        if (!channel.canRecord() || _state.value.isRecording) return null
        cancelledPath = null

        _state.value = StreamRecordingState(
            isRecording = true,
            startedAtMs = System.currentTimeMillis(),
            channelName = channel.name
        )

        return try {
            // Durations under one second are raised to 1000 ms. When the time runs out, the result
            // is the path of what was recorded so far.
            withTimeoutOrNull(durationMs.coerceAtLeast(1_000L)) {
                withContext(Dispatchers.IO) {
                    runRecording(channel, folderUri)
                }
            } ?: cancelledPath
        } catch (error: CancellationException) {
            // A cancellation from outside, as opposed to the timeout that withTimeoutOrNull
            // absorbs, yields null instead of propagating.
            null
        } finally {
            // Resetting state here lets a later start or recordBlocking call pass the isRecording
            // check.
            _state.value = StreamRecordingState()
        }
    }

    fun stop() {
        // Only requests cancellation; the file cleanup and state reset happen in runRecording's
        // finally block.
        recordJob?.cancel()
    }

    private suspend fun runRecording(channel: Channel, folderUri: String?): String? {
        val timestamp = System.currentTimeMillis()
        val filename = StreamRecordingPaths.buildRecordingFileName(channel.name, channel.streamUrl, timestamp)
        val output = StreamRecordingPaths.openOutput(context, folderUri, filename)
        currentOutputFile = output.file

        return try {
            val request = Request.Builder().url(channel.streamUrl).build()
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("HTTP ${response.code}")
                }
                val body = response.body ?: throw IOException("Empty response body")
                output.stream.use { outputStream ->
                    // Copied chunk by chunk so that a stop or a timeout ends an endless live stream.
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    body.byteStream().use { input ->
                        while (true) {
                            // Throws CancellationException after stop or a timeout; because read
                            // blocks, this is checked only between chunks.
                            currentCoroutineContext().ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            outputStream.write(buffer, 0, read)
                        }
                    }
                }
            }
            resolveSavedPath(output.displayPath, output.file)
        } catch (error: CancellationException) {
            cancelledPath = resolveSavedPath(output.displayPath, output.file)
            throw error
        } catch (error: Exception) {
            // A failed request or broken stream still yields the path of any data already written,
            // or null when nothing was written.
            resolveSavedPath(output.displayPath, output.file)
        } finally {
            // Closes the stream even if the copy never started, as after a non-success response;
            // errors while closing are ignored.
            runCatching { output.stream.close() }
            // A recording that wrote nothing leaves no empty file behind.
            output.file?.takeIf { it.length() == 0L }?.delete()
            // NonCancellable lets this reset finish even though the coroutine may already be
            // cancelled.
            withContext(NonCancellable + Dispatchers.Main.immediate) {
                _state.value = StreamRecordingState()
                currentOutputFile = null
                recordJob = null
            }
        }
    }

    // A path counts as saved only if the file holds data, or, without a file, if the display path is set.
    private fun resolveSavedPath(displayPath: String, file: File?): String? {
        // For example, a missing file with display path "a" counts as ready, and an existing file
        // of 0 bytes gives null.
        val fileReady = file?.let { it.exists() && it.length() > 0L } ?: displayPath.isNotBlank()
        return if (fileReady) displayPath else null
    }
}
