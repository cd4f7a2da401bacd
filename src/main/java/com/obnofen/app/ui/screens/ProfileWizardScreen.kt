/*
 * Runs a three-step profile transfer wizard: step 1 picks sections and exports them through the
 * view model, step 2 shows the file path held in the UI state, and step 3 reads that file back,
 * previews it and imports it by merging or replacing. All wizard progress lives in remembered
 * local state: the step number, both section selections, and the preview with its error. The
 * forward button for each step moves the wizard on, and a single LaunchedEffect rebuilds the
 * preview whenever the step, path or import sections change. The import buttons stay disabled
 * until that preview exists.
 */
package com.obnofen.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.profile.ProfileExportSections
import com.obnofen.app.data.profile.ProfileImportMode
import com.obnofen.app.data.profile.ProfileImportPreview
import com.obnofen.app.data.profile.ProfileImportSections
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import java.io.File

/**
 * Shows the wizard for the active profile and calls onClose after a successful import or when the
 * back arrow is tapped. The state comes from `remember`, not a saveable variant, so the wizard
 * restarts at step 1 with default selections whenever this composable leaves composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileWizardScreen(
    state: ObnofenUiState,
    viewModel: ObnofenViewModel,
    onClose: () -> Unit
) {
    // Holds the current step, 1 to 3. Only the buttons below change it, one step at a time, so it
    // never leaves that range.
    val step = remember { mutableIntStateOf(1) }
    val exportSections = remember { mutableStateOf(ProfileExportSections()) }
    // Starts at the type's defaults, but a successful export overwrites it with the choices made
    // in step 1.
    val importSections = remember { mutableStateOf(ProfileImportSections()) }
    // The effect below writes the preview and its error together, clearing one whenever it sets
    // the other.
    val importPreview = remember { mutableStateOf<ProfileImportPreview?>(null) }
    val importPreviewError = remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    // These strings are read here because stringResource is composable and cannot be called from
    // the onClick lambdas or the effect's coroutine that use them.
    val exportFailedMessage = stringResource(R.string.settings_profile_wizard_export_failed)
    val importSuccessMessage = stringResource(R.string.settings_profile_import_success)
    val importInvalidMessage = stringResource(R.string.settings_profile_import_invalid)
    // Null means there is no file to show or import. This disables the step 2 continue button and
    // stops the effect before it reads anything.
    val wizardPath = state.profileWizardExportPath

    // Rebuild the import preview whenever the import step, file or selected sections change.
    LaunchedEffect(step.intValue, wizardPath, importSections.value) {
        // Other steps leave the preview and error as they were. Returning to step 3 relaunches the
        // effect, because the step is one of its keys.
        if (step.intValue != 3) return@LaunchedEffect
        wizardPath ?: return@LaunchedEffect
        // Any failure to read the file, such as it being missing or unreadable, becomes null here.
        // That shows the generic invalid-file message instead of throwing out of the effect.
        val json = runCatching { File(wizardPath).readText() }.getOrNull()
        if (json == null) {
            importPreview.value = null
            importPreviewError.value = importInvalidMessage
            return@LaunchedEffect
        }
        // The preview is always computed in MERGE mode, even though the user may later choose
        // REPLACE. Its counts, including conflicts, therefore describe a merge.
        viewModel.previewProfileImport(
            profileId = state.activeProfileId,
            json = json,
            mode = ProfileImportMode.MERGE,
            sections = importSections.value
        ).onSuccess { preview ->
            importPreview.value = preview
            importPreviewError.value = null
        }.onFailure { error ->
            importPreview.value = null
            // Turns the failure into display text, passing the invalid-file string resource as the
            // fallback.
            importPreviewError.value = viewModel.userFacingErrorMessage(
                error,
                R.string.settings_profile_import_invalid
            )
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_profile_wizard_title)) },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        // The icon has no content description, so accessibility services get no
                        // label for this back action.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The step number fills the indicator string's format argument, so on the import step
            // it receives 3.
            Text(
                text = stringResource(R.string.settings_profile_wizard_step_indicator, step.intValue),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary
            )

            // Each branch draws only that step's body. The action row below is shared and switches
            // on the same step value.
            when (step.intValue) {
                1 -> {
                    Text(
                        stringResource(R.string.settings_profile_wizard_step1_title),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        stringResource(R.string.settings_profile_wizard_step1_hint),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Each checkbox replaces the whole section object with a copy that changes one
                    // flag. That new value is what triggers recomposition and re-enables or
                    // disables the export button.
                    Text(stringResource(R.string.settings_profile_export_sections_title))
                    ProfileWizardSectionCheckbox(
                        label = stringResource(R.string.settings_profile_import_section_favorites),
                        checked = exportSections.value.exportFavorites,
                        onCheckedChange = {
                            exportSections.value = exportSections.value.copy(exportFavorites = it)
                        }
                    )
                    ProfileWizardSectionCheckbox(
                        label = stringResource(R.string.settings_profile_import_section_watch_history),
                        checked = exportSections.value.exportWatchHistory,
                        onCheckedChange = {
                            exportSections.value = exportSections.value.copy(exportWatchHistory = it)
                        }
                    )
                    ProfileWizardSectionCheckbox(
                        label = stringResource(R.string.settings_profile_import_section_bookmarks),
                        checked = exportSections.value.exportBookmarks,
                        onCheckedChange = {
                            exportSections.value = exportSections.value.copy(exportBookmarks = it)
                        }
                    )
                    ProfileWizardSectionCheckbox(
                        label = stringResource(R.string.settings_profile_import_section_smart_zap),
                        checked = exportSections.value.exportSmartZapHints,
                        onCheckedChange = {
                            exportSections.value = exportSections.value.copy(exportSmartZapHints = it)
                        }
                    )
                }
                2 -> {
                    Text(
                        stringResource(R.string.settings_profile_wizard_step2_title),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        stringResource(R.string.settings_profile_wizard_step2_path),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Shows an empty line when no path is set yet; the continue button is disabled
                    // in that case.
                    Text(
                        text = wizardPath.orEmpty(),
                        style = MaterialTheme.typography.bodySmall,
                        fontFamily = FontFamily.Monospace
                    )
                    // The preview rereads the file each time step 3 is entered, so any change made
                    // to the file at this point shows up in the counts.
                    Text(
                        stringResource(R.string.settings_profile_wizard_step2_edit_hint),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                3 -> {
                    Text(
                        stringResource(R.string.settings_profile_wizard_step3_title),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(stringResource(R.string.settings_profile_import_sections_title))
                    // Changing any of these flags changes an effect key, so the preview is
                    // recomputed from the file with the new selection.
                    ProfileWizardSectionCheckbox(
                        label = stringResource(R.string.settings_profile_import_section_favorites),
                        checked = importSections.value.importFavorites,
                        onCheckedChange = {
                            importSections.value = importSections.value.copy(importFavorites = it)
                        }
                    )
                    ProfileWizardSectionCheckbox(
                        label = stringResource(R.string.settings_profile_import_section_watch_history),
                        checked = importSections.value.importWatchHistory,
                        onCheckedChange = {
                            importSections.value = importSections.value.copy(importWatchHistory = it)
                        }
                    )
                    ProfileWizardSectionCheckbox(
                        label = stringResource(R.string.settings_profile_import_section_bookmarks),
                        checked = importSections.value.importBookmarks,
                        onCheckedChange = {
                            importSections.value = importSections.value.copy(importBookmarks = it)
                        }
                    )
                    ProfileWizardSectionCheckbox(
                        label = stringResource(R.string.settings_profile_import_section_smart_zap),
                        checked = importSections.value.importSmartZapHints,
                        onCheckedChange = {
                            importSections.value = importSections.value.copy(importSmartZapHints = it)
                        }
                    )
                    // This block renders only after a successful preview. It shows the per-section
                    // counts reported by the view model, in this order: favorites, bookmarks,
                    // watch history, smart zap hints, conflicts.
                    importPreview.value?.let { preview ->
                        Spacer(Modifier.height(8.dp))
                        Text(
                            stringResource(
                                R.string.settings_profile_import_preview_favorites,
                                preview.favoritesCount
                            )
                        )
                        Text(
                            stringResource(
                                R.string.settings_profile_import_preview_bookmarks,
                                preview.bookmarksCount
                            )
                        )
                        Text(
                            stringResource(
                                R.string.settings_profile_import_preview_watch_history,
                                preview.watchHistoryCount
                            )
                        )
                        Text(
                            stringResource(
                                R.string.settings_profile_import_preview_smart_zap,
                                preview.smartZapHintsCount
                            )
                        )
                        // This is the merge conflict count, because the preview always runs in
                        // MERGE mode.
                        Text(
                            stringResource(
                                R.string.settings_profile_import_preview_conflicts,
                                preview.conflictsCount
                            )
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(stringResource(R.string.settings_profile_import_dialog_message))
                    }
                    // After each effect run, at most one of the preview and this error is
                    // non-null, so they never appear together from the same run.
                    importPreviewError.value?.let { error ->
                        Text(error, color = MaterialTheme.colorScheme.error)
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            // This is true if at least one export flag is set. For example, with favorites on and
            // everything else off it is true; with all four off the export button is disabled.
            val hasExportSection = exportSections.value.let {
                it.exportFavorites ||
                    it.exportWatchHistory ||
                    it.exportBookmarks ||
                    it.exportSmartZapHints
            }
            // This is the same test for the import flags. Unticking every box in step 3 disables
            // both import buttons even when a preview is showing.
            val hasImportSection = importSections.value.let {
                it.importFavorites ||
                    it.importWatchHistory ||
                    it.importBookmarks ||
                    it.importSmartZapHints
            }

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The back button appears on steps 2 and 3 only. Going back does not clear the
                // path, the preview or the selections.
                if (step.intValue > 1) {
                    TextButton(onClick = { step.intValue -= 1 }) {
                        Text(stringResource(R.string.settings_profile_wizard_back))
                    }
                }
                // The weighted spacer pushes the step's action buttons to the trailing edge, away
                // from the back button.
                Spacer(Modifier.weight(1f))
                when (step.intValue) {
                    // The export button calls the view model with the chosen sections. A null
                    // result keeps the wizard on step 1. On success, the import choices are seeded
                    // from the export choices: exporting favorites and bookmarks leaves exactly
                    // those two ticked in step 3. The returned file itself is not used; later
                    // steps read the path from the UI state.
                    1 -> Button(
                        enabled = hasExportSection,
                        onClick = {
                            val file = viewModel.exportToWizardCache(exportSections.value)
                            if (file == null) {
                                // Shows the export failure message; the return below then leaves
                                // the step unchanged.
                                Toast.makeText(context, exportFailedMessage, Toast.LENGTH_SHORT).show()
                                return@Button
                            }
                            importSections.value = ProfileImportSections(
                                importFavorites = exportSections.value.exportFavorites,
                                importWatchHistory = exportSections.value.exportWatchHistory,
                                importBookmarks = exportSections.value.exportBookmarks,
                                importSmartZapHints = exportSections.value.exportSmartZapHints
                            )
                            step.intValue = 2
                        }
                    ) {
                        Text(stringResource(R.string.settings_profile_wizard_export))
                    }
                    // Continue only requires a path; reading and validating the file happens in
                    // the effect once step 3 is active.
                    2 -> Button(
                        enabled = wizardPath != null,
                        onClick = { step.intValue = 3 }
                    ) {
                        Text(stringResource(R.string.settings_profile_wizard_continue))
                    }
                    3 -> {
                        // Merge is enabled only when an import section is selected and the last
                        // preview succeeded. For importFromWizardPath, a null result means success
                        // and closes the wizard. Any other result is shown as the toast text, and
                        // the user stays on step 3.
                        Button(
                            enabled = hasImportSection && importPreview.value != null,
                            onClick = {
                                val path = wizardPath ?: return@Button
                                val error = viewModel.importFromWizardPath(
                                    path,
                                    ProfileImportMode.MERGE,
                                    importSections.value
                                )
                                if (error == null) {
                                    // The toast is shown before onClose, using the context
                                    // captured during composition.
                                    Toast.makeText(context, importSuccessMessage, Toast.LENGTH_SHORT).show()
                                    onClose()
                                } else {
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                                }
                            }
                        ) {
                            Text(stringResource(R.string.settings_profile_wizard_merge))
                        }
                        // Replace does the same as merge but passes REPLACE mode. It uses the same
                        // enable rule, even though the preview counts were computed for a merge.
                        TextButton(
                            enabled = hasImportSection && importPreview.value != null,
                            onClick = {
                                val path = wizardPath ?: return@TextButton
                                val error = viewModel.importFromWizardPath(
                                    path,
                                    ProfileImportMode.REPLACE,
                                    importSections.value
                                )
                                if (error == null) {
                                    Toast.makeText(context, importSuccessMessage, Toast.LENGTH_SHORT).show()
                                    onClose()
                                } else {
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                                }
                            }
                        ) {
                            Text(stringResource(R.string.settings_profile_wizard_replace))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one section toggle as a checkbox followed by its label text. The label is plain text, so
 * only the checkbox itself responds to taps.
 */
@Composable
private fun ProfileWizardSectionCheckbox(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The caller's callback receives the new checked value and rebuilds its section object
        // from it, so this row keeps no state of its own.
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        Text(label)
    }
}
