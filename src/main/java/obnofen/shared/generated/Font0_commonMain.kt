/*
 * Registers eight fonts. Each has an init_ function that builds a FontResource from an id and one
 * file path, and a Res.font extension property that returns the cached instance from
 * CommonMainFont0. Each also has an entry in the collector that fills the map behind
 * Res.allFontResources. Adding a font means touching all three places plus CommonMainFont0, and
 * keeping the map key, the id suffix after "font:" and the file name the same.
 */
package obnofen.shared.generated

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  // Keys are the bare names without the "font:" prefix used in resource ids. put overwrites on a
  // duplicate key, so each name must stay unique.
  map.put("outfit_bold", CommonMainFont0.outfit_bold)
  map.put("outfit_medium", CommonMainFont0.outfit_medium)
  map.put("outfit_regular", CommonMainFont0.outfit_regular)
  map.put("outfit_semibold", CommonMainFont0.outfit_semibold)
  map.put("source_sans3_bold", CommonMainFont0.source_sans3_bold)
  map.put("source_sans3_medium", CommonMainFont0.source_sans3_medium)
  map.put("source_sans3_regular", CommonMainFont0.source_sans3_regular)
  map.put("source_sans3_semibold", CommonMainFont0.source_sans3_semibold)
}

/**
 * The getter returns the shared lazy instance rather than calling init_outfit_bold, so every read
 * yields the same object.
 */
internal val Res.font.outfit_bold: FontResource
  get() = CommonMainFont0.outfit_bold

internal fun init_outfit_bold(): FontResource {
  // The path includes the same package-named folder that Res.readBytes prefixes. The empty set
  // means the item has no qualifiers, so it serves as the default in every configuration.
  return FontResource("font:outfit_bold", setOf(
    ResourceItem(setOf(),
    "composeResources/obnofen.shared.generated/font/outfit_bold.ttf", -1, -1),
  ))
}

internal val Res.font.outfit_medium: FontResource
  get() = CommonMainFont0.outfit_medium

internal fun init_outfit_medium(): FontResource {
  return FontResource("font:outfit_medium", setOf(
    ResourceItem(setOf(),
    "composeResources/obnofen.shared.generated/font/outfit_medium.ttf", -1, -1),
  ))
}

internal val Res.font.outfit_regular: FontResource
  get() = CommonMainFont0.outfit_regular

internal fun init_outfit_regular(): FontResource {
  return FontResource("font:outfit_regular", setOf(
    ResourceItem(setOf(),
    "composeResources/obnofen.shared.generated/font/outfit_regular.ttf", -1, -1),
  ))
}

internal val Res.font.outfit_semibold: FontResource
  get() = CommonMainFont0.outfit_semibold

internal fun init_outfit_semibold(): FontResource {
  return FontResource("font:outfit_semibold", setOf(
    ResourceItem(setOf(),
    "composeResources/obnofen.shared.generated/font/outfit_semibold.ttf", -1, -1),
  ))
}

internal val Res.font.source_sans3_bold: FontResource
  get() = CommonMainFont0.source_sans3_bold

internal fun init_source_sans3_bold(): FontResource {
  return FontResource("font:source_sans3_bold", setOf(
    ResourceItem(setOf(),
    "composeResources/obnofen.shared.generated/font/source_sans3_bold.ttf", -1, -1),
  ))
}

internal val Res.font.source_sans3_medium: FontResource
  get() = CommonMainFont0.source_sans3_medium

internal fun init_source_sans3_medium(): FontResource {
  return FontResource("font:source_sans3_medium", setOf(
    ResourceItem(setOf(),
    "composeResources/obnofen.shared.generated/font/source_sans3_medium.ttf", -1, -1),
  ))
}

internal val Res.font.source_sans3_regular: FontResource
  get() = CommonMainFont0.source_sans3_regular

internal fun init_source_sans3_regular(): FontResource {
  return FontResource("font:source_sans3_regular", setOf(
    ResourceItem(setOf(),
    "composeResources/obnofen.shared.generated/font/source_sans3_regular.ttf", -1, -1),
  ))
}

internal val Res.font.source_sans3_semibold: FontResource
  get() = CommonMainFont0.source_sans3_semibold

/**
 * Same pattern as above: a new weight needs its own init_ function, extension property and
 * collector entry.
 */
internal fun init_source_sans3_semibold(): FontResource {
  return FontResource("font:source_sans3_semibold", setOf(
    ResourceItem(setOf(),
    "composeResources/obnofen.shared.generated/font/source_sans3_semibold.ttf", -1, -1),
  ))
}
