package com.obnofen.shared.design.components

/** Where a programme stands against the clock: over, on air, or still to come. */
enum class EpgProgramPhase { PAST, LIVE, FUTURE }
