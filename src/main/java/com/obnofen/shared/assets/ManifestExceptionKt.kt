/*
 * Throws ManifestException.Http with the status code; the Nothing return type lets callers use it
 * in any expression position.
 */
@file:JvmName("ManifestExceptionKt")

package com.obnofen.shared.assets

fun manifestHttp(code: Int): Nothing = throw ManifestException.Http(code)
