/*
 * Copies an app Channel into the shared Channel model field by field, including the catchup, PLTV
 * and DRM settings. A list helper maps whole lists the same way, so channels can be handed to
 * shared EPG code.
 */
package com.obnofen.app.data.epg

import com.obnofen.app.data.model.Channel
import com.obnofen.shared.model.Channel as SharedChannel

fun Channel.toSharedEpgChannel(): SharedChannel = SharedChannel(
    id = id,
    name = name,
    group = group,
    streamUrl = streamUrl,
    logoUrl = logoUrl,
    epgId = epgId,
    xtreamStreamId = xtreamStreamId,
    stalkerCmd = stalkerCmd,
    stalkerMac = stalkerMac,
    isAdult = isAdult,
    catchupSource = catchupSource,
    catchupDays = catchupDays,
    catchupMode = catchupMode,
    pltvEnable = pltvEnable,
    pltvDuration = pltvDuration,
    pltvOffset = pltvOffset,
    drmLicenseUrl = drmLicenseUrl,
    drmScheme = drmScheme
)

fun List<Channel>.toSharedEpgChannels(): List<SharedChannel> = map { it.toSharedEpgChannel() }
