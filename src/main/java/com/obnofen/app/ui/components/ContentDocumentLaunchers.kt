/*
 * Wraps Compose activity-result launchers for the system create-document and open-document pickers
 * and moves plain text through ContentDocumentIo. Each function returns a callback the caller
 * invokes to open the picker. When the user picks a document, the text is written or read.
 * Failures are shown as a short toast built by viewModel.userFacingErrorMessage with the given
 * fallback resource. A cancelled picker (null uri) does nothing.
 */
package com.obnofen.app.ui.components

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.obnofen.app.ui.ObnofenViewModel

@Composable
fun rememberTextDocumentExportLauncher(
    viewModel: ObnofenViewModel,
    mimeType: String,
    successMessage: String,
    failureFallbackRes: Int,
    canLaunch: Boolean = true,
    produceText: () -> String
): (String) -> Unit {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument(mimeType),
        onResult = { uri: Uri? ->
            if (uri != null) {
                // produceText runs only after a destination is chosen and inside runCatching, so
                // an exception it throws is reported through the failure toast just like a write
                // error.
                runCatching { ContentDocumentIo.writeText(context, uri, produceText()) }
                    .onSuccess {
                        // A blank successMessage writes silently, with no toast.
                        if (successMessage.isNotBlank()) {
                            Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                    .onFailure { error ->
                        Toast.makeText(
                            context,
                            viewModel.userFacingErrorMessage(error, failureFallbackRes),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
            }
        }
    )
    // The returned function uses canLaunch as passed on this composition; when it is false, calls
    // are ignored and no picker opens.
    return { suggestedName ->
        if (canLaunch) {
            launcher.launch(suggestedName)
        }
    }
}

@Composable
fun rememberTextDocumentImportLauncher(
    viewModel: ObnofenViewModel,
    failureFallbackRes: Int,
    mimeTypes: Array<String> = arrayOf("*/*"),
    onTextImported: (String) -> Unit
): () -> Unit {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = { uri: Uri? ->
            if (uri != null) {
                // onTextImported is called outside runCatching's protected block, so exceptions it
                // throws are not turned into a toast.
                runCatching { ContentDocumentIo.readText(context, uri) }
                    .onSuccess { onTextImported(it) }
                    .onFailure { error ->
                        Toast.makeText(
                            context,
                            viewModel.userFacingErrorMessage(error, failureFallbackRes),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
            }
        }
    )
    return { launcher.launch(mimeTypes) }
}
