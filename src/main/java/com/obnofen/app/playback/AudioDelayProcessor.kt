/*
 * Acts as a Media3 audio processor that shifts PCM audio in time by the shared offset in
 * AudioOffsetState. A positive offset sends bytes through a PcmDelayBuffer, and the bytes it still
 * holds are released at end of stream. A negative offset drops a running count of leading bytes,
 * and a zero offset copies input straight through. The offset is read again for every input
 * buffer, and a change or a flush reconfigures the delay buffer and the skip count.
 */
package com.obnofen.app.playback

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.common.util.UnstableApi
import java.nio.ByteBuffer

@OptIn(UnstableApi::class)
class AudioDelayProcessor : BaseAudioProcessor() {
    private val delayBuffer = PcmDelayBuffer()
    private var configuredDelayMs: Int = 0
    private var configuredDelayBytes: Int = 0
    private var skipRemainingBytes: Int = 0

    /**
     * Non-PCM encodings throw, so this processor refuses them; accepted formats pass through
     * unchanged.
     */
    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        when (inputAudioFormat.encoding) {
            C.ENCODING_PCM_16BIT,
            C.ENCODING_PCM_24BIT,
            C.ENCODING_PCM_32BIT,
            C.ENCODING_PCM_FLOAT,
            C.ENCODING_PCM_8BIT,
            C.ENCODING_PCM_16BIT_BIG_ENDIAN,
            C.ENCODING_PCM_24BIT_BIG_ENDIAN,
            C.ENCODING_PCM_32BIT_BIG_ENDIAN,
            -> applyDelayConfig(inputAudioFormat, reset = true)
            else -> throw AudioProcessor.UnhandledAudioFormatException(inputAudioFormat)
        }
        return inputAudioFormat
    }

    override fun queueInput(inputBuffer: ByteBuffer) {
        // The current offset is picked up while audio is playing, and the delay is reconfigured
        // only when the milliseconds or the byte count actually differ.
        applyDelayConfig(inputAudioFormat, reset = false)
        when {
            configuredDelayMs == 0 -> {
                val output = replaceOutputBuffer(inputBuffer.remaining())
                // An empty input can be the shared empty buffer, which is then this output too.
                if (inputBuffer.hasRemaining()) output.put(inputBuffer)
                output.flip()
            }
            configuredDelayMs < 0 -> {
                // Negative offset: drop leading bytes so audio plays earlier.
                if (skipRemainingBytes > 0) {
                    // Skipping is capped by what this buffer holds, and the rest carries over to
                    // later buffers. With 10000 bytes left and a 4096-byte input, all 4096 are
                    // dropped and 5904 remain to skip.
                    val skip = minOf(skipRemainingBytes, inputBuffer.remaining())
                    inputBuffer.position(inputBuffer.position() + skip)
                    skipRemainingBytes -= skip
                }
                if (inputBuffer.remaining() <= 0) {
                    replaceOutputBuffer(0).flip()
                } else {
                    val output = replaceOutputBuffer(inputBuffer.remaining())
                    output.put(inputBuffer)
                    output.flip()
                }
            }
            else -> {
                // The delay buffer works on arrays, so the output it returns may be shorter or
                // longer than this input.
                val input = ByteArray(inputBuffer.remaining())
                inputBuffer.get(input)
                val delayed = delayBuffer.process(input)
                val output = replaceOutputBuffer(delayed.size)
                output.put(delayed)
                output.flip()
            }
        }
    }

    override fun onQueueEndOfStream() {
        // Only a positive offset holds bytes back, so only then is there anything to release.
        if (configuredDelayMs <= 0) return
        val drained = delayBuffer.drain()
        if (drained.isEmpty()) return
        val output = replaceOutputBuffer(drained.size)
        output.put(drained)
        output.flip()
    }

    override fun onFlush() {
        applyDelayConfig(inputAudioFormat, reset = true)
    }

    override fun onReset() {
        delayBuffer.reset()
        skipRemainingBytes = 0
        configuredDelayBytes = 0
        configuredDelayMs = 0
    }

    /**
     * The duration is reported unchanged even though bytes are held back or skipped.
     */
    override fun getDurationAfterProcessorApplied(durationUs: Long): Long = durationUs

    private fun applyDelayConfig(format: AudioProcessor.AudioFormat, reset: Boolean) {
        val delayMs = AudioOffsetState.effectiveOffsetMs()
        val delayBytes = PcmDelayBuffer.delayBytes(
            format.sampleRate,
            format.bytesPerFrame,
            delayMs,
        )
        if (!reset && delayMs == configuredDelayMs && delayBytes == configuredDelayBytes) return
        configuredDelayMs = delayMs
        configuredDelayBytes = delayBytes
        // A zero offset goes down the else branch, so the skip count is set from delayBytes just
        // as for a negative offset.
        if (delayMs > 0) {
            delayBuffer.ensure(delayBytes)
            skipRemainingBytes = 0
        } else {
            delayBuffer.reset()
            skipRemainingBytes = delayBytes
        }
    }
}
