package com.obnofen.shared.i18n

import com.obnofen.shared.settings.AppLocale

/**
 * One AppStringsSettingsLabels per supported locale. Like the tables in PrototypeStringsProvider,
 * all four are built together on first access to the object and then reused.
 */
internal object SettingsLabelsProvider {

    /**
     * languagePl through languageFr are identical in every locale. Each language is written in its
     * own language, so the language picker reads the same whatever locale is active.
     * guideRowXLarge is "XL" everywhere.
     */
    private val pl = AppStringsSettingsLabels(
        subtitle = "Dostosuj odtwarzanie, wygląd i przewodnik TV.",
        customVlcHint = "Domyślny agent VLC",
        optionalHint = "Opcjonalnie",
        languagePl = "Polski",
        languageEn = "English",
        languageDe = "Deutsch",
        languageFr = "Français",
        fontSmall = "Mały",
        fontMedium = "Średni",
        fontLarge = "Duży",
        fontXLarge = "Bardzo duży",
        guideRowSmall = "Mała",
        guideRowMedium = "Średnia",
        guideRowLarge = "Duża",
        guideRowXLarge = "XL",
        themeDark = "Ciemny",
        themeDarker = "Ciemniejszy",
        themeNavy = "Granatowy",
        themeBlue = "Niebieski",
        themeGreen = "Zielony",
        themeAmber = "Bursztyn",
        themeRed = "Czerwony",
        themePurple = "Fiolet",
    )

    private val en = AppStringsSettingsLabels(
        subtitle = "Customize playback, appearance, and TV guide.",
        customVlcHint = "Default VLC agent",
        optionalHint = "Optional",
        languagePl = "Polski",
        languageEn = "English",
        languageDe = "Deutsch",
        languageFr = "Français",
        fontSmall = "Small",
        fontMedium = "Medium",
        fontLarge = "Large",
        fontXLarge = "Very large",
        guideRowSmall = "Small",
        guideRowMedium = "Medium",
        guideRowLarge = "Large",
        guideRowXLarge = "XL",
        themeDark = "Dark",
        themeDarker = "Darker",
        themeNavy = "Navy",
        themeBlue = "Blue",
        themeGreen = "Green",
        themeAmber = "Amber",
        themeRed = "Red",
        themePurple = "Purple",
    )

    private val de = AppStringsSettingsLabels(
        subtitle = "Passen Sie Wiedergabe, Erscheinungsbild und TV-Programm an.",
        customVlcHint = "Standard-VLC-Agent",
        optionalHint = "Optional",
        languagePl = "Polski",
        languageEn = "English",
        languageDe = "Deutsch",
        languageFr = "Français",
        fontSmall = "Klein",
        fontMedium = "Mittel",
        fontLarge = "Groß",
        fontXLarge = "Sehr groß",
        guideRowSmall = "Klein",
        guideRowMedium = "Mittel",
        guideRowLarge = "Groß",
        guideRowXLarge = "XL",
        themeDark = "Dunkel",
        themeDarker = "Dunkler",
        themeNavy = "Marineblau",
        themeBlue = "Blau",
        themeGreen = "Grün",
        themeAmber = "Bernstein",
        themeRed = "Rot",
        themePurple = "Violett",
    )

    private val fr = AppStringsSettingsLabels(
        subtitle = "Personnalisez la lecture, l'apparence et le guide TV.",
        customVlcHint = "Agent VLC par défaut",
        optionalHint = "Facultatif",
        languagePl = "Polski",
        languageEn = "English",
        languageDe = "Deutsch",
        languageFr = "Français",
        fontSmall = "Petit",
        fontMedium = "Moyen",
        fontLarge = "Grand",
        fontXLarge = "Très grand",
        guideRowSmall = "Petite",
        guideRowMedium = "Moyenne",
        guideRowLarge = "Grande",
        guideRowXLarge = "XL",
        themeDark = "Sombre",
        themeDarker = "Plus sombre",
        themeNavy = "Bleu marine",
        themeBlue = "Bleu",
        themeGreen = "Vert",
        themeAmber = "Ambre",
        themeRed = "Rouge",
        themePurple = "Violet",
    )

    /**
     * Returns the shared instance and cannot return null. The when has no else branch, so adding
     * an AppLocale value fails to compile here until its labels and branch are added.
     */
    fun forLocale(locale: AppLocale): AppStringsSettingsLabels =
        when (locale) {
            AppLocale.PL -> pl
            AppLocale.EN -> en
            AppLocale.DE -> de
            AppLocale.FR -> fr
        }
}
