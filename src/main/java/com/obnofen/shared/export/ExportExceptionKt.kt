/*
 * Helpers that throw the matching ExportException singleton; each returns Nothing, so a call can
 * end an elvis or a when branch.
 */
package com.obnofen.shared.export

@Throws(ExportException.OutputStreamFailed::class)
internal fun exportOutputFailed(): Nothing = throw ExportException.OutputStreamFailed

@Throws(ExportException.InputStreamFailed::class)
internal fun exportInputFailed(): Nothing = throw ExportException.InputStreamFailed

internal fun exportEmptyM3uSnapshot(): Nothing = throw ExportException.EmptyM3uSnapshot

internal fun exportEmptyEpgIcal(): Nothing = throw ExportException.EmptyEpgIcal
