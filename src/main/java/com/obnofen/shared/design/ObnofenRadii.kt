/*
 * Corner radius tokens as plain Float values, with no unit attached.
 */
package com.obnofen.shared.design

object ObnofenRadii {
    const val Sm = 6f
    const val Md = 8f
    const val Lg = 12f
    const val Xl = 14f
    const val Pill = 20f
    const val Progress = 999f
}
