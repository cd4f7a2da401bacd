/*
 * Runs LocalStore over a file-backed Room database and builds a fresh store for every call, so
 * each read shows what was persisted rather than what one instance holds. One test checks that an
 * ordinary setting reaches the settings table while the panel token does not. The other checks
 * that a playlist password is written sealed and reads back in clear.
 */
package com.obnofen.app.data.local

import androidx.room.Room
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.security.CredentialVault
import com.obnofen.app.data.security.SecureSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One database is shared by every store in a test; new stores differ only in their LocalStore,
     * vault and secure settings instances.
     */
    private val database = Room.databaseBuilder(app, ObnofenDatabase::class.java, "obnofen.db").build()
    private fun newStore() = LocalStore(database.dao(), CredentialVault(app), SecureSettings(app))

    @Test
    fun settingAndPanelTokenReadBackFromANewStoreOnTheSameDatabase() = runBlocking {
        newStore().setSetting("epg_cache_ttl_minutes", "60")
        newStore().setSetting("panel_token", "tok")
        assertEquals("60", newStore().getSetting("epg_cache_ttl_minutes"))
        assertEquals("tok", newStore().getSetting("panel_token"))
        assertEquals(null, database.dao().getSetting("panel_token"))
    }

    @Test
    fun playlistPasswordIsStoredSealedAndReadsBack() = runBlocking {
        val playlist = Playlist("p1", "Home", PlaylistType.XTREAM, "", "http://127.0.0.1:1", "user", "pa55word")
        newStore().savePlaylists(listOf(playlist))
        assertFalse(database.dao().getPlaylists().single().password.contains("pa55word"))
        assertEquals(listOf(playlist), newStore().getPlaylists())
    }
}
