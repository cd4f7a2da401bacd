/*
 * Throw the shared backup failures; return type Nothing lets callers use them as expressions.
 */
@file:JvmName("BackupExceptionKt")

package com.obnofen.shared.backup

fun backupUnsupportedVersion(): Nothing = throw BackupException.UnsupportedVersion

@Throws(BackupException.InvalidFile::class)
fun backupInvalidFile(): Nothing = throw BackupException.InvalidFile
