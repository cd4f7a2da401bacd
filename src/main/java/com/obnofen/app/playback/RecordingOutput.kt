/*
 * Pairs an open output stream with its path and optional file.
 */
package com.obnofen.app.playback

import java.io.File
import java.io.OutputStream

data class RecordingOutput(
  val stream: OutputStream,
  val displayPath: String,
  val file: File?
)
