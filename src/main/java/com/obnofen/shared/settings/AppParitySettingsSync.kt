package com.obnofen.shared.settings

/**
 * Merges local vs remote [AppParitySettings]: the preferred side wholly wins except local-only prefs.
 */
object AppParitySettingsSync {
    fun merge(local: AppParitySettings, remote: AppParitySettings, preferRemote: Boolean): AppParitySettings {
        val winner = if (preferRemote) remote else local
        return winner.copy(
            // Local-only fields always keep the local values
            autoStartOnBoot = local.autoStartOnBoot,
            autoStartOnWake = local.autoStartOnWake,
            afrEnabledLive = local.afrEnabledLive,
            afrEnabledVod = local.afrEnabledVod,
            recordingFolderUri = local.recordingFolderUri,
            downloadFolderUri = local.downloadFolderUri,
            desktopUpdateChannel = local.desktopUpdateChannel,
            desktopUpdateSilentInstall = local.desktopUpdateSilentInstall,
        )
    }

    /**
     * Returns merged JSON + max [updatedAtMs]
     * (newer wins, remote on ties, except local-only keys).
     */
    fun mergeJson(
        localJson: String,
        localUpdatedAtMs: Long,
        remoteJson: String,
        remoteUpdatedAtMs: Long,
    ): Pair<String, Long> {
        val mergedUpdatedAt = maxOf(localUpdatedAtMs, remoteUpdatedAtMs)
        // A blank side is returned as is, without decoding. The stamp is still the larger one,
        // e.g. local 100 and remote 200 give 200.
        if (remoteJson.isBlank()) return localJson to mergedUpdatedAt.coerceAtLeast(localUpdatedAtMs)
        if (localJson.isBlank()) return remoteJson to mergedUpdatedAt.coerceAtLeast(remoteUpdatedAtMs)
        // Equal stamps count as remote being newer, so on a tie the remote side wins.
        val preferRemote = remoteUpdatedAtMs >= localUpdatedAtMs
        val merged = merge(
            local = AppParitySettings.decode(localJson),
            remote = AppParitySettings.decode(remoteJson),
            preferRemote = preferRemote,
        )
        // The result always carries the newer of the two stamps, whichever side won.
        return AppParitySettings.encode(merged) to mergedUpdatedAt
    }
}
