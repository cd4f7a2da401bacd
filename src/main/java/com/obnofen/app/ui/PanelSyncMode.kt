/*
 * Three sync directions: download only, upload only, or both.
 */
package com.obnofen.app.ui

enum class PanelSyncMode { DOWNLOAD, UPLOAD, BOTH }
