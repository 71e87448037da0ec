package com.velveria.tdlink.audiolibrary;

public final class R {
    private R() {
        // Empty private constructor
    }
}
