/*
 * Starts two StalkerPortal servers, one expecting a MAC address and one with an empty one. Each is
 * added in turn through the add dialog's Stalker form, and the loop waits for that portal's
 * channel to show. The test then checks that the playlists in vm.state keep each MAC as typed,
 * with the empty one stored as "". The finally block closes both servers even when an await fails.
 */
package com.obnofen.app.sync

import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.stubs.StalkerPortal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A Stalker portal added from the add dialog lists its channels, also with an empty MAC. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StalkerAddTest {

    @Test
    fun aStalkerPortalAddedFromTheDialogListsItsChannelsAlsoWithAnEmptyMac() {
        val mac = "00:1A:79:12:34:56"
        val withMac = StalkerPortal(mac, listOf(StalkerPortal.Channel(1, "Portal News", "News", "portal.news"))).start()
        val noMac = StalkerPortal("", listOf(StalkerPortal.Channel(1, "Open Sport", "Sport", "open.sport"))).start()
        try {
            launch()
            await("Add playlist")
            for ((portal, address, channel) in listOf(Triple(withMac, mac, "Portal News"), Triple(noMac, "", "Open Sport"))) {
                open("Add playlist", "M3U URL")
                click("Stalker portal")
                type("Name", "Portal")
                type("Portal URL", portal.baseUrl + "/c/")
                // The MAC field is left untouched for the second portal, so the form's empty
                // default is what gets saved.
                if (address.isNotEmpty()) type("MAC address", address)
                click("Save")
                await(channel)
            }
            // The order follows the loop, because the portal with a MAC was added first.
            assertEquals(listOf("00:1A:79:12:34:56", ""), vm.state.value.playlists.map { it.macAddress })
        } finally {
            withMac.close()
            noMac.close()
        }
    }
}
