package com.obnofen.app.data.local

// Type de contenu d'une entrée de l'historique de visionnage (live/vod/catchup/série).

enum class WatchHistoryContentType { LIVE, VOD, CATCHUP, SERIES }
