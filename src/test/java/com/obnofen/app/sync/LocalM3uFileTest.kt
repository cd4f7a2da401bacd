/*
 * Adds a playlist from a local temp file chosen through the system picker. It checks that the
 * file's channel shows, that the stored URL is the file's URI, and that loading has finished.
 */
package com.obnofen.app.sync

import android.net.Uri
import com.obnofen.app.ui.ScreenDriver.answerPicker
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.vm
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A local M3U file is picked in the add dialog with the system picker (its own JVM: it opens another activity). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalM3uFileTest {

    @Test
    fun aLocalM3uFilePickedWithTheSystemPickerListsItsChannels() {
        // A one-channel M3U is written to a temp file before the app starts.
        val file = File.createTempFile("local", ".m3u").apply { writeText(m3u("File Chan")) }
        launch()
        await("Add playlist")
        open("Add playlist", "M3U URL")
        click("Pick M3U file")
        // Answers the picker that the dialog opened, giving it the file's URI.
        answerPicker(Uri.fromFile(file))
        type("Name", "Local file")
        click("Save")
        await("File Chan")
        // The playlist keeps the picked URI as its URL.
        assertEquals(Uri.fromFile(file).toString(), vm.state.value.selectedPlaylist?.url)
        assertFalse(vm.state.value.isLoading)
    }
}
