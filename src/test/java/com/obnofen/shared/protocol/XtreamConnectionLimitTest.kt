/*
 * Checks the Xtream connection-limit path: a login JSON payload is parsed by
 * XtreamUserInfo.fromAuthPayload, resolveConnectionLimitWarning turns the counts into an optional
 * warning, and decideConnectionLimitGateAction maps that warning to proceed, toast or a blocking
 * confirmation. It also checks the stored-info encode/decode round trip, the handling of malformed
 * input, and the message given for a connection-limit HTTP status.
 */
package com.obnofen.shared.protocol

import com.obnofen.shared.errors.UserFacingErrorMapper
import com.obnofen.shared.i18n.UserFacingErrorStringsProvider
import com.obnofen.shared.settings.AppLocale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class XtreamConnectionLimitTest {
    /**
     * Both counts are spliced into the JSON raw, so callers pass quoted text to send JSON strings
     * or bare digits to send numbers.
     */
    private fun login(active: String, max: String) =
        """{"user_info":{"username":"u","auth":1,"status":"Active","active_cons":$active,"max_connections":$max},"server_info":{}}"""

    @Test
    fun loginCountsDecideBetweenPlayingToastingAndConfirming() {
        fun gate(payload: String) =
            decideConnectionLimitGateAction(resolveConnectionLimitWarning(XtreamUserInfo.fromAuthPayload(payload)))
        // Counts parse from both strings and numbers: 1 of 4 proceeds, 3 of 4 toasts, and 2 of 2
        // (at the limit) asks for confirmation.
        assertEquals(XtreamConnectionLimitGateAction.PROCEED, gate(login("\"1\"", "\"4\"")))
        assertEquals(XtreamConnectionLimitGateAction.TOAST, gate(login("3", "4")))
        assertEquals(XtreamConnectionLimitGateAction.BLOCK_CONFIRM, gate(login("\"2\"", "\"2\"")))
        // An account without a limit (0) never warns.
        assertEquals(XtreamConnectionLimitGateAction.PROCEED, gate(login("5", "0")))
    }

    @Test
    fun storedInfoRoundTripsAndBadValuesAreRejected() {
        val info = XtreamUserInfo(activeConnections = 1, maxConnections = 3)
        assertEquals(info, XtreamUserInfo.decode(XtreamUserInfo.encode(info)))
        assertNull(XtreamUserInfo.decode(""))
        assertNull(XtreamUserInfo.decode("not json"))
        assertNull(resolveConnectionLimitWarning(null))
        // A user_info without either count yields zeros rather than null, while the HTML text
        // below makes the parse throw.
        assertEquals(XtreamUserInfo(0, 0), XtreamUserInfo.fromAuthPayload("""{"user_info":{"auth":0}}"""))
        runCatching { XtreamUserInfo.fromAuthPayload("<html>") }.let { assertEquals(true, it.isFailure) }
    }

    @Test
    fun aConnectionLimitStatusGetsItsOwnMessage() {
        val en = UserFacingErrorStringsProvider.forLocale(AppLocale.EN)
        assertEquals(
            "Xtream simultaneous connection limit reached",
            UserFacingErrorMapper.resolve(ProtocolException.Http(ProtocolService.XTREAM, 458), en),
        )
        // Status 458 gets its own message; other statuses such as 500 fall back to the generic
        // HTTP error text.
        assertEquals("Xtream HTTP error 500", UserFacingErrorMapper.resolve(ProtocolException.Http(ProtocolService.XTREAM, 500), en))
    }
}
