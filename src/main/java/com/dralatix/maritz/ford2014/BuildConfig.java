package com.dralatix.maritz.ford2014;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
