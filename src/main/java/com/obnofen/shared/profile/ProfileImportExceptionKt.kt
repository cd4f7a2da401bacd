/*
 * Throws the singleton import exceptions; the Nothing return type lets callers use these functions
 * as expressions.
 */
@file:JvmName("ProfileImportExceptionKt")

package com.obnofen.shared.profile

internal fun profileImportInvalidFile(): Nothing = throw ProfileImportException.InvalidFile

internal fun profileImportUnsupportedVersion(): Nothing = throw ProfileImportException.UnsupportedVersion
