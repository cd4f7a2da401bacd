package com.obnofen.app.data.local

/**
 * Wraps ObnofenDao; every read here is a suspend call that goes through the dao.
 */
class LocalStore(
    private val dao: ObnofenDao,
) {

    // ──────────────────────────────────────────
    //  App settings (key-value)
    // ──────────────────────────────────────────

    // Returns the settings whose keys start with the prefix, keyed without that prefix.
    suspend fun getSettingsWithPrefix(prefix: String): Map<String, String> =
        dao.getSettingsWithPrefix(prefix).associate { it.key.removePrefix(prefix) to it.value }

}
