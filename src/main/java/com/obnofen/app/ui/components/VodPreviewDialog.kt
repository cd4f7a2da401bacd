/*
 * Shows a preview of one VOD item with its poster or an inline trailer, rating, synopsis, TMDB
 * details and action buttons. On TV it is drawn as a full-screen overlay, and on other devices as
 * an AlertDialog. VodPreviewDialog builds one content lambda and places it in whichever container
 * applies. A trailer click goes through playTrailer: YouTube links start an external ACTION_VIEW
 * activity, and any other link sets the remembered playingTrailer flag, so the content swaps the
 * poster for TrailerMiniPlayer. That player is built per URL and released when the URL changes or
 * it leaves composition, while the two rating helpers decide which ratings get a star.
 */
package com.obnofen.app.ui.components

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import coil.compose.AsyncImage
import com.obnofen.app.R
import com.obnofen.app.data.model.VodItem
import com.obnofen.shared.tmdb.TmdbEnrichment

/**
 * Blank or whitespace-only input returns null so callers can skip drawing. A trimmed value that
 * parses as a number gets a star, so " 7.4 " becomes "★ 7.4", and any other text such as "N/A"
 * comes back trimmed but otherwise unchanged.
 */
fun formatImdbRatingLabel(rating: String): String? {
    val trimmed = rating.trim()
    if (trimmed.isBlank()) return null
    return if (trimmed.toDoubleOrNull() != null) "★ $trimmed" else trimmed
}

/**
 * This uses the same trim-and-parse test as formatImdbRatingLabel, so the overlay and the dialog
 * agree on which ratings count as numeric.
 */
fun isNumericImdbRating(rating: String): Boolean =
    rating.trim().toDoubleOrNull() != null

@Composable
fun ImdbRatingOverlay(rating: String, modifier: Modifier = Modifier) {
    // The elvis return means a blank rating composes nothing at all, so the passed modifier is
    // never applied either.
    val label = formatImdbRatingLabel(rating) ?: return
    // The background is applied before the padding, so the 4dp by 2dp padding sits inside the dark
    // rounded pill rather than outside it.
    Text(
        text = label,
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.72f), RoundedCornerShape(4.dp))
            .padding(horizontal = 4.dp, vertical = 2.dp),
        color = Color.White,
        style = MaterialTheme.typography.labelSmall,
    )
}

@Composable
fun VodPreviewDialog(
    item: VodItem,
    tmdb: TmdbEnrichment? = null,
    isLoadingTmdb: Boolean = false,
    tmdbMessage: String? = null,
    onEnrichTmdb: (() -> Unit)? = null,
    onPlay: () -> Unit,
    onDismiss: () -> Unit,
    onDownload: (() -> Unit)? = null,
) {
    val configuration = LocalConfiguration.current
    // Kotlin gives the infix `and` higher precedence than `==`, so the device-type bits are masked
    // out first. This keeps night-mode and other uiMode bits from affecting the TV check.
    val isTv = configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
    val context = LocalContext.current
    // The flag is keyed on item.id, so opening a different item resets it to false and the poster
    // shows again instead of the previous trailer.
    var playingTrailer by remember(item.id) { mutableStateOf(false) }
    // These labels are resolved once at the top level and captured by both the TV and phone button
    // rows and by the AlertDialog's dismiss button.
    val playLabel = stringResource(R.string.vod_preview_play)
    val trailerLabel = stringResource(R.string.vod_preview_trailer)
    val cancelLabel = stringResource(R.string.cancel)

    // playTrailer gets a setter lambda rather than the state itself, and only ever passes true to
    // it.
    val onTrailerClick: () -> Unit = {
        playTrailer(item, context) { playingTrailer = it }
    }

    // trailerUrl is copied into a local so the null checks below can smart-cast it to String.
    val content: @Composable () -> Unit = {
        val trailerUrl = item.trailerUrl
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The YouTube test repeats playTrailer's rule, so a YouTube URL keeps showing the
            // poster even while its activity is launched externally.
            if (playingTrailer && trailerUrl != null && !isYoutubeTrailer(trailerUrl)) {
                TrailerMiniPlayer(
                    url = trailerUrl,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .clip(RoundedCornerShape(8.dp)),
                )
            } else {
                // At 140dp wide, the 2:3 ratio makes the poster 210dp tall. The IMDb rating sits on its
                // top corner.
                Box {
                    VodPreviewPoster(
                        url = item.posterUrl,
                        contentDescription = item.name,
                        modifier = Modifier
                            .width(140.dp)
                            .aspectRatio(2f / 3f),
                    )
                    ImdbRatingOverlay(item.rating, Modifier.align(Alignment.TopEnd).padding(4.dp))
                }
            }
            // A blank rating shows nothing. A numeric rating gets a primary-tinted star and
            // semi-bold text, and other text is shown muted with no icon.
            if (item.rating.isNotBlank()) {
                val ratingDisplay = item.rating.trim()
                if (isNumericImdbRating(ratingDisplay)) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Default.Star,
                            contentDescription = stringResource(R.string.imdb_rating),
                            modifier = Modifier.padding(end = 2.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                        Text(
                            text = ratingDisplay,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                } else {
                    Text(
                        text = ratingDisplay,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            // The TMDB overview wins only when it is non-blank; a null or blank overview falls
            // back to item.plot, and if that is also blank no synopsis is shown.
            val synopsis = tmdb?.overview?.takeIf { it.isNotBlank() } ?: item.plot
            if (synopsis.isNotBlank()) {
                // The text is capped at 8 lines on TV or 6 elsewhere and at 160dp in height, with
                // vertical scrolling inside that height.
                Text(
                    text = synopsis,
                    maxLines = if (isTv) 8 else 6,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                        .heightIn(max = 160.dp)
                        .verticalScroll(rememberScrollState()),
                )
            }
            if (tmdb != null) {
                if (tmdb.genres.isNotEmpty()) {
                    Text(
                        text = tmdb.genres.joinToString(" · "),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // A voteAverage of zero or below hides the label, so an unrated title shows no
                // TMDB score; the value is passed as a format argument to the string resource.
                if (tmdb.voteAverage > 0) {
                    Text(
                        text = stringResource(R.string.tmdb_rating_label, tmdb.voteAverage),
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            // Any message from the caller is shown in the error color, whether or not tmdb is
            // null.
            if (tmdbMessage != null) {
                Text(
                    text = tmdbMessage,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The button exists only when a callback is supplied. It stays disabled while
            // isLoadingTmdb is true, so it cannot be pressed again until the caller clears that
            // flag.
            if (onEnrichTmdb != null) {
                OutlinedButton(
                    onClick = onEnrichTmdb,
                    enabled = !isLoadingTmdb,
                ) {
                    // The spinner and spacer are placed before the label, so the button text stays
                    // the same while loading.
                    if (isLoadingTmdb) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                    }
                    Text(stringResource(R.string.vod_preview_enrich_tmdb))
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // On TV, clickable tv-material Surfaces are used and an explicit Cancel is added,
                // because the overlay has no dialog buttons. The phone row leaves out Cancel since
                // the AlertDialog's dismissButton supplies it.
                if (isTv) {
                    Surface(
                        onClick = onPlay,
                        shape = ClickableSurfaceDefaults.shape(),
                    ) {
                        Text(playLabel)
                    }
                    // Without a trailer URL, no trailer button is offered on either branch.
                    if (trailerUrl != null) {
                        Surface(
                            onClick = onTrailerClick,
                            shape = ClickableSurfaceDefaults.shape(),
                        ) {
                            Text(trailerLabel)
                        }
                    }
                    if (onDownload != null) {
                        Surface(onClick = onDownload, shape = ClickableSurfaceDefaults.shape()) { Text(stringResource(R.string.vod_download)) }
                    }
                    Surface(
                        onClick = onDismiss,
                        shape = ClickableSurfaceDefaults.shape(),
                    ) {
                        Text(cancelLabel)
                    }
                } else {
                    Button(onClick = onPlay) {
                        Text(playLabel)
                    }
                    if (trailerUrl != null) {
                        OutlinedButton(onClick = onTrailerClick) {
                            Text(trailerLabel)
                        }
                    }
                    if (onDownload != null) {
                        OutlinedButton(onClick = onDownload) { Text(stringResource(R.string.vod_download)) }
                    }
                }
            }
        }
    }

    // Returning early means the AlertDialog is never composed on TV. Within this composable, the
    // overlay can only be closed through the Cancel surface, since it has no onDismissRequest.
    if (isTv) {
        // On TV the preview is drawn as a full-screen overlay instead of an AlertDialog.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.75f)),
            contentAlignment = Alignment.Center,
        ) {
            // The card's onClick does nothing, so selecting the card itself has no effect. Its
            // width is 55% of the overlay, minus 32dp of padding on each side.
            Surface(
                onClick = {},
                modifier = Modifier
                    .fillMaxWidth(0.55f)
                    .padding(32.dp),
                shape = ClickableSurfaceDefaults.shape(),
            ) {
                Column(
                    modifier = Modifier.padding(28.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The overlay has no dialog title slot, so the item name is drawn here in bold
                    // above the shared content.
                    Text(item.name, fontWeight = FontWeight.Bold)
                    content()
                }
            }
        }
        return
    }

    // confirmButton is left empty because Play is rendered inside content. Tapping outside or
    // pressing back triggers onDismiss through onDismissRequest.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(cancelLabel) }
        },
        title = {
            Text(item.name, maxLines = 2, overflow = TextOverflow.Ellipsis)
        },
        text = {
            content()
        },
    )
}

// YouTube links open in an external app; other trailers play inline.
private fun playTrailer(item: VodItem, context: Context, onPlaying: (Boolean) -> Unit) {
    // An item with no trailer URL makes the click do nothing.
    val url = item.trailerUrl ?: return
    when {
        isYoutubeTrailer(url) -> context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)),
        )
        else -> onPlaying(true)
    }
}

@Composable
private fun VodPreviewPoster(
    url: String?,
    contentDescription: String,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(8.dp)
    val fallbackBackground = MaterialTheme.colorScheme.surfaceVariant
    // A null or blank URL skips image loading and shows a TV icon on the surfaceVariant color,
    // with the same clip and size as a real poster.
    if (url.isNullOrBlank()) {
        Box(
            modifier = modifier
                .clip(shape)
                .background(fallbackBackground),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.Tv,
                contentDescription = contentDescription,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    } else {
        // The placeholder and error painters use the fallback color, so a loading or failed poster
        // looks like an empty tile. ContentScale.Crop fills the 2:3 box without letterboxing.
        AsyncImage(
            model = url,
            contentDescription = contentDescription,
            contentScale = ContentScale.Crop,
            placeholder = ColorPainter(fallbackBackground),
            error = ColorPainter(fallbackBackground),
            modifier = modifier
                .clip(shape)
                .background(fallbackBackground),
        )
    }
}

@Composable
private fun TrailerMiniPlayer(url: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Each distinct URL builds a new ExoPlayer. Calling prepare and setting playWhenReady starts
    // playback as soon as the media is ready.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            playWhenReady = true
        }
    }
    // The effect shares the remember key, so when the URL changes or the composable leaves
    // composition, the player built for the old key is the one released.
    DisposableEffect(url) {
        onDispose { player.release() }
    }
    // The factory runs once per view. The update block reassigns the player so that after a URL
    // change the PlayerView holds the new instance, not the released one.
    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            PlayerView(ctx).apply {
                layoutParams = FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                )
                this.player = player
                useController = true
            }
        },
        update = { view -> view.player = player },
    )
}

/**
 * This is a case-insensitive substring test anywhere in the URL, so a matching host name in a path
 * or query string also counts.
 */
private fun isYoutubeTrailer(url: String): Boolean =
    url.contains("youtube.com", ignoreCase = true) || url.contains("youtu.be", ignoreCase = true)
