package com.obnofen.shared.settings

import kotlinx.serialization.Serializable

/** Action bound to a remote-control key in the player or the guide. Stored by constant name. */
@Serializable
enum class RemotePlayerAction {
    DEFAULT,
    PLAY_PAUSE,
    CHANNEL_UP,
    CHANNEL_DOWN,
    SEEK_BACK,
    SEEK_FORWARD,
    GUIDE,
    INFO,
    MENU,
    FAVORITE,
    RECORD,
    AUDIO,
    SUBTITLE,
    MULTI_VIEW,
}
