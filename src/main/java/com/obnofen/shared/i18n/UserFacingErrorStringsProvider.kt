package com.obnofen.shared.i18n

import com.obnofen.shared.settings.AppLocale

/**
 * Holds one fixed table of user-facing message texts per AppLocale. All four tables fill the same
 * fields of UserFacingErrorStrings. A field added there without a default value must be given a
 * text in every table here before this compiles.
 */
object UserFacingErrorStringsProvider {
    /**
     * The when has no else branch, so a new AppLocale constant stops compilation until it is
     * mapped here. Each call for a locale returns the same shared instance. The tables are
     * declared below this function but are still built when the object is first used, before this
     * body can run, so no call ever sees a null table.
     */
    fun forLocale(locale: AppLocale): UserFacingErrorStrings =
        when (locale) {
            AppLocale.PL -> pl
            AppLocale.EN -> en
            AppLocale.DE -> de
            AppLocale.FR -> fr
        }

    /**
     * Placeholders must match the other locales in count, order and type. %d takes an integer such
     * as an HTTP status code, and %s or %1\$s takes text such as a channel name. With
     * java.util.Formatter-style formatting, a %d given a String throws rather than showing the
     * message, so a translation must never turn one kind into the other. The #EXTM3U in
     * invalidM3uHeader is literal text, not a placeholder.
     */
    private val pl = UserFacingErrorStrings(
        unknown = "Coś poszło nie tak",
        panelHttpError = "Błąd panelu HTTP %d",
        panelUrlEmpty = "Brak adresu panelu",
        invalidPanelUrl = "Nieprawidłowy adres panelu",
        epgHttpError = "Błąd EPG HTTP %d",
        playlistHttpError = "Błąd HTTP playlisty %d",
        xtreamHttpError = "Błąd Xtream HTTP %d",
        stalkerHttpError = "Błąd Stalker HTTP %d",
        invalidXtreamServer = "Nieprawidłowy URL serwera Xtream",
        invalidStalkerPortal = "Nieprawidłowy URL portalu Stalker",
        stalkerApiError = "Błąd API Stalker",
        stalkerHandshakeFailed = "Błąd połączenia ze Stalker",
        stalkerStreamResolveFailed = "Nie udało się uzyskać adresu strumienia Stalker",
        stalkerArchiveFailed = "Błąd archiwum Stalker",
        stalkerApiUrlNotFound = "Nie znaleziono adresu API Stalker",
        stalkerMissingCmd = "Brak polecenia Stalker dla kanału",
        localPlaylistUnavailable = "Brak dostępu do lokalnego pliku playlisty",
        invalidM3uHeader = "Nieprawidłowy plik M3U: brak nagłówka #EXTM3U",
        updateDownloadHttpError = "Błąd pobierania aktualizacji HTTP %d",
        updateSha256Mismatch = "Niezgodność sumy SHA-256 pliku aktualizacji",
        msiNotFound = "Nie znaleziono instalatora MSI",
        downloadManagerUnavailable = "Menedżer pobierania jest niedostępny",
        backupUnsupportedVersion = "Nieobsługiwana wersja kopii zapasowej",
        manifestHttpError = "Błąd HTTP manifestu %d",
        fileSaveFailed = "Nie udało się zapisać pliku",
        fileReadFailed = "Nie udało się odczytać pliku",
        exportEmptyChannels = "Brak kanałów do eksportu",
        exportEpgFailed = "Nie udało się wyeksportować EPG",
        playbackNoSources = "Brak źródeł odtwarzania dla %s",
        playbackCatchupUnavailable = "Catch-up niedostępne",
        playbackNoStreamUrl = "Brak URL strumienia",
        profileFileInvalid = "Nieprawidłowy plik profilu",
        profileUnsupportedVersion = "Nieobsługiwana wersja pliku profilu",
        backupReadFailed = "Nie udało się odczytać kopii zapasowej",
        scanNoPlaylist = "Nie wybrano playlisty",
        scanChannelNotFound = "Nie znaleziono kanału %s",
        latencyMeasureFailed = "Pomiar nieudany",
        latencyDrmUnsupported = "Test latencji niedostępny dla kanałów DRM",
        latencyHttpError = "Błąd HTTP pomiaru latencji %d",
        healthProbeFailed = "Sonda strumienia nieudana",
        healthProbeDrmUnsupported = "Sonda niedostępna dla kanałów DRM",
        healthProbeHttpError = "Błąd HTTP sondy strumienia %d",
        healthProbeResult =
            "Sonda: %1\$d aktywnych · %2\$d martwych · %3\$d brak odpowiedzi · %4\$d geoblock · %5\$d DRM (z %6\$d)",
        healthProbeDismiss = "Ukryj podsumowanie sondy",
        healthProbeBadge = "Sonda: %1\$s",
        scanProbeProgress = "Sondowanie strumienia: %1\$s",
        xtreamLimitReached = "Osiągnięto limit jednoczesnych połączeń Xtream",
    )

    /**
     * healthProbeResult uses numbered placeholders so a translation may reorder the counts without
     * changing the arguments. Those arguments always go alive, dead, unresponsive, geoblocked,
     * DRM, then the total. For example, 5, 2, 1, 0, 0 and 8 give "Probe: 5 alive · 2 dead · 1
     * unresponsive · 0 geoblocked · 0 DRM (of 8)". The backslash before each $ stops Kotlin from
     * reading a string template, so the stored text is %1$d.
     */
    private val en = UserFacingErrorStrings(
        unknown = "Something went wrong",
        panelHttpError = "Panel HTTP error %d",
        panelUrlEmpty = "Panel URL is empty",
        invalidPanelUrl = "Invalid panel URL",
        epgHttpError = "EPG HTTP error %d",
        playlistHttpError = "Playlist HTTP error %d",
        xtreamHttpError = "Xtream HTTP error %d",
        stalkerHttpError = "Stalker HTTP error %d",
        invalidXtreamServer = "Invalid Xtream server URL",
        invalidStalkerPortal = "Invalid Stalker portal URL",
        stalkerApiError = "Stalker API error",
        stalkerHandshakeFailed = "Stalker handshake failed",
        stalkerStreamResolveFailed = "Could not resolve Stalker stream URL",
        stalkerArchiveFailed = "Stalker archive error",
        stalkerApiUrlNotFound = "Stalker API URL not found",
        stalkerMissingCmd = "Missing Stalker command for channel",
        localPlaylistUnavailable = "Local playlist file is unavailable",
        invalidM3uHeader = "Invalid M3U file: missing #EXTM3U header",
        updateDownloadHttpError = "Update download HTTP error %d",
        updateSha256Mismatch = "Update file SHA-256 mismatch",
        msiNotFound = "MSI installer not found",
        downloadManagerUnavailable = "Download manager is unavailable",
        backupUnsupportedVersion = "Unsupported backup version",
        manifestHttpError = "Manifest HTTP error %d",
        fileSaveFailed = "Could not save file",
        fileReadFailed = "Could not read file",
        exportEmptyChannels = "No channels to export",
        exportEpgFailed = "Could not export EPG",
        playbackNoSources = "No playback sources for %s",
        playbackCatchupUnavailable = "Catch-up unavailable for this program",
        playbackNoStreamUrl = "No stream URL",
        profileFileInvalid = "Invalid profile file",
        profileUnsupportedVersion = "Unsupported profile file version",
        backupReadFailed = "Could not read backup file",
        scanNoPlaylist = "No playlist selected",
        scanChannelNotFound = "Channel not found: %s",
        latencyMeasureFailed = "Measurement failed",
        latencyDrmUnsupported = "Latency test unavailable for DRM channels",
        latencyHttpError = "Latency probe HTTP error %d",
        healthProbeFailed = "Stream health probe failed",
        healthProbeDrmUnsupported = "Health probe unavailable for DRM channels",
        healthProbeHttpError = "Stream health probe HTTP error %d",
        healthProbeResult =
            "Probe: %1\$d alive · %2\$d dead · %3\$d unresponsive · %4\$d geoblocked · %5\$d DRM (of %6\$d)",
        healthProbeDismiss = "Dismiss probe summary",
        healthProbeBadge = "Probe: %1\$s",
        scanProbeProgress = "Checking stream: %1\$s",
        xtreamLimitReached = "Xtream simultaneous connection limit reached",
    )

    /**
     * German keeps every placeholder of the English table. Only the surrounding words move, as in
     * "Latenzmessung HTTP-Fehler %d", where the code still comes last.
     */
    private val de = UserFacingErrorStrings(
        unknown = "Etwas ist schiefgelaufen",
        panelHttpError = "Panel-HTTP-Fehler %d",
        panelUrlEmpty = "Panel-URL fehlt",
        invalidPanelUrl = "Ungültige Panel-URL",
        epgHttpError = "EPG-HTTP-Fehler %d",
        playlistHttpError = "Playlist-HTTP-Fehler %d",
        xtreamHttpError = "Xtream-HTTP-Fehler %d",
        stalkerHttpError = "Stalker-HTTP-Fehler %d",
        invalidXtreamServer = "Ungültige Xtream-Server-URL",
        invalidStalkerPortal = "Ungültige Stalker-Portal-URL",
        stalkerApiError = "Stalker-API-Fehler",
        stalkerHandshakeFailed = "Stalker-Handshake fehlgeschlagen",
        stalkerStreamResolveFailed = "Stalker-Stream-URL konnte nicht aufgelöst werden",
        stalkerArchiveFailed = "Stalker-Archivfehler",
        stalkerApiUrlNotFound = "Stalker-API-URL nicht gefunden",
        stalkerMissingCmd = "Stalker-Befehl für Kanal fehlt",
        localPlaylistUnavailable = "Lokale Playlist-Datei nicht verfügbar",
        invalidM3uHeader = "Ungültige M3U-Datei: #EXTM3U-Kopfzeile fehlt",
        updateDownloadHttpError = "Update-Download-HTTP-Fehler %d",
        updateSha256Mismatch = "SHA-256-Prüfsumme der Update-Datei stimmt nicht",
        msiNotFound = "MSI-Installer nicht gefunden",
        downloadManagerUnavailable = "Download-Manager nicht verfügbar",
        backupUnsupportedVersion = "Nicht unterstützte Backup-Version",
        manifestHttpError = "Manifest-HTTP-Fehler %d",
        fileSaveFailed = "Datei konnte nicht gespeichert werden",
        fileReadFailed = "Datei konnte nicht gelesen werden",
        exportEmptyChannels = "Keine Kanäle zum Exportieren",
        exportEpgFailed = "EPG konnte nicht exportiert werden",
        playbackNoSources = "Keine Wiedergabequellen für %s",
        playbackCatchupUnavailable = "Catch-up nicht verfügbar",
        playbackNoStreamUrl = "Keine Stream-URL",
        profileFileInvalid = "Ungültige Profildatei",
        profileUnsupportedVersion = "Nicht unterstützte Profildatei-Version",
        backupReadFailed = "Sicherung konnte nicht gelesen werden",
        scanNoPlaylist = "Keine Playlist ausgewählt",
        scanChannelNotFound = "Kanal nicht gefunden: %s",
        latencyMeasureFailed = "Messung fehlgeschlagen",
        latencyDrmUnsupported = "Latenztest für DRM-Kanäle nicht verfügbar",
        latencyHttpError = "Latenzmessung HTTP-Fehler %d",
        healthProbeFailed = "Stream-Sondierung fehlgeschlagen",
        healthProbeDrmUnsupported = "Sondierung für DRM-Kanäle nicht verfügbar",
        healthProbeHttpError = "Stream-Sondierung HTTP-Fehler %d",
        healthProbeResult =
            "Sondierung: %1\$d aktiv · %2\$d tot · %3\$d keine Antwort · %4\$d Geoblock · %5\$d DRM (von %6\$d)",
        healthProbeDismiss = "Sondierungsübersicht ausblenden",
        healthProbeBadge = "Sondierung: %1\$s",
        scanProbeProgress = "Stream prüfen: %1\$s",
        xtreamLimitReached = "Xtream-Gleichzeitigkeitslimit erreicht",
    )

    /**
     * The space before each colon, as in "Sonde : %1\$s", is literal text that appears in the
     * formatted output. Keep it outside the placeholder so the argument position stays the same as
     * in the other tables.
     */
    private val fr = UserFacingErrorStrings(
        unknown = "Une erreur s'est produite",
        panelHttpError = "Erreur HTTP du panel %d",
        panelUrlEmpty = "URL du panneau manquante",
        invalidPanelUrl = "URL du panneau invalide",
        epgHttpError = "Erreur HTTP EPG %d",
        playlistHttpError = "Erreur HTTP de playlist %d",
        xtreamHttpError = "Erreur HTTP Xtream %d",
        stalkerHttpError = "Erreur HTTP Stalker %d",
        invalidXtreamServer = "URL du serveur Xtream invalide",
        invalidStalkerPortal = "URL du portail Stalker invalide",
        stalkerApiError = "Erreur API Stalker",
        stalkerHandshakeFailed = "Échec de la poignée de main Stalker",
        stalkerStreamResolveFailed = "Impossible de résoudre l'URL du flux Stalker",
        stalkerArchiveFailed = "Erreur d'archive Stalker",
        stalkerApiUrlNotFound = "URL API Stalker introuvable",
        stalkerMissingCmd = "Commande Stalker manquante pour la chaîne",
        localPlaylistUnavailable = "Fichier playlist local indisponible",
        invalidM3uHeader = "Fichier M3U invalide : en-tête #EXTM3U manquant",
        updateDownloadHttpError = "Erreur HTTP de téléchargement de mise à jour %d",
        updateSha256Mismatch = "Somme SHA-256 du fichier de mise à jour incorrecte",
        msiNotFound = "Installateur MSI introuvable",
        downloadManagerUnavailable = "Gestionnaire de téléchargement indisponible",
        backupUnsupportedVersion = "Version de sauvegarde non prise en charge",
        manifestHttpError = "Erreur HTTP du manifeste %d",
        fileSaveFailed = "Impossible d'enregistrer le fichier",
        fileReadFailed = "Impossible de lire le fichier",
        exportEmptyChannels = "Aucune chaîne à exporter",
        exportEpgFailed = "Impossible d'exporter l'EPG",
        playbackNoSources = "Aucune source de lecture pour %s",
        playbackCatchupUnavailable = "Catch-up indisponible",
        playbackNoStreamUrl = "Aucune URL de flux",
        profileFileInvalid = "Fichier profil invalide",
        profileUnsupportedVersion = "Version de fichier profil non prise en charge",
        backupReadFailed = "Impossible de lire la sauvegarde",
        scanNoPlaylist = "Aucune playlist sélectionnée",
        scanChannelNotFound = "Chaîne introuvable : %s",
        latencyMeasureFailed = "Mesure échouée",
        latencyDrmUnsupported = "Test de latence indisponible pour les chaînes DRM",
        latencyHttpError = "Erreur HTTP de mesure de latence %d",
        healthProbeFailed = "Sonde de flux échouée",
        healthProbeDrmUnsupported = "Sonde indisponible pour les chaînes DRM",
        healthProbeHttpError = "Erreur HTTP de sonde de flux %d",
        healthProbeResult =
            "Sonde : %1\$d actifs · %2\$d morts · %3\$d sans réponse · %4\$d geoblock · %5\$d DRM (sur %6\$d)",
        healthProbeDismiss = "Masquer le résumé de la sonde",
        healthProbeBadge = "Sonde : %1\$s",
        scanProbeProgress = "Vérification du flux : %1\$s",
        xtreamLimitReached = "Limite de connexions simultanées Xtream atteinte",
    )
}
