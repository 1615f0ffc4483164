package com.evrovex.thumbtack;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
