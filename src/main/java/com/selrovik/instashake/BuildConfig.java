package com.selrovik.instashake;

public final class BuildConfig {

    public static final boolean DEBUG = false;

}
