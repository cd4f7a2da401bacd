package com.obnofen.app.data.settings

/** Rewrites udp:// and rtp:// stream URLs to pass through an HTTP proxy (http://proxy/scheme/host:port). */
object UdpProxyRewriter {
    fun rewrite(streamUrl: String, proxyHostPort: String): String {
        val url = streamUrl.trim()
        val proxy = proxyHostPort.trim()
        if (url.isEmpty() || proxy.isEmpty()) return url
        if (!url.startsWith("udp://", ignoreCase = true) &&
            !url.startsWith("rtp://", ignoreCase = true)
        ) {
            return url
        }

        val scheme = url.substringBefore("://")
        val afterScheme = url.substringAfter("://").removePrefix("@")
        val hostPathAndQuery = afterScheme
        val pathAndQuery = hostPathAndQuery.substringBefore('?')
        val query = hostPathAndQuery.substringAfter('?', "")
        // Only lowercase proxy schemes are stripped, and the result always uses http.
        val proxyBase = proxy.removePrefix("http://").removePrefix("https://").trimEnd('/')
        return buildString {
            append("http://")
            append(proxyBase)
            append('/')
            append(scheme)
            append('/')
            append(pathAndQuery)
            // A bare trailing "?" is not copied into the result.
            if (query.isNotBlank()) {
                append('?')
                append(query)
            }
        }
    }
}
