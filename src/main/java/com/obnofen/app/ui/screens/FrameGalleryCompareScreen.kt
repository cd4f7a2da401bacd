/*
 * Shows two frame image files side by side on a black full-screen layout, each in its own zoom and
 * pan pane, with an optional third pane that holds a computed difference image. The main
 * composable checks both paths, keeps the diff toggle and the diff bitmap in remembered state, and
 * computes the diff on the IO dispatcher only while the toggle is on. The diff pane draws that
 * state, and a caption row under the panes shows each file's name and modification time. The
 * source bitmaps decoded for the diff are recycled once the diff is made, and the diff bitmap is
 * recycled when it is replaced, hidden or disposed.
 */
package com.obnofen.app.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obnofen.app.R
import com.obnofen.app.ui.components.FrameDiffHelper
import com.obnofen.app.ui.components.PlayerZoomPanOverlay
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun FrameGalleryCompareScreen(
    leftPath: String,
    rightPath: String,
    onDismiss: () -> Unit
) {
    val leftFile = File(leftPath)
    val rightFile = File(rightPath)
    // If either path is not a regular file, the screen dismisses itself. onDismiss runs inside a
    // LaunchedEffect rather than directly during composition, and the early return composes
    // nothing else.
    if (!leftFile.isFile || !rightFile.isFile) {
        LaunchedEffect(Unit) { onDismiss() }
        return
    }

    var showDiff by remember { mutableStateOf(false) }
    // The screen owns this bitmap, and each replacement recycles the previous one first.
    var diffBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var diffLoading by remember { mutableStateOf(false) }
    val showDiffLabel = stringResource(R.string.frame_gallery_compare_show_diff)
    val hideDiffLabel = stringResource(R.string.frame_gallery_compare_hide_diff)
    val diffLabel = stringResource(R.string.frame_gallery_compare_diff)

    // Keyed on the toggle and both paths, so switching the diff on or changing a path restarts the
    // effect and cancels any computation still running.
    LaunchedEffect(showDiff, leftPath, rightPath) {
        // Turning the diff off frees the held bitmap and clears the spinner.
        if (!showDiff) {
            diffBitmap?.recycle()
            diffBitmap = null
            diffLoading = false
            return@LaunchedEffect
        }
        diffLoading = true
        var computed: Bitmap? = null
        // Decoding and diffing run off the main thread. The block yields null when either file
        // fails to decode, after recycling whichever side did decode.
        val result = try { withContext(Dispatchers.IO) {
            val left = BitmapFactory.decodeFile(leftPath)
            val right = BitmapFactory.decodeFile(rightPath)
            if (left == null || right == null) {
                left?.recycle()
                right?.recycle()
                null
            } else {
                // The finally block recycles both sources whether computeDiff returns or throws.
                // The result is also stored in computed so the cancellation handler can still
                // reach it.
                try {
                    FrameDiffHelper.computeDiff(left, right).also { computed = it }
                } finally {
                    left.recycle()
                    right.recycle()
                }
            }
        } } catch (e: CancellationException) {
            computed?.recycle()
            throw e
        }
        // A null result leaves the diff pane empty, because loading is also cleared.
        diffBitmap?.recycle()
        diffBitmap = result
        diffLoading = false
    }

    // Frees whatever diff bitmap is held when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            diffBitmap?.recycle()
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // The top and bottom padding keep the panes clear of the toggle button and the caption
        // bar. Equal weights give two or three equal columns.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 48.dp, bottom = 72.dp)
        ) {
            FrameComparePane(
                file = leftFile,
                modifier = Modifier.weight(1f).fillMaxHeight()
            )
            FrameComparePane(
                file = rightFile,
                modifier = Modifier.weight(1f).fillMaxHeight()
            )
            if (showDiff) {
                FrameCompareDiffPane(
                    bitmap = diffBitmap,
                    loading = diffLoading,
                    label = diffLabel,
                    modifier = Modifier.weight(1f).fillMaxHeight()
                )
            }
        }

        TextButton(
            onClick = { showDiff = !showDiff },
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 4.dp)
        ) {
            Text(
                if (showDiff) hideDiffLabel else showDiffLabel,
                color = Color.White
            )
        }

        // The captions use the same weights as the panes, so each caption sits under its own
        // image.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.6f))
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            FrameCompareLabel(leftFile, Modifier.weight(1f))
            FrameCompareLabel(rightFile, Modifier.weight(1f))
            if (showDiff) {
                Text(
                    text = diffLabel,
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f).padding(horizontal = 4.dp)
                )
            }
        }
    }
}

/**
 * Wraps one image file in a zoomable pane. The file path is the reset key, so a different file
 * starts unzoomed.
 */
@Composable
private fun FrameComparePane(
    file: File,
    modifier: Modifier = Modifier
) {
    PlayerZoomPanOverlay(
        enabled = true,
        resetTrigger = file.absolutePath,
        modifier = modifier
    ) {
        AsyncImage(
            model = file,
            contentDescription = file.name,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Shows a spinner while loading and the image once a bitmap exists, and otherwise stays blank.
 * Zoom is disabled without a bitmap. The reset key changes from the label to the bitmap, which
 * resets zoom when a new diff arrives.
 */
@Composable
private fun FrameCompareDiffPane(
    bitmap: Bitmap?,
    loading: Boolean,
    label: String,
    modifier: Modifier = Modifier
) {
    PlayerZoomPanOverlay(
        enabled = bitmap != null,
        resetTrigger = bitmap ?: label,
        modifier = modifier
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            when {
                loading -> CircularProgressIndicator(color = Color.White)
                bitmap != null -> {
                    // Remembered per bitmap instance, so the wrapper is rebuilt only when a new
                    // diff bitmap arrives.
                    val imageBitmap = remember(bitmap) { bitmap.asImageBitmap() }
                    Image(
                        bitmap = imageBitmap,
                        contentDescription = label,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }
    }
}

@Composable
private fun FrameCompareLabel(file: File, modifier: Modifier = Modifier) {
    Column(modifier = modifier.padding(horizontal = 4.dp)) {
        Text(
            text = file.name,
            color = Color.White,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = formatFrameCompareTimestamp(file),
            color = Color.White.copy(alpha = 0.8f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Formats the file's last-modified time as day.month.year with 24-hour hours, minutes and seconds,
 * using the Polish locale. File.lastModified returns 0 for a missing file, which prints the epoch.
 */
private fun formatFrameCompareTimestamp(file: File): String {
    val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale("pl", "PL"))
    return sdf.format(Date(file.lastModified()))
}
