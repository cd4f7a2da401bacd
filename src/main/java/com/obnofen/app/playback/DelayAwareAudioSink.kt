/*
 * Wraps an audio sink so that, while AudioOffsetState.shouldForcePcm() is true, encoded audio is
 * reported unsupported, tunneling is not enabled and offload is forced off. When the flag is
 * false, every call passes straight through to the wrapped sink. The flag is read on each call, so
 * its value at that moment decides.
 */
package com.obnofen.app.playback

import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.ForwardingAudioSink

class DelayAwareAudioSink(sink: AudioSink) : ForwardingAudioSink(sink) {

    override fun supportsFormat(format: Format): Boolean {
        if (AudioOffsetState.shouldForcePcm() && isEncodedAudio(format)) return false
        return super.supportsFormat(format)
    }

    override fun getFormatSupport(format: Format): Int {
        if (AudioOffsetState.shouldForcePcm() && isEncodedAudio(format)) {
            return AudioSink.SINK_FORMAT_UNSUPPORTED
        }
        return super.getFormatSupport(format)
    }

    override fun enableTunnelingV21() {
        if (AudioOffsetState.shouldForcePcm()) return
        super.enableTunnelingV21()
    }

    override fun setOffloadMode(offloadMode: Int) {
        if (AudioOffsetState.shouldForcePcm()) {
            super.setOffloadMode(AudioSink.OFFLOAD_MODE_DISABLED)
            return
        }
        super.setOffloadMode(offloadMode)
    }

    /**
     * Raw PCM is the only audio MIME type this counts as not encoded, and a format with no sample
     * MIME type is never treated as encoded.
     */
    private fun isEncodedAudio(format: Format): Boolean {
        val mime = format.sampleMimeType ?: return false
        return MimeTypes.isAudio(mime) && mime != MimeTypes.AUDIO_RAW
    }
}
