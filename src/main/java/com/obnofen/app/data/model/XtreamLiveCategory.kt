package com.obnofen.app.data.model

/** A live TV category of an Xtream Codes provider, id as the server sends it. */
data class XtreamLiveCategory(
    val id: String,
    val name: String,
)
