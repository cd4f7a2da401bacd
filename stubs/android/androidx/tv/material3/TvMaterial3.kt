// Stand-in for androidx.tv:tv-material (not served by the registry here): the Surface, ClickableSurfaceDefaults
// and Text that the app calls, handing on to Compose material3.
package androidx.tv.material3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object ClickableSurfaceDefaults {
    /**
     * The real tv-material call returns a ClickableSurfaceShape with separate per-state shapes;
     * this stub uses one Shape in every state.
     */
    fun shape(shape: Shape = RoundedCornerShape(8.dp)): Shape = shape
}

@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ClickableSurfaceDefaults.shape(),
    content: @Composable BoxScope.() -> Unit,
) {
    androidx.compose.material3.Surface(onClick = onClick, modifier = modifier, enabled = enabled, shape = shape) {
        Box(content = content)
    }
}

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
) {
    androidx.compose.material3.Text(text = text, modifier = modifier, color = color, fontWeight = fontWeight)
}
