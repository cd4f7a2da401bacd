package com.obnofen.app.data.local

import com.obnofen.app.data.security.SecureSettings

class LocalStore(
    private val dao: ObnofenDao,
    private val secureSettings: SecureSettings,
) {

    suspend fun clearAllProfilesForBackup() {
        dao.deleteAllProfiles()
    }

    // ── Profile PIN ───────────────────────────────────────────────────────────

    /** Store a hash of the PIN for the given profile. */
    suspend fun setProfilePin(profileId: String, pin: String) {
        ensureDefaultProfile()
        // An unknown profile is ignored silently.
        val profile = dao.getProfile(profileId) ?: return
        dao.upsertProfile(profile.copy(pinHash = hashProfilePin(pin)))
    }

    /** Return true when [pin] matches the stored hash; false when the profile or its PIN is missing. */
    suspend fun verifyProfilePin(profileId: String, pin: String): Boolean {
        ensureDefaultProfile()
        val profile = dao.getProfile(profileId) ?: return false
        val storedHash = profile.pinHash ?: return false
        return hashProfilePin(pin) == storedHash
    }

    /** Remove the PIN from the profile. */
    suspend fun clearProfilePin(profileId: String) {
        ensureDefaultProfile()
        val profile = dao.getProfile(profileId) ?: return
        // Skips the write when there is no PIN to remove.
        if (profile.pinHash == null) return
        dao.upsertProfile(profile.copy(pinHash = null))
    }

    suspend fun getProfile(profileId: String): LocalProfileEntity? {
        ensureDefaultProfile()
        return dao.getProfile(profileId)
    }

    // Imported profiles are never stored as the active one.
    suspend fun importProfile(profile: LocalProfileEntity) {
        dao.upsertProfile(profile.copy(isActive = false))
    }

    suspend fun importProfilePin(profileId: String, pinHash: String?) {
        ensureDefaultProfile()
        val profile = dao.getProfile(profileId) ?: return
        // The hash is stored as given, not rehashed, and null removes the PIN. Nothing happens
        // when the profile is absent.
        dao.upsertProfile(profile.copy(pinHash = pinHash))
    }

    suspend fun deleteProfile(profileId: String): Boolean {
        ensureDefaultProfile()
        if (profileId == "default") return false
        if (dao.getProfiles().none { it.id == profileId }) return false
        // Read before deleting, because afterwards the removed profile can no longer be found as
        // the active one.
        val wasActive = dao.getActiveProfile()?.id == profileId
        // Rows owned by the profile are removed before the profile itself.
        dao.deleteAllFavoritesForProfile(profileId)
        dao.deleteAllWatchHistoryForProfile(profileId)
        dao.deleteAllBookmarksForProfile(profileId)
        dao.deleteAllSmartZapForProfile(profileId)
        dao.deleteProfile(profileId)
        // Deleting the active profile passes activation to "default", which this method never
        // deletes.
        if (wasActive) {
            dao.deactivateAllProfiles()
            dao.activateProfile("default")
        }
        return true
    }

    fun getParentalPinHashForBackup(): String? = secureSettings.getParentalPinHash()

}
