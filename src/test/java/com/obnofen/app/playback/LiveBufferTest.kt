package com.obnofen.app.playback

import android.media.MediaFormat
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.LiveStreamServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LiveBufferTest : PlaybackTestBase() {
    /** A second of MPEG audio frames (128 kbit/s, 44.1 kHz, mono, silent): an endless stream of them plays as live. */
    private val mp3: ByteArray = (byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x90.toByte(), 0xC0.toByte()) + ByteArray(413)).let { frame ->
        var all = ByteArray(0)
        repeat(38) { all += frame }
        all
    }

    /** Robolectric has no MPEG audio decoder: one that gives a frame's 1152 samples of silence stands in for it. */
    @Before
    fun mpegAudioDecoder() {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG, ShadowMediaCodec.CodecConfig(4096, 2304) { input, output ->
            input.position(input.limit())
            output.put(ByteArray(2304))
        })
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stand-in.mp3.decoder").setIsEncoder(false)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 1)).build()).build())
    }

    @Test
    fun aLiveChannelPausedForAFewSecondsResumesWithinItsBufferAndKeepsItsBookmark() {
        LiveStreamServer(mapOf("/news" to mp3)).start().use { live ->
            FileServer(mapOf("/list.m3u" to "#EXTM3U\n#EXTINF:-1 group-title=\"News\",News One\n${live.baseUrl}/news\n")).start().use { lists ->
                launchWith(Playlist("p1", "Home", PlaylistType.M3U_URL, url = lists.baseUrl + "/list.m3u"))
                await("News One")
                click("News One")
                awaitThat("the live stream playing") { player().isPlaying && player().isCurrentMediaItemLive }
                // Paused for 8 s and played again from the session, as the media notification does.
                player().pause()
                repeat(80) { settle(2) }
                player().play()
                val bookmark = { runBlocking { app.localStore.restoreTimeshiftBookmark(app.localStore.getActiveProfileId(), "p1", "${live.baseUrl}/news") } }
                awaitThat("the bookmark") { bookmark() != null }
                // Resumed within the buffer at least as far behind live as the pause lasted; the channel keeps that place.
                assertTrue("bookmark ${bookmark()}", bookmark()!! >= 8_000)
            }
        }
    }
}
