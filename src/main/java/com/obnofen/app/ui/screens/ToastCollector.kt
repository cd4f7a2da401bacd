/*
 * Shows every string emitted to it as a long Android toast, one per value, with no merging of
 * repeats.
 */
package com.obnofen.app.ui.screens

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

private class ToastCollector(
    private val context: Context,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_LONG).show()
    }
}
