/*
 * Maps the app's four locales to language tags and back, stores the chosen tag in private shared
 * preferences, and builds a Context whose resources use that locale. wrapContext reads the stored
 * choice, falling back to the device language and then to Polish, and hands it to applyLocale.
 * applyLocale saves the choice again, sets the JVM default locale and returns a reconfigured
 * context.
 */
package com.obnofen.app.i18n

import android.content.Context
import android.content.res.Configuration
import com.obnofen.shared.settings.AppLocale
import java.util.Locale

object ParityLocaleHelper {
    private const val PREFS_NAME = "parity_locale_prefs"
    private const val KEY_LOCALE_TAG = "locale_tag"

    fun languageTag(locale: AppLocale): String = when (locale) {
        AppLocale.PL -> "pl"
        AppLocale.EN -> "en"
        AppLocale.DE -> "de"
        AppLocale.FR -> "fr"
    }

    /**
     * Matching ignores case, and a null or unknown tag gives null so callers can fall back.
     */
    fun fromLanguageTag(tag: String?): AppLocale? = when (tag?.lowercase(Locale.ROOT)) {
        "pl" -> AppLocale.PL
        "en" -> AppLocale.EN
        "de" -> AppLocale.DE
        "fr" -> AppLocale.FR
        else -> null
    }

    /**
     * A device language outside the four supported ones falls back to Polish.
     */
    fun systemDefaultLocale(): AppLocale =
        fromLanguageTag(Locale.getDefault().language) ?: AppLocale.PL

    fun readPersistedLocale(context: Context): AppLocale {
        val tag = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LOCALE_TAG, null)
        return fromLanguageTag(tag) ?: systemDefaultLocale()
    }

    fun persistLocale(context: Context, locale: AppLocale) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LOCALE_TAG, languageTag(locale))
            .apply()
    }

    fun wrapContext(base: Context): Context = applyLocale(base, readPersistedLocale(base))

    fun applyLocale(base: Context, locale: AppLocale): Context {
        // Saving happens on every call, so wrapContext writes back the value it has just read.
        persistLocale(base, locale)
        val androidLocale = Locale.forLanguageTag(languageTag(locale))
        // This changes the default locale for the whole process, not just the returned context.
        Locale.setDefault(androidLocale)
        val config = Configuration(base.resources.configuration)
        config.setLocale(androidLocale)
        return base.createConfigurationContext(config)
    }
}
