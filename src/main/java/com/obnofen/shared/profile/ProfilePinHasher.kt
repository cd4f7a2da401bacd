/*
 * Hashes a trimmed PIN to lowercase hex SHA-256 and checks a PIN against a stored hash.
 */
package com.obnofen.shared.profile

import java.security.MessageDigest

/** SHA-256 hashing of profile PINs. */
object ProfilePinHasher {
    fun hash(pin: String): String {
        val normalized = pin.trim()
        if (normalized.isEmpty()) return ""
        return sha256Hex(normalized)
    }

    fun verify(
        pin: String,
        storedHash: String?,
    ): Boolean {
        // A null or blank stored hash accepts any PIN.
        if (storedHash.isNullOrBlank()) return true
        return hash(pin) == storedHash
    }

    private fun sha256Hex(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(input.toByteArray(Charsets.UTF_8))
        // Each byte becomes two hex digits, so a SHA-256 digest always gives 64 characters.
        return bytes.joinToString(separator = "") { byte ->
            "%02x".format(byte)
        }
    }
}
