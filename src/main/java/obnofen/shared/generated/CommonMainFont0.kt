/*
 * Holds one lazily created FontResource per font, each built by its matching init_ function on
 * first read and reused afterward.
 */
package obnofen.shared.generated

import org.jetbrains.compose.resources.FontResource

internal object CommonMainFont0 {
  /**
   * Lazy's default synchronized mode means init runs at most once, even with concurrent first
   * reads.
   */
  val outfit_bold: FontResource by lazy {
      init_outfit_bold()
  }

  val outfit_medium: FontResource by lazy {
      init_outfit_medium()
  }

  val outfit_regular: FontResource by lazy {
      init_outfit_regular()
  }

  val outfit_semibold: FontResource by lazy {
      init_outfit_semibold()
  }

  val source_sans3_bold: FontResource by lazy {
      init_source_sans3_bold()
  }

  val source_sans3_medium: FontResource by lazy {
      init_source_sans3_medium()
  }

  val source_sans3_regular: FontResource by lazy {
      init_source_sans3_regular()
  }

  val source_sans3_semibold: FontResource by lazy {
      init_source_sans3_semibold()
  }
}
