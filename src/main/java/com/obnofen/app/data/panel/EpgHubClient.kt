/*
 * Fetches EPG programs from a panel guide endpoint by splitting channel keys into fixed-size
 * batches, sending one authenticated GET per batch and merging the decoded programs. fetchGuide
 * trims the inputs, runs the batch loop and counts successes and failures. fetchGuideBatch builds
 * each URL, runs the request synchronously and maps response DTOs to EpgProgram. batchCountFor
 * repeats the batch arithmetic so callers can predict the count without fetching.
 */
package com.obnofen.app.data.panel

import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.network.HttpClientFactory
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * Client para el endpoint `/api/v1/epg/guide` del panel ObnoFen.
 *
 * Los canales se piden en lotes de [BATCH_SIZE]; un lote que falla se cuenta y no interrumpe el resto.
 */
class EpgHubClient(
    private val json: Json = Json {
        /**
         * Extra fields in the response are skipped instead of failing decoding.
         */
        ignoreUnknownKeys = true
        explicitNulls = false
    },
) {
    fun fetchGuide(
        panelUrl: String,
        panelToken: String,
        channelKeys: List<String>,
        fromMs: Long,
        toMs: Long,
        channelNames: Map<String, String> = emptyMap(),
    ): EpgHubGuideFetch {
        val normalizedPanelUrl = panelUrl.trim()
        val normalizedToken = panelToken.trim()

        // A blank URL or token, or no keys, returns an all-zero result without any network call.
        if (normalizedPanelUrl.isEmpty() || normalizedToken.isEmpty() || channelKeys.isEmpty()) {
            return EpgHubGuideFetch(
                programs = emptyList(),
                channelKeyCount = 0,
                batchCount = 0,
                successfulBatchCount = 0,
                failedBatchCount = 0,
            )
        }

        // For example, 250 keys become batches of 100, 100 and 50.
        val batches = channelKeys.chunked(BATCH_SIZE)
        var successfulBatches = 0
        var failedBatches = 0
        val programs = buildList {
            batches.forEach { batch ->
                runCatching {
                    // Any exception from a batch, such as a non-2xx status or a decode error,
                    // counts as one failed batch, and the loop moves on to the next batch.
                    fetchGuideBatch(
                        panelUrl = normalizedPanelUrl,
                        panelToken = normalizedToken,
                        channelKeys = batch,
                        fromMs = fromMs,
                        toMs = toMs,
                        channelNames = channelNames,
                    )
                }
                    .onSuccess {
                        successfulBatches += 1
                        addAll(it)
                    }
                    .onFailure { failedBatches += 1 }
            }
        }

        // channelKeyCount reports the keys requested, not the channels that returned programs.
        return EpgHubGuideFetch(
            programs = programs,
            channelKeyCount = channelKeys.size,
            batchCount = batches.size,
            successfulBatchCount = successfulBatches,
            failedBatchCount = failedBatches,
        )
    }

    private fun fetchGuideBatch(
        panelUrl: String,
        panelToken: String,
        channelKeys: List<String>,
        fromMs: Long,
        toMs: Long,
        channelNames: Map<String, String>,
    ): List<EpgProgram> {
        val baseUrl = SetupUrlResolver.resolveBaseUrl(panelUrl)
        // If the resolved base URL does not parse, the batch returns empty without a request and
        // is counted as successful.
        val httpUrl = baseUrl.toHttpUrlOrNull()?.newBuilder()
            ?.addPathSegments("api/v1/epg/guide")
            ?.addQueryParameter("token", panelToken)
            ?.addQueryParameter("fromMs", fromMs.toString())
            ?.addQueryParameter("toMs", toMs.toString())
            ?: return emptyList()

        // channelKeys is repeated once per key. A name is added only when it is present and
        // non-blank after trimming, so channelNames can hold fewer values than channelKeys.
        channelKeys.forEach { key ->
            httpUrl.addQueryParameter("channelKeys", key)
            channelNames[key]?.trim()?.takeIf { it.isNotEmpty() }?.let { name ->
                httpUrl.addQueryParameter("channelNames", name)
            }
        }

        // The token goes out both as the query parameter and as a bearer header.
        val request = Request.Builder()
            .url(httpUrl.build())
            .header("Authorization", "Bearer $panelToken")
            .get()
            .build()

        // execute blocks the calling thread, and use closes the response on every path.
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("Guide request returned HTTP ${response.code}")
            val body = response.body?.string().orEmpty()
            // A blank body counts as a successful batch with no programs.
            if (body.isBlank()) return emptyList()
            val payload = json.decodeFromString<GuideResponse>(body)
            return payload.programs.map { dto ->
                EpgProgram(
                    channelId = dto.channelId,
                    title = dto.title,
                    startMs = dto.startMs,
                    stopMs = dto.stopMs,
                    description = dto.description,
                    category = dto.category,
                    iconUrl = dto.iconUrl,
                )
            }
        }
    }

    companion object {
        const val BATCH_SIZE: Int = 100

        fun batchCountFor(channelCount: Int, batchSize: Int = BATCH_SIZE): Int {
            if (channelCount <= 0) return 0
            // Ceiling division matches chunked. For example, (250 + 99) / 100 = 3.
            return (channelCount + batchSize - 1) / batchSize
        }

    }

    // A missing programs array decodes as an empty list.
    @Serializable
    private data class GuideResponse(
        val programs: List<HubProgramDto> = emptyList(),
    )

    // A missing description or category becomes an empty string and iconUrl becomes null. A
    // missing required field fails the whole batch.
    @Serializable
    private data class HubProgramDto(
        val channelId: String,
        val title: String,
        val startMs: Long,
        val stopMs: Long,
        val description: String = "",
        val category: String = "",
        val iconUrl: String? = null,
    )
}
