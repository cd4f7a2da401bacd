package com.obnofen.app.data.security

import android.content.Context
import java.net.URI
import java.security.MessageDigest

/**
 * Settings kept out of the Room database: the panel token and the cleartext host list (both
 * encrypted with the CredentialVault key), the parental PIN as a SHA-256 hash, and the parental
 * block flag. All live in the app's private SharedPreferences.
 */
class SecureSettings(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val vault = CredentialVault(context)

    fun getPanelToken(): String = vault.decrypt(prefs.getString(KEY_PANEL_TOKEN, null).orEmpty())

    fun setPanelToken(token: String) {
        prefs.edit().putString(KEY_PANEL_TOKEN, vault.encrypt(token)).apply()
    }

    /** Comma-separated host names that may be reached over plain HTTP. */
    fun getAllowCleartextHosts(): String = vault.decrypt(prefs.getString(KEY_CLEARTEXT_HOSTS, null).orEmpty())

    fun setAllowCleartextHosts(hosts: String) {
        prefs.edit().putString(KEY_CLEARTEXT_HOSTS, vault.encrypt(hosts)).apply()
    }

    fun mergePanelHostIntoCleartextHosts(panelUrl: String) {
        val host = runCatching { URI(panelUrl.trim()).host }.getOrNull()?.takeIf { it.isNotBlank() } ?: return
        val hosts = getAllowCleartextHosts().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (hosts.none { it.equals(host, ignoreCase = true) }) {
            setAllowCleartextHosts((hosts + host).joinToString(","))
        }
    }

    fun getParentalPinHash(): String? = prefs.getString(KEY_PARENTAL_PIN_HASH, null)?.takeIf { it.isNotBlank() }

    fun setParentalPinHash(hash: String) {
        prefs.edit().putString(KEY_PARENTAL_PIN_HASH, hash).apply()
    }

    fun hasParentalPin(): Boolean = getParentalPinHash() != null

    fun clearParentalPin() {
        prefs.edit().remove(KEY_PARENTAL_PIN_HASH).apply()
    }

    fun verifyParentalPin(pin: String): Boolean {
        val stored = getParentalPinHash() ?: return false
        return hashPin(pin).equals(stored, ignoreCase = true)
    }

    fun isParentalBlockEnabled(): Boolean = prefs.getBoolean(KEY_PARENTAL_BLOCK, false)

    fun setParentalBlockEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_PARENTAL_BLOCK, enabled).apply()
    }

    companion object {
        private const val PREFS_NAME = "obnofen_secure_settings"
        private const val KEY_PANEL_TOKEN = "panel_token"
        private const val KEY_CLEARTEXT_HOSTS = "allow_cleartext_hosts"
        private const val KEY_PARENTAL_PIN_HASH = "parental_pin_hash"
        private const val KEY_PARENTAL_BLOCK = "parental_block_enabled"

        /** SHA-256 of the PIN as 64 lowercase hex characters: the form setParentalPinHash takes. */
        fun hashPin(pin: String): String =
            MessageDigest.getInstance("SHA-256").digest(pin.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
    }
}
