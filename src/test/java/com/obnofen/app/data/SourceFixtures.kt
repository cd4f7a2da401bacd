package com.obnofen.app.data

import androidx.room.Room
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.local.ObnofenDatabase
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.network.HttpClientFactory
import com.obnofen.app.data.security.CredentialVault
import com.obnofen.app.data.security.SecureSettings
import com.obnofen.stubs.Programme
import okhttp3.Request
import org.robolectric.RuntimeEnvironment

/** What the source stand-ins serve in the tests: two news channels and a sport channel with a guide around now. */
object SourceFixtures {
    val now = System.currentTimeMillis() / 60_000 * 60_000
    private const val HOUR = 3_600_000L
    val programmes = listOf(
        Programme("news.one", "Morning News", now - HOUR, now + HOUR, "Headlines"),
        Programme("news.one", "Weather", now + HOUR, now + 2 * HOUR),
        Programme("sport.one", "Cup Final", now - 2 * HOUR, now + HOUR),
    )

    /** The served guide as (channel, title, start), to compare with what a repository loads. */
    val guide = programmes.map { Triple(it.channelId, it.title, it.startMs) }.toSet()

    fun List<EpgProgram>.keys() = map { Triple(it.channelId, it.title, it.startMs) }.toSet()

    fun List<ChannelGroup>.names() = map { g -> g.name to g.channels.map { it.name } }

    /** HTTP status of a GET, as a player would open the URL. */
    fun status(url: String): Int =
        HttpClientFactory.client.newCall(Request.Builder().url(url).build()).execute().use { it.code }

    /** An empty store of the app's own, where the repositories keep their caches. */
    fun store(): LocalStore {
        val app = RuntimeEnvironment.getApplication()
        return LocalStore(Room.inMemoryDatabaseBuilder(app, ObnofenDatabase::class.java).build().dao(), CredentialVault(app), SecureSettings(app))
    }
}
