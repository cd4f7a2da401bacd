/*
 * Throw helpers for each UpdateException case; the Nothing return type lets them end elvis or when
 * branches.
 */
@file:JvmName("UpdateExceptionKt")

package com.obnofen.shared.update

fun updateHttp(code: Int): Nothing = throw UpdateException.Http(code)
fun updateSha256Mismatch(): Nothing = throw UpdateException.Sha256Mismatch
fun updateMsiNotFound(): Nothing = throw UpdateException.MsiNotFound
fun updateDownloadManagerUnavailable(): Nothing = throw UpdateException.DownloadManagerUnavailable
