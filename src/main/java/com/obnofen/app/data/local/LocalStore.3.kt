package com.obnofen.app.data.local

import com.obnofen.app.data.security.SecureSettings
import java.util.UUID
import kotlinx.coroutines.flow.Flow

class LocalStore(
    private val dao: ObnofenDao,
    private val secureSettings: SecureSettings
) {
    // ── Settings ────────────────────────────────────────────────────────────

    suspend fun getSetting(key: String): String? {
        // panel_token and allow_cleartext_hosts are kept in secureSettings, never in Room. A blank
        // stored value is returned as null, so unset and blank look the same to callers.
        if (key == "panel_token") {
            val secureValue = secureSettings.getPanelToken()
            if (secureValue.isNotBlank()) {
                return secureValue
            }
            return null
        }

        if (key == "allow_cleartext_hosts") {
            val secureValue = secureSettings.getAllowCleartextHosts()
            if (secureValue.isNotBlank()) {
                return secureValue
            }
            return null
        }

        // Other settings remain in Room.
        return dao.getSetting(key)?.value
    }

    /** EPG cache TTL in minutes; falls back to 30 when unset or not an allowed option. */
    suspend fun getEpgCacheTtlMinutes(): Int =
        getSetting("epg_cache_ttl_minutes")?.toIntOrNull()
            ?.takeIf { it in ChannelCache.EPG_TTL_MINUTE_OPTIONS }
            ?: 30

    suspend fun setEpgCacheTtlMinutes(minutes: Int) {
        // An out-of-range value is stored as 30, not the nearest allowed option.
        val clamped = minutes.takeIf { it in ChannelCache.EPG_TTL_MINUTE_OPTIONS }
            ?: 30
        setSetting("epg_cache_ttl_minutes", clamped.toString())
    }

    suspend fun setSetting(key: String, value: String) {
        if (key == "panel_token") {
            secureSettings.setPanelToken(value)
            return
        }

        if (key == "allow_cleartext_hosts") {
            secureSettings.setAllowCleartextHosts(value)
            return
        }

        dao.upsertSetting(SettingsEntity(key = key, value = value))
    }

    suspend fun deleteSetting(key: String) {
        if (key == "panel_token") {
            // Secure keys are deleted by writing an empty string, which getSetting then reads back
            // as null.
            secureSettings.setPanelToken("")
            return
        }

        if (key == "allow_cleartext_hosts") {
            secureSettings.setAllowCleartextHosts("")
            return
        }

        dao.deleteSetting(key)
    }

    suspend fun mergePanelHostIntoCleartextHosts(panelUrl: String) {
        secureSettings.mergePanelHostIntoCleartextHosts(panelUrl)
    }

    /**
     * Reads Room directly and skips the secure-key routing, so old copies of secure keys left in
     * Room can still be read and removed.
     */
    suspend fun getLegacyRoomSetting(key: String): String? =
        dao.getSetting(key)?.value

    suspend fun deleteLegacyRoomSetting(key: String) {
        dao.deleteSetting(key)
    }

    // ── Profiles ────────────────────────────────────────────────────────────

    fun observeProfiles(): Flow<List<LocalProfileEntity>> = dao.observeProfiles()

    suspend fun listProfiles(): List<LocalProfileEntity> {
        ensureDefaultProfile()
        return dao.getProfiles()
    }

    suspend fun getActiveProfileId(): String {
        ensureDefaultProfile()
        // Falls back to "default" when no profile is marked active.
        return dao.getActiveProfile()?.id ?: "default"
    }

    suspend fun setActiveProfile(profileId: String) {
        ensureDefaultProfile()
        // Every profile is deactivated before the chosen one is activated, so earlier active flags
        // are cleared.
        dao.deactivateAllProfiles()
        dao.activateProfile(profileId)
    }

    suspend fun createProfile(name: String, avatarColor: Int? = null): LocalProfileEntity? {
        ensureDefaultProfile()
        val trimmed = name.trim()
        // A name that is blank after trimming creates nothing and returns null.
        if (trimmed.isBlank()) return null
        val now = System.currentTimeMillis()
        val profile = LocalProfileEntity(
            id = UUID.randomUUID().toString(),
            name = trimmed,
            isActive = false,
            avatarColor = avatarColor ?: LocalProfileEntity.avatarColorForSeed(trimmed),
            createdAt = now
        )
        dao.upsertProfile(profile)
        return profile
    }

    suspend fun updateProfile(id: String, name: String? = null, avatarColor: Int? = null) {
        ensureDefaultProfile()
        // An unknown id does nothing. A null or blank name and a null colour keep the existing
        // values.
        val existing = dao.getProfile(id) ?: return
        val updated = existing.copy(
            name = name?.trim()?.takeIf { it.isNotBlank() } ?: existing.name,
            avatarColor = avatarColor ?: existing.avatarColor
        )
        dao.upsertProfile(updated)
    }
}
