package com.obnofen.app.data.local

import kotlinx.coroutines.flow.Flow

class LocalStore(
    private val dao: ObnofenDao
) {

    /**
     * Keys are prefix plus playlist id, so prefix "sub_" with id "42" gives "sub_42". Entries are
     * only written or overwritten, never removed.
     */
    suspend fun applyTrackPrefs(
        subtitlePrefs: Map<String, String>,
        audioPrefs: Map<String, String>,
        subtitleKeyPrefix: String,
        audioKeyPrefix: String
    ) {
        subtitlePrefs.forEach { (playlistId, value) ->
            setSetting("$subtitleKeyPrefix$playlistId", value)
        }
        audioPrefs.forEach { (playlistId, value) ->
            setSetting("$audioKeyPrefix$playlistId", value)
        }
    }

    // EPG reminders
    fun observeEpgReminders(): Flow<List<EpgReminderEntity>> = dao.observeEpgReminders()

    suspend fun getEpgReminders(): List<EpgReminderEntity> = dao.getEpgReminders()

    /**
     * The default time is read on each call, not once.
     */
    suspend fun getPendingEpgReminders(nowMs: Long = System.currentTimeMillis()): List<EpgReminderEntity> {
        return dao.getPendingEpgReminders(nowMs)
    }

    suspend fun upsertEpgReminder(item: EpgReminderEntity) {
        dao.upsertEpgReminder(item)
    }

    /**
     * Makes the stored reminders match the given list exactly. Rows whose id is missing from it
     * are deleted first, then every given item is upserted. An empty list clears all reminders,
     * and with duplicate ids the last one wins.
     */
    suspend fun applyEpgReminders(reminders: List<EpgReminderEntity>) {
        val ids = reminders.map { it.id }.toSet()
        getEpgReminders().filter { it.id !in ids }.forEach { deleteEpgReminder(it.id) }
        reminders.forEach { upsertEpgReminder(it) }
    }

    suspend fun deleteEpgReminder(id: String) {
        dao.deleteEpgReminder(id)
    }

    suspend fun markEpgReminderNotified(id: String) {
        dao.markEpgReminderNotified(id)
    }

    suspend fun deletePastEpgReminders(beforeMs: Long = System.currentTimeMillis()) {
        dao.deletePastEpgReminders(beforeMs)
    }

    // EPG program notes
    fun observeEpgProgramNotes(): Flow<List<EpgProgramNoteEntity>> = dao.observeEpgProgramNotes()

    suspend fun getEpgProgramNotes(): List<EpgProgramNoteEntity> = dao.getEpgProgramNotes()

    suspend fun getEpgProgramNote(id: String): EpgProgramNoteEntity? = dao.getEpgProgramNote(id)

    suspend fun upsertEpgProgramNote(item: EpgProgramNoteEntity) {
        dao.upsertEpgProgramNote(item)
    }

    /**
     * Same rule as the reminders: notes not in the list are deleted, the rest upserted, so an
     * empty list removes all notes.
     */
    suspend fun applyEpgProgramNotes(notes: List<EpgProgramNoteEntity>) {
        val ids = notes.map { it.id }.toSet()
        getEpgProgramNotes().filter { it.id !in ids }.forEach { deleteEpgProgramNote(it.id) }
        notes.forEach { upsertEpgProgramNote(it) }
    }

    suspend fun deleteEpgProgramNote(id: String) {
        dao.deleteEpgProgramNote(id)
    }

    // EPG favorite programs
    fun observeEpgFavoritePrograms(): Flow<List<EpgFavoriteProgramEntity>> = dao.observeEpgFavoritePrograms()

    suspend fun getEpgFavoritePrograms(): List<EpgFavoriteProgramEntity> = dao.getEpgFavoritePrograms()

    suspend fun upsertEpgFavoriteProgram(item: EpgFavoriteProgramEntity) {
        dao.upsertEpgFavoriteProgram(item)
    }

}
