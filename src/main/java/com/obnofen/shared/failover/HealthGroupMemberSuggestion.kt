/*
 * Holds a suggested failover group: its id, name and member list.
 */
package com.obnofen.shared.failover

data class HealthGroupMemberSuggestion(
  val groupId: String,
  val groupName: String,
  val members: List<FailoverMemberDto>
)
