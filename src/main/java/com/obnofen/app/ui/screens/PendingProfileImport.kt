/*
 * Bundles raw profile JSON with its parsed preview and the sections to import, which default to
 * ProfileImportSections().
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.data.profile.ProfileImportPreview
import com.obnofen.app.data.profile.ProfileImportSections

private data class PendingProfileImport(
    val json: String,
    val preview: ProfileImportPreview,
    val sections: ProfileImportSections = ProfileImportSections(),
)
