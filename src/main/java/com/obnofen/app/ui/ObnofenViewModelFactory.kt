/*
 * Builds an ObnofenViewModel from the Application it was given; a request for any other class
 * throws IllegalStateException.
 */
package com.obnofen.app.ui

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ObnofenViewModelFactory(private val app: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Matches ObnofenViewModel or its supertypes, so the cast holds.
        if (modelClass.isAssignableFrom(ObnofenViewModel::class.java)) {
            return ObnofenViewModel(app) as T
        }
        // Unrelated classes end here rather than getting an object of the wrong type.
        error("Unknown ViewModel: ${modelClass.name}")
    }
}
