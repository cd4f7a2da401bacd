/*
 * Turns a Throwable into a localized message for the shared UI by matching it against the typed
 * exceptions of the panel, protocol, update, backup, profile, playlist, channel, latency, health
 * probe, manifest, export, playback and catchup areas, then picking the matching
 * UserFacingErrorStrings entry. Variants carrying a status code, query or channel name have that
 * value spliced into the template by the private format extensions. Other throwables keep their
 * own message unless isInternalEnglishError flags it, and blank results fall back to the caller's
 * fallback, then the generic string.
 */
package com.obnofen.shared.errors

import com.obnofen.shared.assets.ManifestException
import com.obnofen.shared.backup.BackupException
import com.obnofen.shared.catchup.CatchupException
import com.obnofen.shared.export.ExportException
import com.obnofen.shared.health.HealthProbeException
import com.obnofen.shared.i18n.UserFacingErrorStrings
import com.obnofen.shared.latency.LatencyException
import com.obnofen.shared.model.ChannelException
import com.obnofen.shared.panel.PanelException
import com.obnofen.shared.playback.PlaybackException
import com.obnofen.shared.playlist.PlaylistException
import com.obnofen.shared.profile.ProfileImportException
import com.obnofen.shared.protocol.ProtocolException
import com.obnofen.shared.protocol.ProtocolService
import com.obnofen.shared.protocol.StalkerErrorKind
import com.obnofen.shared.protocol.isConnectionLimitHttpStatus
import com.obnofen.shared.update.UpdateException

/**
 * Maps typed domain/core exceptions to [UserFacingErrorStrings] for the shared UI layer.
 */
object UserFacingErrorMapper {
    /**
     * A null error skips mapping and yields fallback or errorGeneric; fallback lets a caller
     * prefer a context-specific message over the generic one.
     */
    fun resolve(error: Throwable?, strings: UserFacingErrorStrings, fallback: String? = null): String {
        // Branches without is compare by equality against singleton objects, while data-carrying
        // variants use is so their fields can be read after smart casting; e.g. an unmatched
        // exception with message HTTP 500 becomes null in the else branch and later yields the
        // fallback.
        val mapped = when (error) {
            null -> null
            is PanelException.Http -> strings.panelHttpError.format(error.code)
            PanelException.UrlEmpty -> strings.panelUrlEmpty
            PanelException.UrlInvalid -> strings.panelUrlInvalid
            is ProtocolException.Http -> when (error.service) {
                // The inner when expressions over ProtocolService and StalkerErrorKind have no
                // else, so adding an enum entry requires a branch here before the code compiles.
                ProtocolService.EPG -> strings.epgHttpError.format(error.code)
                ProtocolService.M3U -> strings.playlistHttpError.format(error.code)
                // Statuses accepted by isConnectionLimitHttpStatus get a dedicated message without
                // the code; any other Xtream status uses the HTTP template.
                ProtocolService.XTREAM -> if (isConnectionLimitHttpStatus(error.code)) {
                    strings.xtreamConnectionLimitError
                } else {
                    strings.xtreamHttpError.format(error.code)
                }
                ProtocolService.STALKER -> strings.stalkerHttpError.format(error.code)
            }
            is ProtocolException.InvalidUrl -> when (error.service) {
                // EPG and M3U have no dedicated invalid URL text, so they reuse the generic
                // message.
                ProtocolService.EPG, ProtocolService.M3U -> strings.errorGeneric
                ProtocolService.XTREAM -> strings.xtreamUrlInvalid
                ProtocolService.STALKER -> strings.stalkerUrlInvalid
            }
            is ProtocolException.Stalker -> when (error.kind) {
                StalkerErrorKind.API -> strings.stalkerApiError
                StalkerErrorKind.HANDSHAKE -> strings.stalkerHandshakeError
                StalkerErrorKind.LINK -> strings.stalkerLinkError
                StalkerErrorKind.ARCHIVE -> strings.stalkerArchiveError
                StalkerErrorKind.API_URL -> strings.stalkerApiUrlNotFound
                StalkerErrorKind.MISSING_CMD -> strings.stalkerCmdMissing
            }
            ProtocolException.LocalPlaylistFile -> strings.playlistLocalFileUnavailable
            ProtocolException.InvalidM3uHeader -> strings.m3uInvalidHeader
            is UpdateException.Http -> strings.updateHttpError.format(error.code)
            UpdateException.Sha256Mismatch -> strings.updateSha256Mismatch
            UpdateException.MsiNotFound -> strings.updateMsiNotFound
            UpdateException.DownloadManagerUnavailable -> strings.updateDownloadManagerUnavailable
            BackupException.UnsupportedVersion -> strings.backupUnsupportedVersion
            BackupException.InvalidFile -> strings.backupImportInvalid
            ProfileImportException.InvalidFile -> strings.profileImportInvalid
            ProfileImportException.UnsupportedVersion -> strings.profileImportUnsupportedVersion
            PlaylistException.NoSelected -> strings.noPlaylistSelected
            is ChannelException.NotFound -> strings.channelNotFound.format(error.query)
            LatencyException.DrmBlocked -> strings.latencyCompareDrmBlocked
            LatencyException.ProbeFailed -> strings.latencyCompareFailed
            is LatencyException.Http -> strings.latencyCompareHttpError.format(error.code)
            HealthProbeException.DrmBlocked -> strings.healthProbeDrmBlocked
            HealthProbeException.ProbeFailed -> strings.healthProbeFailed
            is HealthProbeException.Http -> strings.healthProbeHttpError.format(error.code)
            is ManifestException.Http -> strings.manifestHttpError.format(error.code)
            ExportException.OutputStreamFailed -> strings.exportOutputFailed
            ExportException.InputStreamFailed -> strings.exportInputFailed
            ExportException.EmptyM3uSnapshot -> strings.exportEmptyM3uSnapshot
            ExportException.EmptyEpgIcal -> strings.exportEmptyEpgIcal
            is PlaybackException.NoCandidates -> strings.playbackNoCandidates.format(error.channelName)
            PlaybackException.NoStreamUrl -> strings.noStreamUrl
            CatchupException.Unavailable -> strings.catchupUnavailable
            else -> error.message?.takeIf { !isInternalEnglishError(it) }
        }
        // Blank is treated like null at each stage: blank mapped text defers to fallback, and
        // blank fallback defers to errorGeneric.
        return mapped?.takeIf { it.isNotBlank() }
            ?: fallback?.takeIf { it.isNotBlank() }
            ?: strings.errorGeneric
    }

    /**
     * Flags messages treated as internal diagnostics so resolve never shows them; matching trims
     * whitespace, ignores case, uses prefixes for messages carrying variable text and equality for
     * fixed ones.
     */
    private fun isInternalEnglishError(message: String): Boolean {
        val normalized = message.trim()
        // For example, xtream http 403 matches the Xtream HTTP prefix, and Invalid Xtream server
        // URL followed by spaces matches after trimming, but Invalid Xtream server URL: x does
        // not, since that entry uses equals.
        return normalized.startsWith("HTTP ", ignoreCase = true) ||
            normalized.startsWith("Panel HTTP", ignoreCase = true) ||
            normalized.startsWith("Panel prefs", ignoreCase = true) ||
            normalized.startsWith("Panel health", ignoreCase = true) ||
            normalized.startsWith("Panel backup", ignoreCase = true) ||
            normalized.startsWith("Panel restore", ignoreCase = true) ||
            normalized.startsWith("Panel thumbnail", ignoreCase = true) ||
            normalized.startsWith("EPG HTTP", ignoreCase = true) ||
            normalized.startsWith("Xtream HTTP", ignoreCase = true) ||
            normalized.startsWith("Xtream EPG HTTP", ignoreCase = true) ||
            normalized.startsWith("M3U HTTP", ignoreCase = true) ||
            normalized.startsWith("Stalker HTTP", ignoreCase = true) ||
            normalized.startsWith("Stalker ", ignoreCase = true) ||
            normalized.startsWith("Xtream ", ignoreCase = true) ||
            normalized.equals("Invalid Xtream server URL", ignoreCase = true) ||
            normalized.equals("Invalid Stalker portal URL", ignoreCase = true) ||
            normalized.startsWith("Invalid M3U", ignoreCase = true) ||
            normalized.equals("SHA-256 mismatch", ignoreCase = true) ||
            normalized.equals("MSI not found", ignoreCase = true) ||
            normalized.equals("Cannot read playlist file", ignoreCase = true) ||
            normalized.startsWith("manifest HTTP", ignoreCase = true) ||
            normalized.equals("unsupported backup version", ignoreCase = true) ||
            normalized.equals("DownloadManager unavailable", ignoreCase = true) ||
            normalized.equals("openOutputStream failed", ignoreCase = true) ||
            normalized.equals("openInputStream failed", ignoreCase = true) ||
            normalized.equals("empty snapshot", ignoreCase = true) ||
            normalized.equals("empty epg", ignoreCase = true) ||
            normalized.startsWith("Brak kandydat\u00f3w", ignoreCase = true) ||
            normalized.startsWith("No playback sources", ignoreCase = true) ||
            normalized.equals("Request failed", ignoreCase = true) ||
            normalized.equals("Empty stream URL", ignoreCase = true) ||
            normalized.equals("No response bytes", ignoreCase = true) ||
            normalized.startsWith("Empty response body", ignoreCase = true) ||
            normalized.equals("HEAD/GET not supported", ignoreCase = true)
    }

    /**
     * Replaces every %1$d and %d with the decimal code, so Panel error %1$d with 502 gives Panel
     * error 502; a template lacking both is returned unchanged. Inside this object these calls
     * resolve to these extensions rather than the standard library format, so no locale or
     * argument-type checks apply.
     */
    private fun String.format(code: Int): String =
        replace("%1\$d", code.toString()).replace("%d", code.toString())

    /**
     * Text counterpart, replacing %1$s and then %s, so channel %1$s not found with News gives
     * channel News not found.
     */
    private fun String.format(value: String): String =
        replace("%1\$s", value).replace("%s", value)
}
