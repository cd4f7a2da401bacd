/*
 * Book formats, with parsing from API strings.
 */
package com.obnofen.shared.model

enum class BookType {
    AUDIOBOOK,
    EBOOK
    ;

    companion object {
        /**
         * Ignores case and outer spaces, so " EBook " gives EBOOK; anything else gives null.
         */
        fun fromApiValue(raw: String): BookType? = when (raw.trim().lowercase()) {
            "audiobook" -> AUDIOBOOK
            "ebook" -> EBOOK
            else -> null
        }
    }
}
