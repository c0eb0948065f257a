package com.drataza.smslibrary;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
