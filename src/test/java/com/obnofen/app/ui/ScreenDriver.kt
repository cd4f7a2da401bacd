package com.obnofen.app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Picture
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
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Drives the app's Compose windows under Robolectric without the Compose test rule: runs the main
 * looper, reads the semantics of every window (activity, dialogs, popups), clicks and types through
 * the semantics actions, and writes what a screen shows to target/screens.
 */
object ScreenDriver {
    /**
     * Runs the main looper and draws every window once, as a frame would: a Compose view lays itself out
     * when drawn (lazy lists compose their items there).
     */
    fun settle(rounds: Int = 20) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        roots().filter { it.width > 0 && it.height > 0 }.forEach { root ->
            Picture().run { root.draw(beginRecording(root.width, root.height)); endRecording() }
        }
    }

    /**
     * Runs the app until [done] holds: its loads run on background threads (database, network). Gives up after
     * [rounds] of short sleeps and settles, but not before a minute has passed: a slow machine's first test is slow.
     */
    fun runUntil(rounds: Int = 200, done: () -> Boolean): Boolean {
        val deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1)
        var round = 0
        while (!done()) {
            if (++round > rounds && System.nanoTime() > deadline) return false
            Thread.sleep(25)
            settle(2)
        }
        return true
    }

    /**
     * Closes the activities a test launched and runs the looper dry: a test that ends with a frame still due
     * leaves Compose's shared main dispatcher waiting for it, and the next test's screens never recompose.
     */
    fun close(launched: List<ActivityController<*>>) {
        launched.filterNot { it.get().isDestroyed }.forEach { runCatching { it.pause().stop().destroy() } }
        settle()
    }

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

    /** The semantics nodes of every window; unmerged, a clickable's children keep their own actions. */
    fun nodes(merged: Boolean = true): List<SemanticsNode> = roots().flatMap(::composeViews)
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }

    fun SemanticsNode.label(): String = listOfNotNull(
        config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
        config.getOrNull(SemanticsProperties.EditableText)?.text,
        config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
    ).joinToString(" ")

    /** Every text and description on screen, one node a line. */
    fun text(): String = nodes().map { it.label() }.filter { it.isNotBlank() }.joinToString("\n")

    fun find(label: String): SemanticsNode? = nodes().lastOrNull { it.label() == label || it.label().startsWith("$label ") }

    /** Scrolls the scrollable lists down until [label] shows. */
    private fun scrollTo(label: String): SemanticsNode? {
        repeat(30) {
            nodes().filter { SemanticsActions.ScrollBy in it.config && SemanticsProperties.VerticalScrollAxisRange in it.config }
                .forEach { it.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 300f) }
            settle(2)
            find(label)?.let { return it }
        }
        return null
    }

    fun click(label: String) {
        val node = find(label) ?: scrollTo(label) ?: error("no \"$label\" on screen:\n${text()}")
        val target = generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }
        target.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /**
     * Clicks [control] until [shows] is on screen, at most three times, and tells whether it showed: a click that
     * lands while start-up loads still update the state is at times lost.
     */
    fun clickUntilShown(control: String, shows: String): Boolean {
        repeat(3) {
            click(control)
            repeat(40) { if (find(shows) != null) return true; Thread.sleep(25); settle(2) }
        }
        return false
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
