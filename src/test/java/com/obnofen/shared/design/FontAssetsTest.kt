package com.obnofen.shared.design

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FontAssetsTest {
    @Test
    fun everyDesignFontIsATrueTypeAssetWhereTheResourceReaderLooks() {
        val assets = RuntimeEnvironment.getApplication().assets
        for (family in listOf("outfit", "source_sans3")) for (weight in listOf("regular", "medium", "semibold", "bold")) {
            val head = assets.open("composeResources/obnofen.shared.generated/font/${family}_$weight.ttf").use { it.readNBytes(4) }
            assertEquals("${family}_$weight", listOf(0, 1, 0, 0), head.map { it.toInt() })
        }
    }
}
