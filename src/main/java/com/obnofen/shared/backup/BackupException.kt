/*
 * Sealed, so decoders can match exactly two singleton backup failure cases.
 */
package com.obnofen.shared.backup

/**
 * Backup file decode/format failures.
 */
sealed class BackupException : Exception() {
    data object UnsupportedVersion : BackupException()
    data object InvalidFile : BackupException()
}
