package com.obnofen.shared.export

/**
 * Закрытый набор ошибок экспорта — без экранных строк.
 */
sealed class ExportException : Exception() {

    /**
     * Each case is a singleton without a message, so equal cases are the same instance.
     */
    data object OutputStreamFailed : ExportException()

    data object InputStreamFailed : ExportException()

    data object EmptyM3uSnapshot : ExportException()

    data object EmptyEpgIcal : ExportException()
}
