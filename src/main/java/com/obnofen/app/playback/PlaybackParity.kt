/*
 * Converts parity settings into Media3 player parts: a load control with buffer bounds, a
 * renderers factory whose codec selector reorders decoders by hardware acceleration, and audio
 * track-selection parameters. Each function reads the settings when it is called, and the returned
 * objects keep those values. Changed settings therefore apply only to components built afterwards.
 */
package com.obnofen.app.playback

import android.content.Context
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.shared.settings.DecoderMode

object PlaybackParity {
  @OptIn(UnstableApi::class)
  fun loadControl(settings: AppParitySettings): DefaultLoadControl {
    val minBuffer = settings.bufferSize.minBufferMs()
    val maxBuffer = settings.bufferSize.maxBufferMs()
    // The last two arguments are fixed: 2500 ms must be buffered before playback starts and 5000
    // ms after a rebuffer. Media3 rejects a minBuffer below either value, so minBufferMs() must
    // return at least 5000.
    return DefaultLoadControl.Builder()
      .setBufferDurationsMs(minBuffer, maxBuffer, 2500, 5000)
      .build()
  }

  fun renderersFactory(context: Context, settings: AppParitySettings): DefaultRenderersFactory {
    // Decoder modes are read once; the codec selector uses these snapshots.
    val videoDecoder = settings.videoDecoder
    val audioDecoder = settings.audioDecoder
    return SubtitleOffsetRenderersFactory(context)
      .setEnableDecoderFallback(true)
      .setExtensionRendererMode(
        when {
          // If either decoder is set to SOFTWARE, extension renderers are tried before platform
          // ones. Otherwise they serve only as a fallback.
          videoDecoder == DecoderMode.SOFTWARE ||
            audioDecoder == DecoderMode.SOFTWARE -> {
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
          }
          else -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        }
      )
      .setMediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
        val decoders =
          MediaCodecSelector.DEFAULT.getDecoderInfos(
            mimeType,
            requiresSecureDecoder,
            requiresTunnelingDecoder
          )
        when (preferredDecoderMode(mimeType, videoDecoder, audioDecoder)) {
          // sortedBy is stable, so software decoders move to the front and keep their default
          // order within each group. AUTO leaves the list untouched.
          DecoderMode.SOFTWARE -> decoders.sortedBy { if (it.hardwareAccelerated) 1 else 0 }
          DecoderMode.HARDWARE -> decoders.sortedBy { if (it.hardwareAccelerated) 0 else 1 }
          DecoderMode.AUTO -> decoders
        }
      }
  }

  fun applyAudioTrackPreferences(
    parameters: TrackSelectionParameters,
    settings: AppParitySettings
  ): TrackSelectionParameters {
    val builder = parameters.buildUpon()
    // Compressed surround formats are preferred only when passthrough is on and the offset is
    // exactly 0. With any offset, the existing preference list stays as it was.
    if (settings.audioPassthrough && settings.audioOffsetMs == 0) {
      builder.setPreferredAudioMimeTypes(
        MimeTypes.AUDIO_E_AC3,
        MimeTypes.AUDIO_AC3,
        MimeTypes.AUDIO_E_AC3_JOC,
        MimeTypes.AUDIO_TRUEHD,
        MimeTypes.AUDIO_DTS_HD,
        MimeTypes.AUDIO_DTS
      )
    }
    // Int.MAX_VALUE removes the channel cap. Otherwise, tracks with more than two channels fall
    // outside the constraint.
    if (settings.surroundDefault) {
      builder.setMaxAudioChannelCount(Int.MAX_VALUE)
    } else {
      builder.setMaxAudioChannelCount(2)
    }
    return builder.build()
  }

  private fun preferredDecoderMode(
    mimeType: String,
    videoDecoder: DecoderMode,
    audioDecoder: DecoderMode
  ): DecoderMode {
    // The match is case-insensitive, so "AUDIO/AC3" uses the audio mode. Every other MIME type,
    // including text types, uses the video mode.
    return if (mimeType.startsWith("audio/", ignoreCase = true)) audioDecoder else videoDecoder
  }
}
