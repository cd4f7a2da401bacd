/*
 * Holds one fixed set of settings-screen labels for each supported app language and returns the
 * set that matches an AppLocale. The four sets are built once, when the object is first used, and
 * every caller then shares them. forLocale only picks among these sets, so no labels are created
 * on each call. Each set fills the same fields of AppStringsSettingsLabels, so a new label must be
 * added to all four sets.
 */
package com.obnofen.shared.i18n

import com.obnofen.shared.settings.AppLocale

/**
 * Being an object, the label sets exist once per process, and callers get the same instances each
 * time.
 */
internal object SettingsLabelsProvider {

    /**
     * The four language names keep their own spelling in every set, so the language picker shows
     * the same entries whatever locale is active.
     */
    private val pl = AppStringsSettingsLabels(
        subtitle = "Dostosuj odtwarzanie, wygląd i przewodnik TV.",
        userAgentDefaultPlaceholder = "Domyślny agent VLC",
        optionalPlaceholder = "Opcjonalnie",
        localePolish = "Polski",
        localeEnglish = "English",
        localeGerman = "Deutsch",
        localeFrench = "Français",
        bufferSmall = "Mały",
        bufferMedium = "Średni",
        bufferLarge = "Duży",
        bufferVeryLarge = "Bardzo duży",
        fontScaleSmall = "Mała",
        fontScaleMedium = "Średnia",
        fontScaleLarge = "Duża",
        fontScaleExtraLarge = "XL",
        themeDark = "Ciemny",
        themeDarker = "Ciemniejszy",
        themeNavy = "Granatowy",
        accentBlue = "Niebieski",
        accentGreen = "Zielony",
        accentAmber = "Bursztyn",
        accentRed = "Czerwony",
        accentPurple = "Fiolet",
    )

    /**
     * Buffer and font-scale labels here share the words Small, Medium and Large, but they are
     * separate fields, so each language can word them differently.
     */
    private val en = AppStringsSettingsLabels(
        subtitle = "Customize playback, appearance, and TV guide.",
        userAgentDefaultPlaceholder = "Default VLC agent",
        optionalPlaceholder = "Optional",
        localePolish = "Polski",
        localeEnglish = "English",
        localeGerman = "Deutsch",
        localeFrench = "Français",
        bufferSmall = "Small",
        bufferMedium = "Medium",
        bufferLarge = "Large",
        bufferVeryLarge = "Very large",
        fontScaleSmall = "Small",
        fontScaleMedium = "Medium",
        fontScaleLarge = "Large",
        fontScaleExtraLarge = "XL",
        themeDark = "Dark",
        themeDarker = "Darker",
        themeNavy = "Navy",
        accentBlue = "Blue",
        accentGreen = "Green",
        accentAmber = "Amber",
        accentRed = "Red",
        accentPurple = "Purple",
    )

    /**
     * The German set reuses Klein, Mittel and Groß for both buffer and font-scale sizes.
     */
    private val de = AppStringsSettingsLabels(
        subtitle = "Passen Sie Wiedergabe, Erscheinungsbild und TV-Programm an.",
        userAgentDefaultPlaceholder = "Standard-VLC-Agent",
        optionalPlaceholder = "Optional",
        localePolish = "Polski",
        localeEnglish = "English",
        localeGerman = "Deutsch",
        localeFrench = "Français",
        bufferSmall = "Klein",
        bufferMedium = "Mittel",
        bufferLarge = "Groß",
        bufferVeryLarge = "Sehr groß",
        fontScaleSmall = "Klein",
        fontScaleMedium = "Mittel",
        fontScaleLarge = "Groß",
        fontScaleExtraLarge = "XL",
        themeDark = "Dunkel",
        themeDarker = "Dunkler",
        themeNavy = "Marineblau",
        accentBlue = "Blau",
        accentGreen = "Grün",
        accentAmber = "Bernstein",
        accentRed = "Rot",
        accentPurple = "Violett",
    )

    /**
     * The French font-scale labels use feminine forms (Petite, Grande), while the buffer labels
     * use masculine ones, which is why the two groups are kept apart.
     */
    private val fr = AppStringsSettingsLabels(
        subtitle = "Personnalisez la lecture, l'apparence et le guide TV.",
        userAgentDefaultPlaceholder = "Agent VLC par défaut",
        optionalPlaceholder = "Facultatif",
        localePolish = "Polski",
        localeEnglish = "English",
        localeGerman = "Deutsch",
        localeFrench = "Français",
        bufferSmall = "Petit",
        bufferMedium = "Moyen",
        bufferLarge = "Grand",
        bufferVeryLarge = "Très grand",
        fontScaleSmall = "Petite",
        fontScaleMedium = "Moyenne",
        fontScaleLarge = "Grande",
        fontScaleExtraLarge = "XL",
        themeDark = "Sombre",
        themeDarker = "Plus sombre",
        themeNavy = "Bleu marine",
        accentBlue = "Bleu",
        accentGreen = "Vert",
        accentAmber = "Ambre",
        accentRed = "Rouge",
        accentPurple = "Violet",
    )

    /**
     * The when is used as an expression and has no else branch, so it must cover every AppLocale
     * value. A new locale will not compile until it gets a branch here. For example, AppLocale.DE
     * returns de, whose bufferLarge is "Groß".
     */
    fun forLocale(locale: AppLocale): AppStringsSettingsLabels =
        when (locale) {
            AppLocale.PL -> pl
            AppLocale.EN -> en
            AppLocale.DE -> de
            AppLocale.FR -> fr
        }
}
