package com.norbeto.novel.utils;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
