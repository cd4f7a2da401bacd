/*
 * Converts the app's playlist, channel group, channel and EPG programme models to and from their
 * counterparts in the shared model package, field by field under the same names. Channel groups
 * map their channel lists element by element through the channel mappers, so a group round trip
 * depends on both channel directions staying in step.
 */
package com.obnofen.app.data.model

/**
 * The type is translated by an exhaustive when expression, so adding a value to the app's
 * PlaylistType stops compilation until a matching branch is added here.
 */
fun Playlist.toSharedModel(): com.obnofen.shared.model.Playlist = com.obnofen.shared.model.Playlist(
    id = id,
    name = name,
    type = when (type) {
        PlaylistType.M3U_URL -> com.obnofen.shared.model.PlaylistType.M3U_URL
        PlaylistType.XTREAM -> com.obnofen.shared.model.PlaylistType.XTREAM
        PlaylistType.STALKER -> com.obnofen.shared.model.PlaylistType.STALKER
    },
    url = url,
    server = server,
    username = username,
    password = password,
    macAddress = macAddress,
    epgUrl = epgUrl,
    optionsJson = optionsJson,
)

/**
 * Each channel is converted with Channel.toSharedModel, keeping list order; an empty channel list
 * yields an empty list.
 */
fun ChannelGroup.toSharedModel(): com.obnofen.shared.model.ChannelGroup =
    com.obnofen.shared.model.ChannelGroup(
        name = name,
        channels = channels.map { it.toSharedModel() },
        customGroupId = customGroupId,
    )

fun com.obnofen.shared.model.ChannelGroup.toAppModel(): ChannelGroup =
    ChannelGroup(
        name = name,
        channels = channels.map { it.toAppModel() },
        customGroupId = customGroupId,
    )

fun Channel.toSharedModel(): com.obnofen.shared.model.Channel = com.obnofen.shared.model.Channel(
    id = id,
    name = name,
    group = this.group,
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
 * Mirror of Channel.toSharedModel; a field added to only one side with a default value would fall
 * back to that default after a round trip, so both mappers must change together.
 */
fun com.obnofen.shared.model.Channel.toAppModel(): Channel = Channel(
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

fun EpgProgram.toSharedModel(): com.obnofen.shared.model.EpgProgram = com.obnofen.shared.model.EpgProgram(
    channelId = channelId,
    title = title,
    startMs = startMs,
    stopMs = stopMs,
    description = description,
    category = category,
    iconUrl = iconUrl,
    image = image,
)

fun com.obnofen.shared.model.EpgProgram.toAppModel(): EpgProgram = EpgProgram(
    channelId = channelId,
    title = title,
    startMs = startMs,
    stopMs = stopMs,
    description = description,
    category = category,
    iconUrl = iconUrl,
    image = image,
)
