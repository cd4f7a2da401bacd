package com.obnofen.shared.protocol

/** Protocol family a [ProtocolException.Http] originated from. */
enum class ProtocolService { EPG, M3U, XTREAM, STALKER }
