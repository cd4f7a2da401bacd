package com.obnofen.app.data.local

import com.obnofen.app.data.epg.EpgReminderTemplate
import com.obnofen.app.data.epg.EpgReminderTemplatePreset
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class LocalStore(
    private val dao: ObnofenDao,
    private val json: Json
) {
    // Replaces the stored favorites with the given list: favorites missing from it are
    // deleted together with their reminders, the rest are upserted and their reminders synced.
    suspend fun applyEpgFavoritePrograms(programs: List<EpgFavoriteProgramEntity>) {
        val remoteIds = programs.map { it.id }.toSet()
        getEpgFavoritePrograms()
            .filter { it.id !in remoteIds }
            .forEach {
                deleteEpgFavoriteProgram(it.id)
                // Deletions run before the upserts, so an empty list clears every favorite and its
                // reminder.
                deleteEpgReminder(it.id)
            }
        programs.forEach {
            upsertEpgFavoriteProgram(it)
            syncEpgReminderForFavorite(it)
        }
    }

    suspend fun deleteEpgFavoriteProgram(id: String) {
        dao.deleteEpgFavoriteProgram(id)
    }

    /**
     * The default cutoff is taken at call time.
     */
    suspend fun deletePastEpgFavoritePrograms(beforeMs: Long = System.currentTimeMillis()) {
        dao.deletePastEpgFavoritePrograms(beforeMs)
    }

    // Only programs that have not started yet get a reminder.
    suspend fun syncEpgReminderForFavorite(favorite: EpgFavoriteProgramEntity) {
        // A program starting exactly now counts as started. An existing reminder is left as is,
        // not deleted, when this returns early.
        if (favorite.programStartMs <= System.currentTimeMillis()) return
        // The reminder reuses the favorite's id, which is why deleting a favorite can delete its
        // reminder by the same id.
        upsertEpgReminder(
            EpgReminderEntity(
                favorite.id,
                favorite.playlistId,
                favorite.channelId,
                favorite.programTitle,
                favorite.programStartMs,
                false
            )
        )
    }

    fun observeEpgKeywordAlerts(): Flow<List<EpgKeywordAlertEntity>> = dao.observeEpgKeywordAlerts()
    suspend fun getEpgKeywordAlerts(): List<EpgKeywordAlertEntity> = dao.getEpgKeywordAlerts()
    suspend fun getEnabledEpgKeywordAlerts(): List<EpgKeywordAlertEntity> = dao.getEnabledEpgKeywordAlerts()

    suspend fun upsertEpgKeywordAlert(item: EpgKeywordAlertEntity) {
        dao.upsertEpgKeywordAlert(item)
    }

    // Replaces the stored keyword alerts with the given list.
    suspend fun applyEpgKeywordAlerts(alerts: List<EpgKeywordAlertEntity>) {
        // An empty list deletes every stored keyword alert.
        val remoteIds = alerts.map { it.id }.toSet()
        getEpgKeywordAlerts()
            .filter { it.id !in remoteIds }
            .forEach { deleteEpgKeywordAlert(it.id) }
        alerts.forEach { upsertEpgKeywordAlert(it) }
    }

    suspend fun deleteEpgKeywordAlert(id: String) {
        dao.deleteEpgKeywordAlert(id)
    }

    suspend fun getEpgReminderTemplates(): List<EpgReminderTemplate> {
        val raw = getSetting("epg_reminder_templates_json") ?: return emptyList()
        // A missing setting or JSON that fails to decode gives an empty list instead of an
        // exception, so a bad stored value reads as no templates.
        return runCatching {
            json.decodeFromString<List<EpgReminderTemplate>>(raw)
        }.getOrDefault(emptyList())
    }

    suspend fun setEpgReminderTemplates(templates: List<EpgReminderTemplate>) {
        setSetting("epg_reminder_templates_json", json.encodeToString(templates))
    }

    suspend fun applyEpgReminderTemplates(templates: List<EpgReminderTemplate>) {
        setEpgReminderTemplates(templates)
    }

    /**
     * Only the exact string "true" enables this; a missing setting means disabled.
     */
    suspend fun isEpgReminderTemplatesAutoApplyEnabled(): Boolean =
        getSetting("epg_reminder_templates_auto_apply") == "true"

    suspend fun setEpgReminderTemplatesAutoApplyEnabled(enabled: Boolean) {
        setSetting("epg_reminder_templates_auto_apply", enabled.toString())
    }

    suspend fun getCustomEpgTemplatePresets(): List<EpgReminderTemplatePreset> {
        val raw = getSetting("custom_epg_template_presets_json") ?: return emptyList()
        return runCatching {
            json.decodeFromString<List<EpgReminderTemplatePreset>>(raw)
        }.getOrDefault(emptyList())
    }
}
