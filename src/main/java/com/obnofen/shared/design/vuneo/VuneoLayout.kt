/*
 * Holds fixed sizes for the Vuneo design in Compose units: lengths in Dp, text sizes in sp, and a
 * few plain numbers. Nearly every value is a literal. MenubarW and InfoChromeTopPad are built from
 * other values once, when the object is first used. CatpickTriggerOverflow and
 * CatpickTriggerPaddingStart are getters, so they are worked out again on every read. Nothing here
 * changes at runtime.
 */
package com.obnofen.shared.design.vuneo

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object VuneoLayout {
    val Col: Dp = 286.dp
    val EpgInfoGap: Dp = 10.dp
    val EpgHeadH: Dp = 40.dp
    val SideW: Dp = 252.dp
    val CatsideW: Dp = 236.dp
    /**
     * Reuses SideW, so the menubar stays 252.dp wide and follows any change to SideW.
     */
    val MenubarW: Dp = SideW
    val MenuBgW: Dp = 488.dp

    val InfoW: Dp = 408.dp

    val PlayerH: Dp = 108.dp
    val NavH: Dp = 46.dp

    val Radius: Dp = 12.dp
    val RadiusLg: Dp = 16.dp
    val RadiusNav: Dp = 14.dp
    val RadiusPremium: Dp = 18.dp
    val RadiusSheet: Dp = 14.dp
    val RadiusProg: Dp = 6.dp
    val RadiusNowBadge: Dp = 7.dp
    val RadiusCatpick: Dp = 9.dp

    val WinBtnW: Dp = 46.dp
    val WinBtnH: Dp = 32.dp

    val SidePaddingTop: Dp = 22.dp
    val SidePaddingRight: Dp = 14.dp
    val SidePaddingBottom: Dp = 16.dp
    val SidePaddingLeft: Dp = 20.dp
    val NavGap: Dp = 4.dp
    val NavMarginTop: Dp = 28.dp
    val NavIcon: Dp = 20.dp
    val NavItemPaddingX: Dp = 14.dp
    val NavItemGap: Dp = 14.dp
    val NavActiveGlowRadius: Dp = 26.dp
    val BrandMaxW: Dp = 176.dp
    val PremiumMinH: Dp = 70.dp
    val PremiumIcon: Dp = 42.dp
    val PremiumCrown: Dp = 22.dp
    val CategoryH: Dp = 42.dp
    val CategoryGap: Dp = 8.dp
    val CatsidePaddingTop: Dp = 118.dp
    val EpgRowMinH: Dp = 50.dp
    val ChNumW: Dp = 28.dp
    val ChLogoW: Dp = 52.dp
    val ChLogoH: Dp = 34.dp
    val ChGap: Dp = 8.dp
    val ChPaddingLeft: Dp = 8.dp
    val ChPaddingRight: Dp = 10.dp
    val ProgInsetY: Dp = 2.dp
    val ProgPaddingX: Dp = 9.dp
    val NowBadgeH: Dp = 24.dp
    val NowBadgePaddingX: Dp = 10.dp
    val SheetMarginLeft: Dp = 6.dp
    val CatpickDropMaxH: Dp = 520.dp
    val CatpickItemMinH: Dp = 36.dp
    val CatpickIcon: Dp = 22.dp
    val CatpickTriggerPaddingEnd: Dp = 10.dp
    val UpnextThumbW: Dp = 104.dp
    val UpnextThumbH: Dp = 62.dp

    val InfobarH: Dp = 4.dp
    val InfoChlineMarginTop: Dp = 12.dp
    val InfoTitleMarginTop: Dp = 6.dp
    val InfoWhenMarginTop: Dp = 4.dp
    val InfoInfobarMarginTop: Dp = 8.dp
    val InfoInfobarMarginBottom: Dp = 10.dp
    val InfoDescMarginTop: Dp = 4.dp
    val InfoActsMarginTop: Dp = 12.dp
    val InfoUplabMarginTop: Dp = 14.dp
    val InfoUplabPaddingTop: Dp = 12.dp
    val InfoUpsMarginTop: Dp = 8.dp
    /**
     * Vals in an object are set in the order they are declared, so WinBtnH and EpgInfoGap must
     * stay above this line. The value is 6 + 32 + 10 = 48.dp.
     */
    val InfoChromeTopPad: Dp = 6.dp + WinBtnH + EpgInfoGap

    val PlaythumbW: Dp = 88.dp
    val PlaythumbH: Dp = 54.dp
    val PlaymainW: Dp = 320.dp
    val PlaycapsulePaddingX: Dp = 12.dp
    val PlaycapsulePaddingY: Dp = 8.dp
    val PlaycapsuleGap: Dp = 12.dp
    val PlayerPaddingLeft: Dp = 16.dp
    val PlayerPaddingRight: Dp = 20.dp
    val PbarMaxW: Dp = 130.dp
    val PbarH: Dp = 4.dp
    val VolumeTrackW: Dp = 88.dp
    val VolumeThumb: Dp = 12.dp
    val PlaysepH: Dp = 42.dp
    val ActW: Dp = 86.dp
    val ActH: Dp = 62.dp

    /**
     * Text sizes are in sp, so in Compose they scale with the user's font-size setting, while Dp
     * lengths do not.
     */
    val FontNav: TextUnit = 16.sp
    val FontTabPlaceholder: TextUnit = 22.sp
    val FontPremiumTitle: TextUnit = 14.sp
    /**
     * Fractional sp values are allowed, so 10.5.sp is kept as written and not rounded.
     */
    val FontPremiumSubtitle: TextUnit = 10.5.sp
    val FontCategory: TextUnit = 14.sp
    val FontChline: TextUnit = 13.sp
    val FontHeroTitle: TextUnit = 28.sp
    /**
     * This is 1.1 times the hero title size: 28 × 1.1 = 30.8.
     */
    val FontHeroTitleLineHeight: TextUnit = 30.8.sp
    val FontWhen: TextUnit = 13.5.sp
    val FontEpcode: TextUnit = 13.5.sp
    val FontDesc: TextUnit = 13.5.sp
    val FontUpnextTitle: TextUnit = 14.sp
    val FontUpnextTime: TextUnit = 12.5.sp
    val FontUpnextEp: TextUnit = 12.sp
    val FontTick: TextUnit = 12.sp
    val FontNowBadge: TextUnit = 13.sp
    val FontChNum: TextUnit = 12.sp
    val FontChNumLetterSpacing: TextUnit = 0.6.sp
    val FontChName: TextUnit = 13.sp
    val FontChSub: TextUnit = 10.sp
    val FontProgTitle: TextUnit = 12.5.sp
    val FontProgSub: TextUnit = 11.sp
    val FontPlayLabel: TextUnit = 12.5.sp
    val FontPlayTitle: TextUnit = 16.sp
    val FontPlaySub: TextUnit = 12.5.sp
    val FontVolume: TextUnit = 13.sp
    val FontAct: TextUnit = 11.5.sp

    val LaneGap: Dp = 10.dp
    val CatpickTriggerH: Dp = 47.dp
    /**
     * It is a getter, so it reads the current values each time. With the numbers given it is 47 −
     * 40 = 7.dp, which is how far the trigger is taller than EpgHeadH. It would go negative if
     * CatpickTriggerH were set below EpgHeadH.
     */
    val CatpickTriggerOverflow: Dp
        get() = CatpickTriggerH - EpgHeadH

    // Centers the icon vertically inside the trigger's height
    val CatpickTriggerPaddingStart: Dp
        get() = (CatpickTriggerH - CatpickIcon) / 2

    /**
     * These are Int consts because Dp is a value class and cannot be const. To get the ratio,
     * divide them as floats: 16 / 9 in Int math gives 1, while 16f / 9 gives about 1.78.
     */
    const val HeroAspectW = 16
    const val HeroAspectH = 9
    /**
     * This is a plain line count, not a size, so it takes no unit.
     */
    const val InfoDescMaxLines = 2

    const val NowRatio = 0.326667f
}
