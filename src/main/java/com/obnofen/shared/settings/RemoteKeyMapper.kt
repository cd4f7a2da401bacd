package com.obnofen.shared.settings

/** Reads a key map of Android key code (as text) to [RemotePlayerAction] name. */
object RemoteKeyMapper {
    /** Null when the key is unbound or bound to a name no action has. */
    fun actionFor(keyMap: Map<String, String>, keyCode: Int): RemotePlayerAction? {
        val name = keyMap[keyCode.toString()] ?: return null
        return RemotePlayerAction.entries.firstOrNull { it.name == name }
    }
}
