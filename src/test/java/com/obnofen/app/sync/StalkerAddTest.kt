package com.obnofen.app.sync

import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.stubs.StalkerPortal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Issue 15: a Stalker portal added from the add dialog lists its channels, also with an empty MAC. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StalkerAddTest {
    private val h = AppHarness()

    @Test
    fun aStalkerPortalAddedFromTheDialogListsItsChannelsAlsoWithAnEmptyMac() {
        val mac = "00:1A:79:12:34:56"
        val withMac = StalkerPortal(mac, listOf(StalkerPortal.Channel(1, "Portal News", "News", "portal.news"))).start()
        val noMac = StalkerPortal("", listOf(StalkerPortal.Channel(1, "Open Sport", "Sport", "open.sport"))).start()
        try {
            h.launch()
            for ((portal, address, channel) in listOf(Triple(withMac, mac, "Portal News"), Triple(noMac, "", "Open Sport"))) {
                h.open("Add playlist", "M3U URL")
                click("Stalker portal")
                type("Name", "Portal")
                type("Portal URL", portal.baseUrl + "/c/")
                if (address.isNotEmpty()) type("MAC address", address)
                click("Save")
                h.await(channel)
            }
            assertEquals(listOf("00:1A:79:12:34:56", ""), h.vm.state.value.playlists.map { it.macAddress })
        } finally {
            withMac.close()
            noMac.close()
        }
    }
}
