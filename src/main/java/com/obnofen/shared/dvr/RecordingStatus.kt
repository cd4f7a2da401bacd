/*
 * Outcome states of a recording: in progress, finished or failed.
 */
package com.obnofen.shared.dvr

enum class RecordingStatus {
    RECORDING,
    COMPLETED,
    FAILED,
}
