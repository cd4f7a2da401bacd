package com.obnofen.app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Drives the app's Compose windows under Robolectric without the Compose test rule: runs the main
 * looper, reads the semantics of every window (activity, dialogs, popups), clicks and types through
 * the semantics actions, and writes what a screen shows to target/screens.
 */
object ScreenDriver {
    fun settle(rounds: Int = 20) = repeat(rounds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /** The root views of every window, oldest first (activity first, the newest dialog last). */
    @Suppress("UNCHECKED_CAST")
    fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val field = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(global) as List<View>).toList()
    }

    private fun composeViews(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun nodes(): List<SemanticsNode> = roots().flatMap(::composeViews)
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    fun SemanticsNode.label(): String = listOfNotNull(
        config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
        config.getOrNull(SemanticsProperties.EditableText)?.text,
        config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
    ).joinToString(" ")

    /** Every text and description on screen, one node a line. */
    fun text(): String = nodes().map { it.label() }.filter { it.isNotBlank() }.joinToString("\n")

    fun find(label: String): SemanticsNode? = nodes().lastOrNull { it.label() == label || it.label().startsWith("$label ") }

    fun click(label: String) {
        val node = find(label) ?: error("no \"$label\" on screen:\n${text()}")
        val target = generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }
        target.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Types [value] into the text field labelled [label]. */
    fun type(label: String, value: String) {
        val node = nodes().last { n -> n.config.getOrNull(SemanticsProperties.EditableText) != null && n.label().contains(label) }
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle()
    }

    /** Writes the screen's text to target/screens/[name].txt and, where the views draw, a PNG of each window. */
    fun capture(name: String) {
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.txt").writeText(text())
        roots().filter { it.width > 0 && it.height > 0 }.forEachIndexed { i, root ->
            runCatching {
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File(dir, if (i == 0) "$name.png" else "$name-$i.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
