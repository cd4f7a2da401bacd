/*
 * Supplies localized user-facing message tables: forLocale maps an AppLocale to one of four
 * UserFacingErrorStrings instances, one each for Polish, English, German and French. The object
 * builds these once and keeps them in private properties, so each call for the same locale returns
 * the same shared instance and nothing is rebuilt per call. Many entries are java.util.Formatter
 * patterns, so whoever formats one must pass arguments of the matching count and type; entries
 * without placeholders can be shown directly. Adding a locale requires a new table here and a new
 * branch in forLocale.
 */
package com.obnofen.shared.i18n

import com.obnofen.shared.settings.AppLocale

/**
 * The four tables are initialized together, in declaration order, the first time the object is
 * accessed. forLocale only runs after that initialization has finished, so declaring the tables
 * below the function is harmless.
 */
object UserFacingErrorStringsProvider {
    /**
     * The when has no else branch, so as an expression it must cover every AppLocale case. A new
     * locale therefore fails to compile until it gets its own branch here, rather than silently
     * falling back to another language's table.
     */
    fun forLocale(locale: AppLocale): UserFacingErrorStrings =
        when (locale) {
            AppLocale.PL -> pl
            // When a field is added to UserFacingErrorStrings, each of the four tables needs a
            // value for it unless the constructor declares a default.
            AppLocale.EN -> en
            AppLocale.DE -> de
            AppLocale.FR -> fr
        }

    /**
     * The placeholder rule is shared by all four tables. Each HTTP-status entry takes one integer
     * through %d, and formatting it with a non-integer throws IllegalFormatConversionException.
     * playbackNoCandidates and channelNotFound take one %s, and the two healthProbe progress
     * entries use the positional %1$s. A translation must keep the same placeholders as the
     * matching entries in the other tables, so that one formatting call works whichever table
     * forLocale returned. Named arguments let each table list its fields without depending on the
     * constructor's parameter order.
     */
    private val pl = UserFacingErrorStrings(
        errorGeneric = "Coś poszło nie tak",
        panelHttpError = "Błąd panelu HTTP %d",
        panelUrlEmpty = "Brak adresu panelu",
        panelUrlInvalid = "Nieprawidłowy adres panelu",
        epgHttpError = "Błąd EPG HTTP %d",
        playlistHttpError = "Błąd HTTP playlisty %d",
        xtreamHttpError = "Błąd Xtream HTTP %d",
        stalkerHttpError = "Błąd Stalker HTTP %d",
        xtreamUrlInvalid = "Nieprawidłowy URL serwera Xtream",
        stalkerUrlInvalid = "Nieprawidłowy URL portalu Stalker",
        stalkerApiError = "Błąd API Stalker",
        stalkerHandshakeError = "Błąd połączenia ze Stalker",
        stalkerLinkError = "Nie udało się uzyskać adresu strumienia Stalker",
        stalkerArchiveError = "Błąd archiwum Stalker",
        stalkerApiUrlNotFound = "Nie znaleziono adresu API Stalker",
        stalkerCmdMissing = "Brak polecenia Stalker dla kanału",
        playlistLocalFileUnavailable = "Brak dostępu do lokalnego pliku playlisty",
        m3uInvalidHeader = "Nieprawidłowy plik M3U: brak nagłówka #EXTM3U",
        updateHttpError = "Błąd pobierania aktualizacji HTTP %d",
        updateSha256Mismatch = "Niezgodność sumy SHA-256 pliku aktualizacji",
        updateMsiNotFound = "Nie znaleziono instalatora MSI",
        updateDownloadManagerUnavailable = "Menedżer pobierania jest niedostępny",
        backupUnsupportedVersion = "Nieobsługiwana wersja kopii zapasowej",
        manifestHttpError = "Błąd HTTP manifestu %d",
        exportOutputFailed = "Nie udało się zapisać pliku",
        exportInputFailed = "Nie udało się odczytać pliku",
        exportEmptyM3uSnapshot = "Brak kanałów do eksportu",
        exportEmptyEpgIcal = "Nie udało się wyeksportować EPG",
        playbackNoCandidates = "Brak źródeł odtwarzania dla %s",
        catchupUnavailable = "Catch-up niedostępne",
        noStreamUrl = "Brak URL strumienia",
        profileImportInvalid = "Nieprawidłowy plik profilu",
        profileImportUnsupportedVersion = "Nieobsługiwana wersja pliku profilu",
        backupImportInvalid = "Nie udało się odczytać kopii zapasowej",
        noPlaylistSelected = "Nie wybrano playlisty",
        channelNotFound = "Nie znaleziono kanału %s",
        latencyCompareFailed = "Pomiar nieudany",
        latencyCompareDrmBlocked = "Test latencji niedostępny dla kanałów DRM",
        latencyCompareHttpError = "Błąd HTTP pomiaru latencji %d",
        healthProbeFailed = "Sonda strumienia nieudana",
        healthProbeDrmBlocked = "Sonda niedostępna dla kanałów DRM",
        healthProbeHttpError = "Błąd HTTP sondy strumienia %d",
        healthProbeSummary =
            "Sonda: %1\$d aktywnych · %2\$d martwych · %3\$d brak odpowiedzi · %4\$d geoblock · %5\$d DRM (z %6\$d)",
        healthProbeSummaryDismiss = "Ukryj podsumowanie sondy",
        healthProbeProgress = "Sonda: %1\$s",
        healthProbeTuneProgress = "Sondowanie strumienia: %1\$s",
        xtreamConnectionLimitError = "Osiągnięto limit jednoczesnych połączeń Xtream",
    )

    /**
     * In healthProbeSummary the backslash in \$ stops Kotlin from reading $d as a string template,
     * which leaves %1$d through %6$d as positional Formatter arguments. The first five are counts
     * per outcome, and the sixth is printed after "of" as the total. Formatting this entry with 5,
     * 2, 1, 0, 3, 11 gives "Probe: 5 alive · 2 dead · 1 unresponsive · 0 geoblocked · 3 DRM (of
     * 11)". Positional indices let a translation reorder its phrases without the caller reordering
     * its arguments.
     */
    private val en = UserFacingErrorStrings(
        errorGeneric = "Something went wrong",
        panelHttpError = "Panel HTTP error %d",
        panelUrlEmpty = "Panel URL is empty",
        panelUrlInvalid = "Invalid panel URL",
        epgHttpError = "EPG HTTP error %d",
        playlistHttpError = "Playlist HTTP error %d",
        xtreamHttpError = "Xtream HTTP error %d",
        stalkerHttpError = "Stalker HTTP error %d",
        xtreamUrlInvalid = "Invalid Xtream server URL",
        stalkerUrlInvalid = "Invalid Stalker portal URL",
        stalkerApiError = "Stalker API error",
        stalkerHandshakeError = "Stalker handshake failed",
        stalkerLinkError = "Could not resolve Stalker stream URL",
        stalkerArchiveError = "Stalker archive error",
        stalkerApiUrlNotFound = "Stalker API URL not found",
        stalkerCmdMissing = "Missing Stalker command for channel",
        playlistLocalFileUnavailable = "Local playlist file is unavailable",
        m3uInvalidHeader = "Invalid M3U file: missing #EXTM3U header",
        updateHttpError = "Update download HTTP error %d",
        updateSha256Mismatch = "Update file SHA-256 mismatch",
        updateMsiNotFound = "MSI installer not found",
        updateDownloadManagerUnavailable = "Download manager is unavailable",
        backupUnsupportedVersion = "Unsupported backup version",
        manifestHttpError = "Manifest HTTP error %d",
        exportOutputFailed = "Could not save file",
        exportInputFailed = "Could not read file",
        exportEmptyM3uSnapshot = "No channels to export",
        exportEmptyEpgIcal = "Could not export EPG",
        playbackNoCandidates = "No playback sources for %s",
        catchupUnavailable = "Catch-up unavailable for this program",
        noStreamUrl = "No stream URL",
        profileImportInvalid = "Invalid profile file",
        profileImportUnsupportedVersion = "Unsupported profile file version",
        backupImportInvalid = "Could not read backup file",
        noPlaylistSelected = "No playlist selected",
        channelNotFound = "Channel not found: %s",
        latencyCompareFailed = "Measurement failed",
        latencyCompareDrmBlocked = "Latency test unavailable for DRM channels",
        latencyCompareHttpError = "Latency probe HTTP error %d",
        healthProbeFailed = "Stream health probe failed",
        healthProbeDrmBlocked = "Health probe unavailable for DRM channels",
        healthProbeHttpError = "Stream health probe HTTP error %d",
        healthProbeSummary =
            "Probe: %1\$d alive · %2\$d dead · %3\$d unresponsive · %4\$d geoblocked · %5\$d DRM (of %6\$d)",
        healthProbeSummaryDismiss = "Dismiss probe summary",
        healthProbeProgress = "Probe: %1\$s",
        healthProbeTuneProgress = "Checking stream: %1\$s",
        xtreamConnectionLimitError = "Xtream simultaneous connection limit reached",
    )

    /**
     * German table. Its healthProbeSummary keeps the same six integer positions in the same order
     * as the other locales. As in every table, no entry contains a literal percent sign, so none
     * needs an escaped %% to format correctly.
     */
    private val de = UserFacingErrorStrings(
        errorGeneric = "Etwas ist schiefgelaufen",
        panelHttpError = "Panel-HTTP-Fehler %d",
        panelUrlEmpty = "Panel-URL fehlt",
        panelUrlInvalid = "Ungültige Panel-URL",
        epgHttpError = "EPG-HTTP-Fehler %d",
        playlistHttpError = "Playlist-HTTP-Fehler %d",
        xtreamHttpError = "Xtream-HTTP-Fehler %d",
        stalkerHttpError = "Stalker-HTTP-Fehler %d",
        xtreamUrlInvalid = "Ungültige Xtream-Server-URL",
        stalkerUrlInvalid = "Ungültige Stalker-Portal-URL",
        stalkerApiError = "Stalker-API-Fehler",
        stalkerHandshakeError = "Stalker-Handshake fehlgeschlagen",
        stalkerLinkError = "Stalker-Stream-URL konnte nicht aufgelöst werden",
        stalkerArchiveError = "Stalker-Archivfehler",
        stalkerApiUrlNotFound = "Stalker-API-URL nicht gefunden",
        stalkerCmdMissing = "Stalker-Befehl für Kanal fehlt",
        playlistLocalFileUnavailable = "Lokale Playlist-Datei nicht verfügbar",
        m3uInvalidHeader = "Ungültige M3U-Datei: #EXTM3U-Kopfzeile fehlt",
        updateHttpError = "Update-Download-HTTP-Fehler %d",
        updateSha256Mismatch = "SHA-256-Prüfsumme der Update-Datei stimmt nicht",
        updateMsiNotFound = "MSI-Installer nicht gefunden",
        updateDownloadManagerUnavailable = "Download-Manager nicht verfügbar",
        backupUnsupportedVersion = "Nicht unterstützte Backup-Version",
        manifestHttpError = "Manifest-HTTP-Fehler %d",
        exportOutputFailed = "Datei konnte nicht gespeichert werden",
        exportInputFailed = "Datei konnte nicht gelesen werden",
        exportEmptyM3uSnapshot = "Keine Kanäle zum Exportieren",
        exportEmptyEpgIcal = "EPG konnte nicht exportiert werden",
        playbackNoCandidates = "Keine Wiedergabequellen für %s",
        catchupUnavailable = "Catch-up nicht verfügbar",
        noStreamUrl = "Keine Stream-URL",
        profileImportInvalid = "Ungültige Profildatei",
        profileImportUnsupportedVersion = "Nicht unterstützte Profildatei-Version",
        backupImportInvalid = "Sicherung konnte nicht gelesen werden",
        noPlaylistSelected = "Keine Playlist ausgewählt",
        channelNotFound = "Kanal nicht gefunden: %s",
        latencyCompareFailed = "Messung fehlgeschlagen",
        latencyCompareDrmBlocked = "Latenztest für DRM-Kanäle nicht verfügbar",
        latencyCompareHttpError = "Latenzmessung HTTP-Fehler %d",
        healthProbeFailed = "Stream-Sondierung fehlgeschlagen",
        healthProbeDrmBlocked = "Sondierung für DRM-Kanäle nicht verfügbar",
        healthProbeHttpError = "Stream-Sondierung HTTP-Fehler %d",
        healthProbeSummary =
            "Sondierung: %1\$d aktiv · %2\$d tot · %3\$d keine Antwort · %4\$d Geoblock · %5\$d DRM (von %6\$d)",
        healthProbeSummaryDismiss = "Sondierungsübersicht ausblenden",
        healthProbeProgress = "Sondierung: %1\$s",
        healthProbeTuneProgress = "Stream prüfen: %1\$s",
        xtreamConnectionLimitError = "Xtream-Gleichzeitigkeitslimit erreicht",
    )

    /**
     * French table. The space before each colon is plain text, so it does not affect the %s or
     * %1$s placeholders that follow it.
     */
    private val fr = UserFacingErrorStrings(
        errorGeneric = "Une erreur s'est produite",
        panelHttpError = "Erreur HTTP du panel %d",
        panelUrlEmpty = "URL du panneau manquante",
        panelUrlInvalid = "URL du panneau invalide",
        epgHttpError = "Erreur HTTP EPG %d",
        playlistHttpError = "Erreur HTTP de playlist %d",
        xtreamHttpError = "Erreur HTTP Xtream %d",
        stalkerHttpError = "Erreur HTTP Stalker %d",
        xtreamUrlInvalid = "URL du serveur Xtream invalide",
        stalkerUrlInvalid = "URL du portail Stalker invalide",
        stalkerApiError = "Erreur API Stalker",
        stalkerHandshakeError = "Échec de la poignée de main Stalker",
        stalkerLinkError = "Impossible de résoudre l'URL du flux Stalker",
        stalkerArchiveError = "Erreur d'archive Stalker",
        stalkerApiUrlNotFound = "URL API Stalker introuvable",
        stalkerCmdMissing = "Commande Stalker manquante pour la chaîne",
        playlistLocalFileUnavailable = "Fichier playlist local indisponible",
        m3uInvalidHeader = "Fichier M3U invalide : en-tête #EXTM3U manquant",
        updateHttpError = "Erreur HTTP de téléchargement de mise à jour %d",
        updateSha256Mismatch = "Somme SHA-256 du fichier de mise à jour incorrecte",
        updateMsiNotFound = "Installateur MSI introuvable",
        updateDownloadManagerUnavailable = "Gestionnaire de téléchargement indisponible",
        backupUnsupportedVersion = "Version de sauvegarde non prise en charge",
        manifestHttpError = "Erreur HTTP du manifeste %d",
        exportOutputFailed = "Impossible d'enregistrer le fichier",
        exportInputFailed = "Impossible de lire le fichier",
        exportEmptyM3uSnapshot = "Aucune chaîne à exporter",
        exportEmptyEpgIcal = "Impossible d'exporter l'EPG",
        playbackNoCandidates = "Aucune source de lecture pour %s",
        catchupUnavailable = "Catch-up indisponible",
        noStreamUrl = "Aucune URL de flux",
        profileImportInvalid = "Fichier profil invalide",
        profileImportUnsupportedVersion = "Version de fichier profil non prise en charge",
        backupImportInvalid = "Impossible de lire la sauvegarde",
        noPlaylistSelected = "Aucune playlist sélectionnée",
        channelNotFound = "Chaîne introuvable : %s",
        latencyCompareFailed = "Mesure échouée",
        latencyCompareDrmBlocked = "Test de latence indisponible pour les chaînes DRM",
        latencyCompareHttpError = "Erreur HTTP de mesure de latence %d",
        healthProbeFailed = "Sonde de flux échouée",
        healthProbeDrmBlocked = "Sonde indisponible pour les chaînes DRM",
        healthProbeHttpError = "Erreur HTTP de sonde de flux %d",
        healthProbeSummary =
            "Sonde : %1\$d actifs · %2\$d morts · %3\$d sans réponse · %4\$d geoblock · %5\$d DRM (sur %6\$d)",
        healthProbeSummaryDismiss = "Masquer le résumé de la sonde",
        healthProbeProgress = "Sonde : %1\$s",
        healthProbeTuneProgress = "Vérification du flux : %1\$s",
        xtreamConnectionLimitError = "Limite de connexions simultanées Xtream atteinte",
    )
}
