package com.elveza.android.finance;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
