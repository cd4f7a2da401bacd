package com.obnofen.shared.design.components

/** Destinations of the shell's navigation bar. */
enum class ShellNavItem { TV, GUIDE, MOVIES, SERIES, BOOKS, LISTS, SEARCH, SETTINGS }
