/*
 * VOD categories, collections and items held together. Collections reuse the VodCategory type.
 */
package com.obnofen.shared.playlist

import com.obnofen.shared.model.VodCategory
import com.obnofen.shared.model.VodItem

data class VodCatalog(
    val categories: List<VodCategory>,
    val collections: List<VodCategory>,
    val items: List<VodItem>,
)
