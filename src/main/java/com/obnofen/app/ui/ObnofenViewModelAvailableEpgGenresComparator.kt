/*
 * Orders strings ignoring case by lowercasing both in the default locale, so "Drama" and "drama"
 * compare equal.
 */
package com.obnofen.app.ui

import java.util.Locale

import kotlin.comparisons.compareValues

class ObnofenViewModelAvailableEpgGenresComparator : Comparator<String> {
    override fun compare(
        a: String,
        b: String,
    ): Int = compareValues(a.lowercase(Locale.getDefault()), b.lowercase(Locale.getDefault()))
}
