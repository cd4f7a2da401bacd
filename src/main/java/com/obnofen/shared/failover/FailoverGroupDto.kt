/*
 * Serializable failover group; members default to empty when absent from JSON.
 */
package com.obnofen.shared.failover

import kotlinx.serialization.Serializable

@Serializable
data class FailoverGroupDto(
    val id: String,
    val name: String,
    val members: List<FailoverMemberDto> = emptyList(),
)
