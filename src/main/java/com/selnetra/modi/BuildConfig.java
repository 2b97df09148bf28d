package com.selnetra.modi;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
