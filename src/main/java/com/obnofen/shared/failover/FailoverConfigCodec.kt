/*
 * Converts failover configurations to and from JSON and combines an imported configuration with
 * the current one. The preview functions run the same apply step an import uses and report the
 * incoming and resulting group and alternate counts.
 */
package com.obnofen.shared.failover

import kotlinx.serialization.json.Json

object FailoverConfigCodec {

    /**
     * Unknown keys are ignored so input with extra fields still decodes; defaults are written so
     * every field appears in the output.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
        encodeDefaults = true
    }

    fun encode(config: FailoverConfig): String =
        json.encodeToString(FailoverConfig.serializer(), config)

    /**
     * Surrounding whitespace is trimmed first; malformed JSON throws.
     */
    fun decode(raw: String): FailoverConfig =
        json.decodeFromString(FailoverConfig.serializer(), raw.trim())

    fun previewMerge(current: FailoverConfig, incoming: FailoverConfig): FailoverImportPreview =
        preview(current, incoming, replaceExisting = false)

    fun preview(
        current: FailoverConfig,
        incoming: FailoverConfig,
        replaceExisting: Boolean,
    ): FailoverImportPreview {
        val result = apply(current, incoming, replaceExisting)
        return FailoverImportPreview(
            incoming.groups.size,
            incoming.alternates.size,
            result.groups.size,
            result.alternates.size,
            replaceExisting,
        )
    }

    /**
     * Groups are imported first, then alternates into that result.
     */
    fun merge(current: FailoverConfig, incoming: FailoverConfig): FailoverConfig =
        FailoverGroupTools.importAlternates(
            FailoverGroupTools.importGroups(current, incoming.groups),
            incoming.alternates,
        )

    /**
     * With replaceExisting, the incoming config is returned as is and current is dropped.
     */
    fun apply(
        current: FailoverConfig,
        incoming: FailoverConfig,
        replaceExisting: Boolean,
    ): FailoverConfig =
        if (replaceExisting) incoming else merge(current, incoming)
}
