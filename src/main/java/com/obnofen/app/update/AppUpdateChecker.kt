/*
 * Asks the panel whether a newer app build exists, and turns an update's url into an absolute
 * download address against the panel's base URL.
 */
package com.obnofen.app.update

import com.obnofen.app.data.network.HttpClientFactory
import com.obnofen.app.data.panel.SetupUrlResolver

import java.io.IOException
import java.net.URI

import kotlinx.serialization.json.Json

import okhttp3.Request

class AppUpdateChecker(
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    @Throws(IOException::class)
    fun checkUpdate(panelUrl: String, currentVersionCode: Int): AppUpdateInfo? {
        val trimmed = panelUrl.trim()
        if (trimmed.isEmpty()) return null
        val baseUrl = SetupUrlResolver.resolveBaseUrl(trimmed)
        // Sends the current version code; for example, 42 gives /app/update?versionCode=42 under
        // the resolved base.
        val url = "$baseUrl/app/update?versionCode=$currentVersionCode"
        val request = Request.Builder().url(url).get().build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (response.code == 204) return null
            if (!response.isSuccessful) return null
            val body = response.body?.string().orEmpty()
            if (body.isBlank()) return null
            return json.decodeFromString(AppUpdateInfo.serializer(), body)
        }
    }

    fun resolveDownloadUrl(panelUrl: String, update: AppUpdateInfo): String {
        val raw = update.url.trim()
        // A path is taken on the panel; a URL must be http(s) with a host, and one that isn't (or
        // isn't a URL at all, which URI refuses) throws.
        val uri = URI(raw)
        if (uri.scheme != null) {
            require(uri.scheme in setOf("http", "https") && !uri.host.isNullOrEmpty()) { "Not an http(s) URL: $raw" }
            return raw
        }
        val baseUrl = SetupUrlResolver.resolveBaseUrl(panelUrl)
        // For base B, both "/files/app.apk" and "files/app.apk" become B/files/app.apk.
        return if (raw.startsWith("/")) "$baseUrl$raw" else "$baseUrl/$raw"
    }
}
