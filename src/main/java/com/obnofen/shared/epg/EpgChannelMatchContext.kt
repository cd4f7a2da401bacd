/*
 * Bundles channels with display-name key sets indexed by XML id.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.Channel

data class EpgChannelMatchContext(
    val channels: List<Channel>,
    val displayNameKeysByXmlId: Map<String, Set<String>>,
)
