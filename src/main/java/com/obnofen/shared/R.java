package com.obnofen.shared;

public final class R {
    private R() { /* no instances */ }
}
