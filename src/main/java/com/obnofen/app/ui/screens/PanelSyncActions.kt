package com.obnofen.app.ui.screens

import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.obnofen.app.BuildConfig
import com.obnofen.app.ObnofenApp
import com.obnofen.app.ObnofenConfig
import com.obnofen.app.R
import com.obnofen.app.data.backup.FullBackupManager
import com.obnofen.app.data.panel.PanelSync
import com.obnofen.app.data.panel.UserPrefsSync
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.update.ApkUpdateInstaller
import com.obnofen.app.update.AppUpdateChecker
import com.obnofen.app.update.AppUpdateInfo
import com.obnofen.app.work.EpgRefreshScheduler
import com.obnofen.shared.backup.BackupDto
import com.obnofen.shared.backup.FullBackupImportMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Panel sync, full backup, app update and the settings these need, as screen actions on the view model.

private fun ObnofenViewModel.reportError(e: Throwable) = show { it.copy(error = userFacingErrorMessage(e, R.string.error_generic)) }

/**
 * Syncs playlists, prefs (pushed only with prefs sync on), profiles, channel health and diff-sync pairs with the panel;
 * a conflicting panel failover database is held for the user's answer.
 */
internal fun ObnofenViewModel.syncWithPanel() {
    viewModelScope.launch {
        runCatching { withContext(Dispatchers.IO) { PanelSync(store, panelRepository).sync(state.value.prefsSyncEnabled) } }
            .onSuccess { conflict ->
                show { it.copy(error = null) }
                conflict?.let { (report, remote) -> show { it.copy(pendingFailoverSyncConflict = report, pendingRemoteHealthSync = remote) } }
            }
            .onFailure(::reportError)
        // The panel numbers a playlist made here: the selected one is picked again under its panel id.
        val selected = state.value.selectedPlaylist ?: return@launch
        val playlists = store.getPlaylists()
        if (playlists.none { it.id == selected.id }) {
            playlists.firstOrNull { it.name == selected.name && it.type == selected.type }?.let(::selectPlaylist)
        }
    }
}

internal fun ObnofenViewModel.setPrefsSyncEnabled(enabled: Boolean) {
    show { it.copy(prefsSyncEnabled = enabled) }
    viewModelScope.launch { store.setSetting(ObnofenViewModel.KEY_PREFS_SYNC_ENABLED, enabled.toString()) }
    pushPrefsDebounced()
}

internal fun ObnofenViewModel.setEpgBackgroundRefresh(enabled: Boolean) {
    show { it.copy(epgBackgroundRefresh = enabled) }
    viewModelScope.launch { store.setSetting(ObnofenApp.KEY_EPG_BACKGROUND_REFRESH, enabled.toString()) }
    EpgRefreshScheduler.syncPeriodicRefresh(application, state.value.parity, enabled)
}

/** Asks the panel for a newer build; one found opens the update dialog. */
internal fun ObnofenViewModel.checkForUpdate() {
    viewModelScope.launch {
        val panelUrl = store.getSetting(ObnofenApp.KEY_PANEL_URL)?.takeIf { it.isNotBlank() } ?: return@launch
        runCatching { withContext(Dispatchers.IO) { AppUpdateChecker().checkUpdate(panelUrl, BuildConfig.VERSION_CODE) } }
            .onSuccess { update -> if (update != null) show { it.copy(pendingUpdate = update, showUpdateDialog = true) } }
            .onFailure(::reportError)
    }
}

/**
 * Downloads [update] from the checker's resolved URL through the installer, which installs it when done; where the
 * device refuses installs from the app, the user is told so and led to the setting that allows them.
 */
internal fun ObnofenViewModel.downloadUpdate(update: AppUpdateInfo) {
    show { it.copy(showUpdateDialog = false) }
    runCatching {
        val url = AppUpdateChecker().resolveDownloadUrl(ObnofenConfig.panelUrl, update)
        val installer = ApkUpdateInstaller(application)
        installer.startDownload(url, update.versionName)
        if (!installer.canInstallPackages()) {
            show { it.copy(error = application.getString(R.string.update_install_permission_required)) }
            installer.openInstallPermissionSettings()
        }
    }.onFailure(::reportError)
}

internal suspend fun ObnofenViewModel.exportFullBackup(): String =
    BackupDto.encode(FullBackupManager.build(store, store.getPlaylists()))

internal fun ObnofenViewModel.importFullBackup(raw: String, mode: FullBackupImportMode) {
    viewModelScope.launch {
        runCatching { FullBackupManager.import(store, raw, mode) }.onFailure(::reportError).onSuccess {
            // The restored settings are applied as the app's start applies them, and later changes build on them.
            show { it.copy(hasParentalPin = store.hasParentalPin(), parentalBlockEnabled = store.isParentalBlockEnabled()) }
            updateParity(store.getParitySettings())
            Toast.makeText(application, R.string.settings_backup_import_success, Toast.LENGTH_SHORT).show()
        }
    }
}

/** "Fetch from panel": the panel's playlists and prefs replace the local ones. */
internal fun ObnofenViewModel.pullBackupFromPanel() {
    viewModelScope.launch {
        runCatching {
            withContext(Dispatchers.IO) {
                store.savePlaylists(panelRepository.fetchPlaylists())
                panelRepository.fetchPrefs()?.let { UserPrefsSync.applyLocal(store, it) }
            }
        }.onFailure(::reportError)
    }
}

/** "Restore to panel": the local playlists and prefs replace the panel's copy. */
internal fun ObnofenViewModel.pushBackupToPanel() {
    viewModelScope.launch {
        runCatching {
            withContext(Dispatchers.IO) {
                panelRepository.pushPlaylists(store.getPlaylists())
                panelRepository.pushPrefs(UserPrefsSync.collectLocal(store))
            }
        }.onFailure(::reportError)
    }
}

internal fun ObnofenViewModel.addStalkerPlaylist(name: String, portalUrl: String, macAddress: String) {
    viewModelScope.launch { persistAppend(panelRepository.createManualStalker(name, portalUrl, macAddress)) }
}
