package com.obnofen.shared.failover

import kotlinx.serialization.Serializable

/**
 * Конфигурация failover: группы и резервные URL.
 * Отсутствующие в JSON списковые поля пустые.
 */
@Serializable
data class FailoverConfig(
    val groups: List<FailoverGroupDto> = emptyList(),
    val alternates: List<ChannelAlternateDto> = emptyList(),
) {
    companion object {
        /**
         * Equal to a config decoded from `{}`, since both lists are empty.
         */
        fun empty(): FailoverConfig = FailoverConfig()
    }
}
