package com.obnofen.app.data.local

import com.obnofen.shared.failover.ChannelAlternateDto
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.failover.FailoverGroupDto
import com.obnofen.shared.panel.HealthSync

// Health sync merge and failover configuration read, update and removal helpers,
// all built on the persisted health payload.
class LocalStore {

    /**
     * Only entries come from the merge; failover groups and alternates stay as stored locally, and
     * the remote ones are ignored.
     */
    suspend fun applyHealthEntriesMerge(remote: HealthSync.HealthSyncDto) {
        val local = toHealthSyncDto()
        val merged = HealthSync.mergeHealthEntries(local, remote)
        val payload = loadHealthPayload().copy(entries = merged.entries)
        saveHealthPayload(payload)
    }

    /**
     * Overwrites the whole payload, including failover groups and alternates, with the remote
     * copy.
     */
    suspend fun applyHealthSyncDto(dto: HealthSync.HealthSyncDto) {
        saveHealthPayload(HealthSync.HealthStorePayload(dto.entries, dto.failoverGroups, dto.alternates))
    }

    private fun healthKey(playlistId: String, channelId: String) = "$playlistId|$channelId"

    suspend fun loadFailoverConfig(): FailoverConfig {
        val payload = loadHealthPayload()
        return FailoverConfig(groups = payload.failoverGroups, alternates = payload.alternates)
    }

    /**
     * Reloads the payload first so stored health entries survive a config save.
     */
    suspend fun saveFailoverConfig(config: FailoverConfig) {
        val payload = loadHealthPayload()
        saveHealthPayload(
            payload.copy(
                failoverGroups = config.groups,
                alternates = config.alternates,
            ),
        )
    }

    /**
     * An alternate is identified by playlist, channel and URL together; adding an existing one
     * moves it to the end instead of duplicating it.
     */
    suspend fun addChannelAlternate(alternate: ChannelAlternateDto) {
        val config = loadFailoverConfig()
        val alternates = config.alternates
            .filterNot {
                it.playlistId == alternate.playlistId &&
                    it.channelId == alternate.channelId &&
                    it.url == alternate.url
            } + alternate
        saveFailoverConfig(config.copy(alternates = alternates))
    }

    suspend fun addFailoverGroup(group: FailoverGroupDto) {
        val config = loadFailoverConfig()
        // Upsert by id: any group with the same id is dropped and the new one is appended last.
        val groups = config.groups.filterNot { it.id == group.id } + group
        saveFailoverConfig(config.copy(groups = groups, alternates = config.alternates))
    }

    suspend fun removeFailoverGroup(groupId: String) {
        val config = loadFailoverConfig()
        val groups = config.groups.filterNot { it.id == groupId }
        saveFailoverConfig(config.copy(groups = groups))
    }

    suspend fun updateFailoverGroup(group: FailoverGroupDto) {
        val config = loadFailoverConfig()
        val groups = config.groups.filterNot { it.id == group.id } + group
        saveFailoverConfig(config.copy(groups = groups))
    }

    suspend fun removeChannelAlternate(playlistId: String, channelId: String, url: String) {
        val config = loadFailoverConfig()
        // A call with no matching alternate saves the list unchanged.
        val alternates = config.alternates.filterNot {
            it.playlistId == playlistId && it.channelId == channelId && it.url == url
        }
        saveFailoverConfig(config.copy(alternates = alternates))
    }
}
