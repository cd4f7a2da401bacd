/*
 * Adapts a CredentialVault into a String-to-String function whose invoke forwards each value to
 * vault.decrypt.
 */
package com.obnofen.app.data.local

import com.obnofen.app.data.security.CredentialVault

private class ObservePlaylistsDecrypt(
    private val vault: CredentialVault,
) : (String) -> String {
    override fun invoke(value: String): String = vault.decrypt(value)
}
