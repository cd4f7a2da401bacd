/*
 * Spacing scale as plain Floats, running from 2 up to 28.
 */
package com.obnofen.shared.design

object ObnofenSpacing {
    const val Xxs = 2f
    const val Xs = 4f
    const val Sm = 8f
    const val Md = 12f
    const val Lg = 16f
    const val Xl = 20f
    const val Xxl = 28f
}
