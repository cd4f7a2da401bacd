/*
 * Shows a searchable dialog of app commands. The text field's query is trimmed and lowercased, the
 * command list is filtered against it, and each match is drawn as a clickable list item that
 * closes the dialog and then runs its command.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obnofen.app.commands.AppCommand

@Composable
fun CommandPaletteDialog(commands: List<AppCommand>, onDismiss: () -> Unit) {
    // Kept across recompositions by remember; the text field both reads and overwrites it.
    var query by remember { mutableStateOf("") }
    val normalized = query.trim().lowercase()
    // Match the query against label, category or any keyword; an empty query shows everything.
    val filtered = remember(commands, normalized) {
        if (normalized.isEmpty()) commands else commands.filter {
            it.label.lowercase().contains(normalized) || it.category.lowercase().contains(normalized) || it.keywords.any { keyword -> keyword.lowercase().contains(normalized) }
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { },
        dismissButton = { TextButton(onDismiss) { Text("Fechar") } },
        title = { Text("Ações") },
        text = {
            Column {
                OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), placeholder = { Text("Buscar ação") }, singleLine = true)
                LazyColumn(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                    // Keys come from command ids, so duplicate ids in the list make LazyColumn
                    // throw.
                    items(filtered, key = { it.id }) { command ->
                        ListItem(
                            headlineContent = { Text(command.label) },
                            supportingContent = { Text("${command.category} · ${command.shortcut ?: command.risk.name.lowercase()}") },
                            modifier = Modifier.clickable { onDismiss(); command.run() },
                        )
                    }
                }
            }
        },
    )
}
