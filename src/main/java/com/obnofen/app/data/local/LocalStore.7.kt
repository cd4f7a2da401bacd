package com.obnofen.app.data.local

import com.obnofen.shared.health.ChannelHealthEntry
import com.obnofen.shared.panel.HealthSync
import com.obnofen.shared.panel.HealthSync.HealthStorePayload
import com.obnofen.shared.panel.HealthSync.HealthSyncDto
import com.obnofen.shared.settings.AppParitySettings

class LocalStore(
    private val dao: ObnofenDao
) {
    suspend fun getEnabledSeriesLinkRules(): List<SeriesLinkRuleEntity> = dao.getEnabledSeriesLinkRules()

    suspend fun upsertSeriesLinkRule(item: SeriesLinkRuleEntity) {
        dao.upsertSeriesLinkRule(item)
    }

    suspend fun deleteSeriesLinkRule(id: String) {
        dao.deleteSeriesLinkRule(id)
    }

    suspend fun setSeriesLinkRuleEnabled(id: String, enabled: Boolean) {
        dao.setSeriesLinkRuleEnabled(id, enabled)
    }

    suspend fun getParitySettings(): AppParitySettings {
        return AppParitySettings.decode(getSetting("app_parity_settings_json"))
    }

    /**
     * Returns 0 when the timestamp was never stored or does not parse as a number.
     */
    suspend fun getParitySettingsUpdatedAtMs(): Long {
        return getSetting("app_parity_settings_updated_at_ms")?.toLongOrNull() ?: 0L
    }

    /**
     * Settings JSON and its timestamp are two separate writes, with the settings written first.
     */
    suspend fun setParitySettings(settings: AppParitySettings, updatedAtMs: Long = System.currentTimeMillis()) {
        setSetting("app_parity_settings_json", AppParitySettings.encode(settings))
        setSetting("app_parity_settings_updated_at_ms", updatedAtMs.toString())
    }

    suspend fun loadHealthPayload(): HealthStorePayload {
        return HealthStorePayload.decode(getSetting("channel_health_payload_json"))
    }

    suspend fun saveHealthPayload(payload: HealthStorePayload) {
        setSetting("channel_health_payload_json", HealthStorePayload.encode(payload))
    }

    /**
     * If two entries share a playlist and channel key, associateBy keeps the later one in the
     * list.
     */
    suspend fun getChannelHealthMap(): Map<String, ChannelHealthEntry> {
        return loadHealthPayload().entries
            .map(HealthSync::toEntry)
            .associateBy { healthKey(it.playlistId, it.channelId) }
    }

    suspend fun upsertChannelHealth(entry: ChannelHealthEntry) {
        val current = loadHealthPayload()
        val report = HealthSync.toReport(entry)
        // Newest report first, replacing any older one for the same channel; capped at 500 entries.
        val updated = (listOf(report) + current.entries.filterNot {
            it.playlistId == entry.playlistId && it.channelId == entry.channelId
        }).take(500)
        // copy keeps failoverGroups and alternates as stored; only the entry list changes.
        saveHealthPayload(current.copy(entries = updated))
    }

    /**
     * updatedAtMs is the time of this call, not when the stored health data last changed.
     */
    suspend fun toHealthSyncDto(): HealthSyncDto {
        val payload = loadHealthPayload()
        return HealthSyncDto(
            entries = payload.entries,
            failoverGroups = payload.failoverGroups,
            alternates = payload.alternates,
            updatedAtMs = System.currentTimeMillis()
        )
    }

    suspend fun mergeAndApplyRemoteHealth(remote: HealthSyncDto): HealthSyncDto {
        val merged = HealthSync.merge(local = toHealthSyncDto(), remote = remote)
        // Only entries, failover groups and alternates are persisted; the merged updatedAtMs is
        // returned but not stored.
        saveHealthPayload(
            HealthStorePayload(
                entries = merged.entries,
                failoverGroups = merged.failoverGroups,
                alternates = merged.alternates
            )
        )
        return merged
    }
}
