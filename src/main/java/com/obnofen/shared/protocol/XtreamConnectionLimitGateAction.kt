/*
 * Gate outcomes that decideConnectionLimitGateAction picks from a warning level.
 */
package com.obnofen.shared.protocol

enum class XtreamConnectionLimitGateAction {
    PROCEED,
    TOAST,
    BLOCK_CONFIRM,
}
