/*
 * Fixed component dimensions as plain Float constants for the navigation sidebar, bottom bar,
 * now-playing panel and program guide grid. Callers must convert them to Compose units themselves.
 */
package com.obnofen.shared.design

object ObnofenSizes {
    const val HealthDot = 8f
    const val ChannelLogo = 28f
    const val NavSidebarWidth = 250f
    const val NavItemHeight = 46f
    const val BottomBarHeight = 86f
    const val BottomActionHeight = 60f
    const val BottomActionMinWidth = 84f
    const val BottomThumbWidth = 88f
    const val BottomThumbHeight = 50f
    const val NowPlayingPanelWidth = 480f
    const val FeaturedPreviewHeight = 252f
    const val UpNextThumbWidth = 72f
    const val UpNextThumbHeight = 42f
    const val EpgChannelColumn = 208f
    const val EpgHeaderHeight = 38f
    const val EpgRowHeight = 52f
    const val NowTimePillHeight = 26f

    /**
     * Heights for compact controls. All three sit below the 48 minimum given for settings rows
     * further down.
     */
    const val CategoryPillHeight = 32f
    const val ButtonHeight = 40f
    const val TabChipHeight = 36f

    /** Channel rows — min ~56dp tap target. */
    const val ChannelRowMinHeight = 56f

    /** Settings / list rows — min ~48dp tap target. */
    const val SettingsRowMinHeight = 48f
}
