/*
 * Lazily builds one shared OkHttpClient on first access, with fixed timeouts and two interceptors
 * that run in order. The first sets the current User-Agent, and the second retries 5xx responses
 * and IOExceptions. The agent is held atomically, so setUserAgent can be called from any thread
 * and later requests use the new value.
 */
package com.obnofen.app.data.network

import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object HttpClientFactory {
    private val userAgent = AtomicReference("OBNOFEN/1.0")

    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val req = chain.request()
                val ua = currentUserAgent()
                // A non-blank User-Agent set by the caller is kept, and only a missing or blank
                // one is replaced.
                val newReq = if (req.header("User-Agent").isNullOrBlank()) {
                    req.newBuilder().header("User-Agent", ua).build()
                } else req
                chain.proceed(newReq)
            })
            .addInterceptor(retryInterceptor())
            .build()
    }

    fun setUserAgent(value: String?) {
        // Null, empty or whitespace-only input falls back to the default agent.
        val v = value?.trim().orEmpty()
        userAgent.set(if (v.isBlank()) "OBNOFEN/1.0" else v)
    }

    fun currentUserAgent(): String = userAgent.get()

    private fun retryInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            var lastException: IOException? = null

            // MAX_RETRIES of 2 gives at most 3 attempts.
            repeat(MAX_RETRIES + 1) { attempt ->
                try {
                    val response = chain.proceed(request)
                    val code = response.code
                    // A 5xx on the final attempt (attempt 2) is returned to the caller instead of
                    // retried.
                    if ((code in 500..599) && attempt < MAX_RETRIES) {
                        response.close()
                        Thread.sleep(backoffMs(attempt))
                        return@repeat
                    }
                    return@Interceptor response
                } catch (e: IOException) {
                    lastException = e
                    if (attempt >= MAX_RETRIES) throw e
                    Thread.sleep(backoffMs(attempt))
                }
            }

            throw lastException ?: IOException("Retry exhausted")
        }
    }

    /**
     * The delay grows linearly and blocks the calling thread, e.g. 500 ms after attempt 0 and 1000
     * ms after attempt 1.
     */
    private fun backoffMs(attempt: Int): Long = 500L * (attempt + 1)

    private const val MAX_RETRIES = 2
}
