/*
 * Each palette entry pairs an id, a label, a category, search keywords, an optional shortcut and a
 * risk level with the action it runs. forViewModel builds the fixed list and binds every entry's
 * run to a method of the view model it is given. Labels and categories are in Portuguese, while
 * keywords are English words.
 */
package com.obnofen.app.commands

import com.obnofen.app.ui.ContentTab
import com.obnofen.app.ui.ObnofenViewModel

/** One action offered by the command palette. */
data class AppCommand(
    val id: String,
    val label: String,
    val category: String,
    val keywords: List<String> = emptyList(),
    val shortcut: String? = null,
    val risk: Risk = Risk.SAFE,
    val run: () -> Unit,
) {
    /**
     * In forViewModel only adding a playlist and entering channel-lock selection are marked
     * CHANGES_DATA; every other entry keeps the SAFE default.
     */
    enum class Risk { SAFE, CHANGES_DATA }

    /**
     * The list is rebuilt on each call, and each run is bound to the vm passed in, so commands
     * from an earlier call keep acting on that earlier view model. The search entry's fifth
     * positional argument is its shortcut, "Search". The recordings entry passes run as a trailing
     * lambda because it has to pass a tab argument.
     */
    companion object {
        /** The view model's actions, as the palette lists them. */
        fun forViewModel(vm: ObnofenViewModel): List<AppCommand> = listOf(
            AppCommand("add_playlist", "Adicionar playlist", "Playlists", listOf("m3u", "xtream", "stalker"), risk = Risk.CHANGES_DATA, run = vm::openAddDialog),
            AppCommand("qr_setup", "Configurar pelo celular (QR)", "Playlists", listOf("qr", "setup"), run = vm::openQrSetupDialog),
            AppCommand("panel", "Painel", "Playlists", listOf("panel", "sync"), run = vm::openPanelDialog),
            AppCommand("playlist_diff", "Comparar playlists", "Playlists", listOf("diff", "compare"), run = vm::openPlaylistDiff),
            AppCommand("search", "Busca unificada", "Navegação", listOf("search", "find"), "Search", run = vm::openUnifiedSearch),
            AppCommand("epg", "Guia de programação", "Navegação", listOf("epg", "guide"), run = vm::openEpgFullscreen),
            AppCommand("recordings", "Gravações", "Navegação", listOf("dvr", "recordings")) { vm.setContentTab(ContentTab.RECORDINGS) },
            AppCommand("multiview", "Multi-view", "Reprodução", listOf("multiview", "grid"), run = vm::enterMultiView),
            AppCommand("favorites_only", "Só favoritos", "Canais", listOf("favorites"), run = vm::toggleFavoritesOnlyFilter),
            AppCommand("lock_channels", "Bloquear canais", "Canais", listOf("lock", "parental"), risk = Risk.CHANGES_DATA, run = vm::enterChannelLockSelectionMode),
            AppCommand("profile_wizard", "Exportar/importar perfil", "Perfis", listOf("profile", "backup"), run = vm::openProfileWizard),
            AppCommand("settings", "Configurações", "App", listOf("settings", "preferences"), run = vm::openSettings),
        )
    }
}
