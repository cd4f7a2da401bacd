package com.obnofen.app.playback

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.text.TextOutput

class SubtitleOffsetRenderersFactory(context: Context) : DefaultRenderersFactory(context) {

    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>,
    ) {
        // Text renderers deliver cues through the wrapper, which gets a Handler on the output
        // looper.
        val wrappedOutput = OffsetTextOutput(output, Handler(outputLooper))
        super.buildTextRenderers(context, wrappedOutput, outputLooper, extensionRendererMode, out)
    }

    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean,
    ): AudioSink {
        // The caller's float-output and playback-params flags are kept. AudioDelayProcessor is the
        // only processor passed to the chain.
        val defaultSink = DefaultAudioSink.Builder(context)
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            .setAudioProcessors(arrayOf<AudioProcessor>(AudioDelayProcessor()))
            .build()
        // The built sink is wrapped before the player receives it.
        return DelayAwareAudioSink(defaultSink)
    }
}
