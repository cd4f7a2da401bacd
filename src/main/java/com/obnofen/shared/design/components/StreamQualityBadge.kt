/*
 * Renders one Text whose modifier chain builds the pill: the caller's modifier first, then the 4
 * dp rounded clip, the near-opaque white fill and the inner padding, with bold black 10 sp text.
 */
package com.obnofen.shared.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Small pill with a stream's quality label (for example "FHD" or "4K"), drawn like [HdBadge]. */
@Composable
fun StreamQualityBadge(label: String, modifier: Modifier = Modifier) {
    // The clip comes before the background so the fill gets rounded corners, and the padding after
    // it sits inside the fill; maxLines 1 keeps the pill one line tall.
    Text(
        text = label,
        color = Color.Black,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color.White.copy(alpha = 0.92f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
    )
}
