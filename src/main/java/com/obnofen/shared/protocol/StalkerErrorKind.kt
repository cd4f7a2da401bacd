package com.obnofen.shared.protocol

/** Stalker/Portal error families. */
enum class StalkerErrorKind { API, HANDSHAKE, LINK, ARCHIVE, API_URL, MISSING_CMD }
