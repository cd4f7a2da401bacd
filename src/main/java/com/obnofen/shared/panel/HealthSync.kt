/*
 * Converts channel health entries to serializable report DTOs and back, stores reports with
 * failover groups and alternates as one JSON payload, and merges local and remote sync snapshots.
 * Health reports are merged per playlist, channel and stream URL, and the newer check wins. For
 * failover groups and alternates, the remote copy replaces the local one under the same key.
 * Before such a merge, detectFailoverConflicts can list groups that exist on both sides with
 * different contents. The two wrapper merges drop failover data or restore the local copy of it.
 */
package com.obnofen.shared.panel

import com.obnofen.shared.failover.ChannelAlternateDto
import com.obnofen.shared.failover.FailoverGroupDto
import com.obnofen.shared.health.ChannelHealthEntry
import com.obnofen.shared.health.StreamHealthStatus
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

object HealthSync {
    /**
     * The status field holds a StreamHealthStatus name as a plain string, and toEntry maps names
     * it cannot parse to UNKNOWN. The thumbnailPath field is the only one that sanitizeForPanel
     * clears.
     */
    @Serializable
    data class ChannelHealthReportDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val streamUrl: String = "",
        val status: String = "UNKNOWN",
        val timeToFirstByteMs: Long? = null,
        val httpCode: Int? = null,
        val error: String? = null,
        val checkedAtMs: Long = 0L,
        val deviceId: String = "",
        val videoWidth: Int? = null,
        val videoHeight: Int? = null,
        val frameRateFps: Float? = null,
        val thumbnailPath: String? = null,
    )

    @Serializable
    data class PanelAlternateOffer(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val streamUrl: String = "",
    )

    /** When [ChannelHealthReportDto.status] is ALIVE and a non-blank [streamUrl] differs from [currentStreamUrl]. */
    fun ChannelHealthReportDto.toAlternateOffer(currentStreamUrl: String): PanelAlternateOffer? {
        if (status != "ALIVE") return null
        val recommended = streamUrl.trim()
        val current = currentStreamUrl.trim()
        if (recommended.isBlank() || recommended.equals(current, ignoreCase = true)) return null
        return PanelAlternateOffer(
            playlistId = playlistId,
            channelId = channelId,
            channelName = channelName,
            streamUrl = recommended,
        )
    }

    @Serializable
    data class HealthStorePayload(
        val entries: List<ChannelHealthReportDto> = emptyList(),
        val failoverGroups: List<FailoverGroupDto> = emptyList(),
        val alternates: List<ChannelAlternateDto> = emptyList(),
    ) {
        companion object {
            /**
             * ignoreUnknownKeys lets payloads with extra fields still decode, and encodeDefaults
             * writes empty lists and default values out explicitly instead of omitting them.
             */
            private val json = Json {
                ignoreUnknownKeys = true
                encodeDefaults = true
            }

            /**
             * Null, blank and malformed input all give an empty payload, so decode never throws. A
             * parse failure therefore looks the same as having no stored data.
             */
            fun decode(raw: String?): HealthStorePayload =
                if (raw.isNullOrBlank()) HealthStorePayload() else runCatching {
                    json.decodeFromString<HealthStorePayload>(raw)
                }.getOrDefault(HealthStorePayload())

            fun encode(payload: HealthStorePayload): String =
                json.encodeToString(HealthStorePayload.serializer(), payload)
        }
    }

    /**
     * Describes one failover group whose id exists on both sides with different contents. It
     * carries names and member counts from both sides for display.
     */
    data class FailoverGroupConflict(
        val groupId: String,
        val localName: String,
        val remoteName: String,
        val localMemberCount: Int,
        val remoteMemberCount: Int,
    )

    data class FailoverSyncConflictReport(
        val groupConflicts: List<FailoverGroupConflict> = emptyList(),
    ) {
        val hasConflicts: Boolean get() = groupConflicts.isNotEmpty()
        val conflictCount: Int get() = groupConflicts.size
    }

    @Serializable
    data class HealthSyncDto(
        val entries: List<ChannelHealthReportDto> = emptyList(),
        val failoverGroups: List<FailoverGroupDto> = emptyList(),
        val alternates: List<ChannelAlternateDto> = emptyList(),
        val reportedAtMs: Long = 0L,
    )

    /**
     * Stores the enum name as the status string. The deviceId defaults to empty when the caller
     * gives none.
     */
    fun ChannelHealthEntry.toReport(deviceId: String = "") = ChannelHealthReportDto(
        playlistId = playlistId,
        channelId = channelId,
        channelName = channelName,
        streamUrl = streamUrl,
        status = status.name,
        timeToFirstByteMs = timeToFirstByteMs,
        httpCode = httpCode,
        error = error,
        checkedAtMs = checkedAtMs,
        deviceId = deviceId,
        videoWidth = videoWidth,
        videoHeight = videoHeight,
        frameRateFps = frameRateFps,
        thumbnailPath = thumbnailPath,
    )

    /**
     * deviceId is dropped because ChannelHealthEntry is built without it. Since valueOf throws for
     * an unknown name, for example "DEGRADED", runCatching turns that case into UNKNOWN.
     */
    fun ChannelHealthReportDto.toEntry() = ChannelHealthEntry(
        playlistId = playlistId,
        channelId = channelId,
        channelName = channelName,
        streamUrl = streamUrl,
        status = runCatching { StreamHealthStatus.valueOf(status) }
            .getOrDefault(StreamHealthStatus.UNKNOWN),
        timeToFirstByteMs = timeToFirstByteMs,
        httpCode = httpCode,
        error = error,
        checkedAtMs = checkedAtMs,
        videoWidth = videoWidth,
        videoHeight = videoHeight,
        frameRateFps = frameRateFps,
        thumbnailPath = thumbnailPath,
    )

    fun ChannelHealthReportDto.withoutThumbnail() = copy(thumbnailPath = null)

    /**
     * Clears thumbnailPath on every entry and leaves failover groups, alternates and reportedAtMs
     * unchanged.
     */
    fun sanitizeForPanel(dto: HealthSyncDto) = dto.copy(
        entries = dto.entries.map { it.withoutThumbnail() },
    )

    /**
     * Only ids present in both lists are checked, and data-class equality decides whether they
     * differ. Groups that exist on only one side are never reported. For example, a local group
     * "g1" with 3 members and a remote "g1" with 4 give one conflict with counts 3 and 4.
     */
    fun detectFailoverConflicts(local: HealthSyncDto, remote: HealthSyncDto): FailoverSyncConflictReport {
        val localGroups = local.failoverGroups.associateBy { it.id }
        val groupConflicts = remote.failoverGroups.mapNotNull { remoteGroup ->
            val existing = localGroups[remoteGroup.id] ?: return@mapNotNull null
            if (existing == remoteGroup) return@mapNotNull null
            FailoverGroupConflict(
                groupId = remoteGroup.id,
                localName = existing.name,
                remoteName = remoteGroup.name,
                localMemberCount = existing.members.size,
                remoteMemberCount = remoteGroup.members.size,
            )
        }
        return FailoverSyncConflictReport(groupConflicts = groupConflicts)
    }

    /**
     * reportedAtMs takes the later of the two timestamps. Each list is merged by its own rule
     * below.
     */
    fun merge(local: HealthSyncDto, remote: HealthSyncDto): HealthSyncDto =
        HealthSyncDto(
            entries = mergeEntries(local.entries, remote.entries),
            failoverGroups = mergeGroups(local.failoverGroups, remote.failoverGroups),
            alternates = mergeAlternates(local.alternates, remote.alternates),
            reportedAtMs = maxOf(local.reportedAtMs, remote.reportedAtMs),
        )

    /** Merge health entries only; the result carries no failover groups or alternates. */
    fun mergeHealthEntries(local: HealthSyncDto, remote: HealthSyncDto): HealthSyncDto {
        // Both sides have failover groups and alternates cleared, so merge returns empty lists for
        // them.
        val merged = merge(
            local.copy(failoverGroups = emptyList(), alternates = emptyList()),
            remote.copy(failoverGroups = emptyList(), alternates = emptyList()),
        )
        return merged
    }

    /** Merge health entries but always prefer [local] failover groups and alternates. */
    fun mergePreferringLocalFailover(local: HealthSyncDto, remote: HealthSyncDto): HealthSyncDto {
        val merged = mergeHealthEntries(local, remote)
        return merged.copy(
            failoverGroups = local.failoverGroups,
            alternates = local.alternates,
        )
    }

    private fun mergeEntries(
        local: List<ChannelHealthReportDto>,
        remote: List<ChannelHealthReportDto>,
    ): List<ChannelHealthReportDto> {
        // The linked map keeps insertion order, so local entries come first and remote-only
        // entries are appended after them. When two local entries share a key, the later one
        // overwrites the earlier.
        val byKey = linkedMapOf<String, ChannelHealthReportDto>()
        for (entry in local) {
            byKey[entryKey(entry)] = entry
        }
        for (entry in remote) {
            val key = entryKey(entry)
            val existing = byKey[key]
            byKey[key] = when {
                existing == null -> entry
                // A tie goes to remote. With a local checkedAtMs of 1000, a remote 1000 replaces
                // it, while a remote 900 leaves the local entry in place.
                entry.checkedAtMs >= existing.checkedAtMs -> entry
                else -> existing
            }
        }
        return byKey.values.toList()
    }

    private fun mergeGroups(
        local: List<FailoverGroupDto>,
        remote: List<FailoverGroupDto>,
    ): List<FailoverGroupDto> {
        val byId = linkedMapOf<String, FailoverGroupDto>()
        for (group in local) {
            byId[group.id] = group
        }
        // Remote groups replace local ones with the same id whatever their contents, which is why
        // conflicts must be detected before merging.
        for (group in remote) {
            byId[group.id] = group
        }
        return byId.values.toList()
    }

    private fun mergeAlternates(
        local: List<ChannelAlternateDto>,
        remote: List<ChannelAlternateDto>,
    ): List<ChannelAlternateDto> {
        val byKey = linkedMapOf<String, ChannelAlternateDto>()
        for (alt in local) {
            byKey[alternateKey(alt)] = alt
        }
        for (alt in remote) {
            byKey[alternateKey(alt)] = alt
        }
        return byKey.values.toList()
    }

    /**
     * Because the stream URL is part of the key, one channel checked on two URLs keeps two
     * separate entries.
     */
    private fun entryKey(entry: ChannelHealthReportDto) =
        "${entry.playlistId}|${entry.channelId}|${entry.streamUrl}"

    /**
     * Alternates are keyed by their url field, so one channel can keep several alternates as long
     * as their URLs differ.
     */
    private fun alternateKey(alternate: ChannelAlternateDto) =
        "${alternate.playlistId}|${alternate.channelId}|${alternate.url}"
}
