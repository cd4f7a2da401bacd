package com.obnofen.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppResourcesTest {
    @Test
    fun everyStringAndPluralTheSourcesNameResolvesUnderItsOwnNameAtTheIdOfRJava() {
        val res = RuntimeEnvironment.getApplication().resources
        val used = File("../src/main/java").walk().filter { it.extension == "kt" }
            .flatMap { Regex("""(?<!android\.)R\.(string|plurals)\.(\w+)""").findAll(it.readText()) }
            .map { it.groupValues[1] to it.groupValues[2] }.toSet()
        val wrong = used.filter { (type, name) ->
            val id = Class.forName("com.obnofen.app.R\$$type").getField(name).getInt(null)
            runCatching { res.getResourceEntryName(id) to res.getResourceTypeName(id) }.getOrNull() != name to type
        }
        assertEquals(emptyList<Pair<String, String>>(), wrong)
        assertTrue(used.size > 200)
    }
}
