/*
 * Provides nested namespace objects that resource extension properties attach to. It also resolves
 * raw paths under this module's composeResources folder for byte reads and URIs.
 */
@file:OptIn(InternalResourceApi::class)

package obnofen.shared.generated

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

object Res {
  object array

  object drawable

  object font

  object plurals

  object string

  /**
   * The path must be relative, e.g. "font/outfit_bold.ttf", because it is appended after the
   * module folder.
   */
  @ExperimentalResourceApi
  suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/obnofen.shared.generated/$path")

  @ExperimentalResourceApi
  fun getUri(path: String): String = getResourceUri("composeResources/obnofen.shared.generated/$path")
}
