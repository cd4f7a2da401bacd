/*
 * The manifest maps normalized title keys to one file and category keys to file lists.
 * urlsForProgram puts the title match first, then the category files in order, and the ordered set
 * drops duplicates. Each filename becomes a file URL, and a blank base URL yields an empty list.
 */
package com.obnofen.shared.art

import com.obnofen.shared.logo.channelLogoNameKey
import com.obnofen.shared.model.EpgProgram
import kotlinx.serialization.Serializable

@Serializable
data class ProgramArtManifest(
    val version: Int = 1,
    val updatedAt: String? = null,
    val byTitle: Map<String, String> = emptyMap(),
    val byCategory: Map<String, List<String>> = emptyMap(),
) {
    fun urlsForProgram(program: EpgProgram, baseUrl: String): List<String> {
        if (baseUrl.isBlank()) return emptyList()
        val files = linkedSetOf<String>()
        byTitle[programTitleKey(program.title)]?.let { files += it }
        val categoryKey = channelLogoNameKey(program.category)
        if (categoryKey.isNotEmpty()) {
            byCategory[categoryKey].orEmpty().forEach { files += it }
        }
        return files.map { ProgramArtConfig.fileUrl(baseUrl, it) }
    }
}
