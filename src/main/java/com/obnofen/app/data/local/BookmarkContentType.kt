/*
 * Lists the kinds of content a bookmark can point to.
 */
package com.obnofen.app.data.local

enum class BookmarkContentType {
    VOD,
    CATCHUP,
    TIMESHIFT_BUFFER,
}
