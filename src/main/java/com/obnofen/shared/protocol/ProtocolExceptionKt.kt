/*
 * Helpers that each throw one ProtocolException variant, typed as Nothing so callers can use them
 * as expressions, such as after an elvis operator, with the code that follows treated as
 * unreachable.
 */
@file:JvmName("ProtocolExceptionKt")

package com.obnofen.shared.protocol

@Throws(ProtocolException.Http::class)
internal fun protocolHttp(service: ProtocolService, code: Int): Nothing =
    throw ProtocolException.Http(service, code)

internal fun protocolInvalidUrl(service: ProtocolService): Nothing =
    throw ProtocolException.InvalidUrl(service)

internal fun protocolInvalidM3uHeader(): Nothing =
    throw ProtocolException.InvalidM3uHeader

internal fun protocolStalker(kind: StalkerErrorKind): Nothing =
    throw ProtocolException.Stalker(kind)

internal fun protocolLocalPlaylistFile(): Nothing =
    throw ProtocolException.LocalPlaylistFile
