/*
 * Enumerates the two player gesture targets, volume and brightness, with no values.
 */
package com.obnofen.app.ui.screens

private enum class PlayerGestureSide { Volume, Brightness }
