/*
 * Draws a back-arrow icon button that asks the view model to navigate back when clicked.
 */
package com.obnofen.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obnofen.app.ui.ObnofenViewModel

internal class PlaylistDiffScreenLambda2(private val model: ObnofenViewModel) {
    @Composable
    operator fun invoke() {
        // Remembered per model, so recompositions pass IconButton the same onClick instance until
        // the model itself changes.
        val action = remember(model) { model::navigateBack }
        IconButton(onClick = action) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
        }
    }
}
