package com.obnofen.app.sync

import android.net.Uri
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.type
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Issue 15: a local M3U file is picked in the add dialog with the system picker (its own JVM: it opens another activity). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalM3uFileTest {
    private val h = AppHarness()

    @Test
    fun aLocalM3uFilePickedWithTheSystemPickerListsItsChannels() {
        val file = File.createTempFile("local", ".m3u").apply { writeText(AppHarness.m3u("File Chan")) }
        h.launch()
        h.open("Add playlist", "M3U URL")
        click("Pick M3U file")
        h.answerPicker(Uri.fromFile(file))
        type("Name", "Local file")
        click("Save")
        h.await("File Chan")
        assertEquals(Uri.fromFile(file).toString(), h.vm.state.value.selectedPlaylist?.url)
        assertFalse(h.vm.state.value.isLoading)
    }
}
