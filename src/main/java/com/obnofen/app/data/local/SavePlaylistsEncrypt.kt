/*
 * Adapts a CredentialVault into a String-to-String function whose invoke forwards each value to
 * vault.encrypt.
 */
package com.obnofen.app.data.local

import com.obnofen.app.data.security.CredentialVault

private class SavePlaylistsEncrypt(
    private val vault: CredentialVault,
) : (String) -> String {
    override fun invoke(value: String): String = vault.encrypt(value)
}
