package com.obnofen.app.playback

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** Measures time-to-first-byte (TTFB) for a stream URL using HEAD, then ranged GET fallback. */
class StreamLatencyProbe(private val okHttpClient: OkHttpClient = probeClient) {

    suspend fun measureTimeToFirstByte(url: String): StreamLatencyProbeResult = withContext(Dispatchers.IO) {
        val trimmed = url.trim()
        if (trimmed.isBlank()) {
            return@withContext buildLatencyProbeResult(success = false, error = "Empty stream URL", httpCode = null, timeToFirstByteMs = null)
        }
        if (trimmed.isDrmProtectedStreamUrl()) {
            return@withContext buildLatencyProbeResult(success = false, error = "DRM", httpCode = null, timeToFirstByteMs = null)
        }

        val headResult = runCatching { probeHead(trimmed) }.getOrNull()
        if (headResult?.success == true) return@withContext headResult

        val getResult = runCatching { probeGetFirstBytes(trimmed) }.getOrNull()
        if (getResult?.success == true) return@withContext getResult

        getResult ?: headResult ?: buildLatencyProbeResult(success = false, error = "Request failed", httpCode = null, timeToFirstByteMs = null)
    }

    internal fun probeHead(url: String): StreamLatencyProbeResult {
        val request = Request.Builder()
            .url(url)
            .head()
            .build()
        return executeForTtfb(request, "HEAD") { response ->
            when {
                response.code == 405 || response.code == 501 -> buildLatencyProbeResult(false, "HTTP ${response.code}", response.code, null, "HEAD")
                response.isSuccessful -> null
                else -> buildLatencyProbeResult(false, "HTTP ${response.code}", response.code, null, "HEAD")
            }
        }
    }

    internal fun probeGetFirstBytes(url: String): StreamLatencyProbeResult {
        val request = Request.Builder()
            .url(url)
            .header("Range", "bytes=0-1023")
            .build()
        return executeForTtfb(request, "GET") { response ->
            val body = response.body
            when {
                !response.isSuccessful && response.code != 206 ->
                    buildLatencyProbeResult(false, "HTTP ${response.code}", response.code, null, "GET")
                body == null ->
                    buildLatencyProbeResult(false, "Empty response body", response.code, null, "GET")
                else -> {
                    val firstByte = body.byteStream().use { input -> input.read() != -1 }
                    if (!firstByte) {
                        buildLatencyProbeResult(false, "No response bytes", response.code, null, "GET")
                    } else {
                        null
                    }
                }
            }
        }
    }

    private fun executeForTtfb(
        request: Request,
        method: String,
        onResponse: (Response) -> StreamLatencyProbeResult?,
    ): StreamLatencyProbeResult {
        val start = System.nanoTime()
        okHttpClient.newCall(request).execute().use { response ->
            val elapsedMs = (System.nanoTime() - start) / 1_000_000L
            return onResponse(response)
                ?: buildLatencyProbeResult(true, null, response.code, elapsedMs, method)
        }
    }

    companion object {
        private val probeClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .followRedirects(true)
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("User-Agent", "OBNOFEN/1.0")
                        .build()
                )
            }
            .build()
    }
}
