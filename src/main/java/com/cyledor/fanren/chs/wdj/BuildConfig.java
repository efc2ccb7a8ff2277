package com.cyledor.fanren.chs.wdj;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
