package com.obnofen.app.data.model

import com.obnofen.shared.model.Channel as SharedChannel

/**
 * Mapeia o modelo Android [Channel] para o [SharedChannel] da camada compartilhada
 * (`:shared`).
 */
fun Channel.toSharedChannel(): SharedChannel = SharedChannel(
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
    drmScheme = drmScheme,
)

/**
 * Reconstrói um [Channel] Android a partir de um [SharedChannel].
 */
fun SharedChannel.toAppChannel(): Channel = Channel(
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
    drmScheme = drmScheme,
)
