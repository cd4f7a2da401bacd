/*
 * Two sealed failure cases for profile import: an invalid file and an unsupported version.
 */
package com.obnofen.shared.profile

sealed class ProfileImportException : Exception() {
    data object InvalidFile : ProfileImportException()
    data object UnsupportedVersion : ProfileImportException()
}
