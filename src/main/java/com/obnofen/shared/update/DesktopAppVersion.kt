package com.obnofen.shared.update

/**
 * Version de cette instance Desktop.
 */
object DesktopAppVersion {
    /**
     * Const values are inlined into callers, so changing them means recompiling those callers.
     */
    const val VERSION_CODE = 187
    const val VERSION_NAME = "8.116.0"
}
