/*
 * Decides whether content is hidden or locked. Kids mode hides adult items and any group outside
 * an allow list. The parental block locks adult, locked-group or locked-channel items only when it
 * is enabled, a PIN exists and the session is still locked.
 */
package com.obnofen.shared.ui

object ParentalContentLock {
    fun isKidsGroupAllowed(
        groupName: String?,
        kidsModeEnabled: Boolean,
        allowedGroupNames: Set<String>,
    ): Boolean {
        if (!kidsModeEnabled) return true
        // With kids mode on, a null or blank group name is never allowed.
        return !groupName.isNullOrBlank() && groupName in allowedGroupNames
    }

    fun shouldHideForKidsMode(
        isAdult: Boolean,
        groupName: String?,
        kidsModeEnabled: Boolean,
        allowedGroupNames: Set<String>,
    ): Boolean {
        // Adult items are hidden even when kids mode is off.
        if (isAdult) return true
        if (!kidsModeEnabled) return false
        return !isKidsGroupAllowed(groupName, kidsModeEnabled, allowedGroupNames)
    }

    /**
     * Gives the same result as shouldHideForKidsMode for every input.
     */
    fun isKidsContentBlocked(
        isAdult: Boolean,
        groupName: String?,
        kidsModeEnabled: Boolean,
        allowedGroupNames: Set<String>,
    ): Boolean = shouldHideForKidsMode(isAdult, groupName, kidsModeEnabled, allowedGroupNames)

    fun shouldBlockAdultContent(
        parentalBlockEnabled: Boolean,
        hasParentalPin: Boolean,
        sessionUnlocked: Boolean,
    ): Boolean = parentalBlockEnabled && hasParentalPin && !sessionUnlocked

    fun isGroupLocked(
        groupName: String?,
        lockedGroupNames: Set<String>,
    ): Boolean = !groupName.isNullOrBlank() && groupName in lockedGroupNames

    fun isChannelLocked(
        channelId: String?,
        lockedChannelIds: Set<String>,
    ): Boolean = !channelId.isNullOrBlank() && channelId in lockedChannelIds

    fun isContentLocked(
        isAdult: Boolean,
        groupName: String?,
        lockedGroupNames: Set<String>,
        parentalBlockEnabled: Boolean,
        hasParentalPin: Boolean,
        sessionUnlocked: Boolean,
        channelId: String? = null,
        lockedChannelIds: Set<String> = emptySet(),
    ): Boolean {
        // If the block is inactive, nothing is locked, not even adult items; for example, with no
        // PIN set this returns false.
        if (!shouldBlockAdultContent(parentalBlockEnabled, hasParentalPin, sessionUnlocked)) return false
        return isAdult || isGroupLocked(groupName, lockedGroupNames) || isChannelLocked(channelId, lockedChannelIds)
    }
}
