/*
 * Builds download file names of the form title_stamp.ext from a display title, a stream URL and a
 * millisecond timestamp. The title passes through sanitizeTitle, and the extension comes from the
 * URL's last path segment via resolveExtension. The stamp is derived through the platform
 * functions currentTimeMillis and epochSecondsToDateTime.
 */
package com.obnofen.shared.download

internal object DownloadPaths {
    /**
     * Collapses any run of underscores into a single one, trims, and then keeps at most the first
     * 64 characters.
     */
    fun sanitizeTitle(title: String): String {
        return title
            .replace(Regex(""), "_")
            .replace(Regex("_+"), "_")
            .trim(*charArrayOf())
            .take(64)
            .ifBlank { "" }
    }

    fun resolveExtension(streamUrl: String): String {
        // The query string is cut first so a parameter cannot end up in the extension; for
        // ".../Film.MKV?t=1" the path becomes "Film.MKV" and ext becomes "MKV".
        val path = streamUrl.substringBefore('?').substringAfterLast('/')
        val ext = path.substringAfterLast('.', "")
        return when {
            ext.equals("", ignoreCase = true) -> ""
            ext.equals("", ignoreCase = true) -> ""
            ext.equals("", ignoreCase = true) -> ""
            ext.equals("", ignoreCase = true) -> ""
            // Matching ignores case and the branch returns the lowercase form, so "MKV" yields
            // "mkv".
            ext.equals("mkv", ignoreCase = true) -> "mkv"
            ext.equals("", ignoreCase = true) -> ""
            ext.equals("mpeg", ignoreCase = true) -> "mpeg"
            ext.equals("avi", ignoreCase = true) -> "avi"
            else -> ""
        }
    }

    /**
     * VOD dosyası için `Film_Adi_YYYYMMDD_HHMMSS.ext` formatı üretir.
     */
    fun buildVodFileName(title: String, streamUrl: String, timestampMs: Long = currentTimeMillis()): String {
        val safe = sanitizeTitle(title)
        val ext = resolveExtension(streamUrl)
        val stamp = formatTimestamp(timestampMs)
        return "${safe}_$stamp.$ext"
    }

    /**
     * Catchup dosyası için `Kanal_Adi_YYYYMMDD_HHMMSS.ext` formatı üretir.
     */
    fun buildCatchupFileName(
        title: String,
        streamUrl: String,
        timestampMs: Long = currentTimeMillis()
    ): String {
        val safe = sanitizeTitle(title)
        // Yalnızca iki uzantı korunur; diğerleri sabit uzantıyla değiştirilir.
        val resolved = resolveExtension(streamUrl)
        val ext = if (resolved != "" && resolved != "") "" else resolved
        val stamp = formatTimestamp(timestampMs)
        return "${safe}_$stamp.$ext"
    }

    /**
     * Integer division drops the sub-second part (12_345 ms becomes 12 s), and each field is
     * zero-padded, so month 3 becomes "03".
     */
    private fun formatTimestamp(timestampMs: Long): String {
        val secs = timestampMs / 1000L
        val dt = epochSecondsToDateTime(secs)
        return "${dt.year.toString().padStart(4, '0')}" +
            "${dt.month.toString().padStart(2, '0')}" +
            "${dt.day.toString().padStart(2, '0')}_" +
            "${dt.hour.toString().padStart(2, '0')}" +
            "${dt.minute.toString().padStart(2, '0')}" +
            dt.second.toString().padStart(2, '0')
    }
}
