package com.pelvibex.like;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
