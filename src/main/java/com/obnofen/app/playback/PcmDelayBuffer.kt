/*
 * Delays a raw PCM byte stream by a fixed number of bytes using a ring buffer. Size it with
 * ensure, push chunks through process, and call drain at the end to flush the bytes still held.
 */
package com.obnofen.app.playback

/** Circular byte delay for raw PCM (audio offset). */
class PcmDelayBuffer {
	private var ring = ByteArray(0)
	private var size = 0
	private var position = 0

	fun ensure(delayBytes: Int) {
		val target = delayBytes.coerceAtLeast(0)
		if (target == size) return
		// A size change allocates a new zeroed ring, so any bytes held from before are dropped.
		ring = ByteArray(target)
		size = target
		position = 0
	}

	/**
	 * Returns [input] delayed by the ring size; the first bytes out after [ensure] are silence.
	 */
	fun process(input: ByteArray): ByteArray {
		if (size == 0) return input
		val out = ByteArray(input.size)
		for (i in input.indices) {
			out[i] = ring[position]
			ring[position] = input[i]
			// Each output byte is the one written size bytes earlier: with size 4, input 1..5
			// gives 0,0,0,0,1.
			position = (position + 1) % size
		}
		return out
	}

	fun drain(): ByteArray {
		if (size == 0) return ByteArray(0)
		val out = ByteArray(size)
		for (i in out.indices) {
			out[i] = ring[position]
			ring[position] = 0
			position = (position + 1) % size
		}
		reset()
		return out
	}

	fun reset() {
		ring = ByteArray(0)
		size = 0
		position = 0
	}

	companion object {
		fun delayBytes(sampleRate: Int, bytesPerFrame: Int, delayMs: Int): Int {
			if (delayMs == 0 || sampleRate <= 0 || bytesPerFrame <= 0) return 0
			// The sign of delayMs is ignored and frames are truncated: 48000 Hz, 4-byte frames and
			// 250 ms give 12000 frames, which is 48000 bytes.
			val frames = (sampleRate.toLong() * kotlin.math.abs(delayMs) / 1000L).toInt()
			return frames * bytesPerFrame
		}
	}
}
