package com.alrorix.myambrogio;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
