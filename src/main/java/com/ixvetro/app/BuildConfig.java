package com.ixvetro.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
