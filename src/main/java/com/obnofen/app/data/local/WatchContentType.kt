package com.obnofen.app.data.local

// Type de contenu d'une progression de lecture : film (VOD) ou épisode de série.

enum class WatchContentType { VOD, EPISODE }
