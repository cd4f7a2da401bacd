package com.obnofen.shared.platform

/** Whether the player's bottom bar shows a volume control on this platform. */
internal expect val showBottomBarVolumeControl: Boolean
