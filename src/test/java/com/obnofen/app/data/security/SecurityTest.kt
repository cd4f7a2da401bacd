/*
 * Checks SecureSettings' parental PIN and CredentialVault's sealing, reading through a fresh
 * instance each time to show the state outlives the object. Sealing the same text twice gives
 * different output, and a new vault still decrypts it.
 */
package com.obnofen.app.data.security

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SecurityTest {
    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun parentalPinAcceptsTheRightPinAndRefusesAWrongOne() {
        val settings = SecureSettings(app)
        assertFalse(settings.verifyParentalPin("1234"))
        settings.setParentalPinHash(SecureSettings.hashPin("1234"))
        assertTrue(SecureSettings(app).verifyParentalPin("1234"))
        assertFalse(settings.verifyParentalPin("4321"))
        settings.clearParentalPin()
        assertFalse(settings.hasParentalPin())
    }

    @Test
    fun vaultSealsWithAKeyThatSurvivesANewInstance() {
        val sealed = CredentialVault(app).encrypt("s3cret")
        assertFalse(sealed.contains("s3cret"))
        assertNotEquals(sealed, CredentialVault(app).encrypt("s3cret"))
        assertEquals("s3cret", CredentialVault(app).decrypt(sealed))
    }
}
