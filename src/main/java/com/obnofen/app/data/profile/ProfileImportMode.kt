package com.obnofen.app.data.profile

/** Import mode for profile restore. */
enum class ProfileImportMode {
    /**
     * A "when" expression over this enum must handle both modes.
     */
    MERGE,
    REPLACE
}
