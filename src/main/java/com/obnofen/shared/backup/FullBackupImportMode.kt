/*
 * Lists the two ways a full backup import can run: MERGE or REPLACE.
 */
package com.obnofen.shared.backup

enum class FullBackupImportMode {
    MERGE,
    REPLACE,
}
