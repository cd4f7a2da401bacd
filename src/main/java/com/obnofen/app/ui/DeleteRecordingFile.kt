/*
 * Deletes a recording's file at its filePath through StreamRecordingPaths, using the ViewModel's
 * Application as context, and returns that call's Boolean.
 */
package com.obnofen.app.ui

import android.app.Application

import com.obnofen.app.data.local.RecordingEntity
import com.obnofen.app.playback.StreamRecordingPaths

internal suspend fun ObnofenViewModel.deleteRecordingFile(item: RecordingEntity): Boolean {
    return StreamRecordingPaths.deleteRecording(getApplication<Application>(), item.filePath)
}
