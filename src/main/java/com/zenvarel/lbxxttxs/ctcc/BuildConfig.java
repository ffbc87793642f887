package com.zenvarel.lbxxttxs.ctcc;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
