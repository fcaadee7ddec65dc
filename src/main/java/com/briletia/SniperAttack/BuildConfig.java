package com.briletia.SniperAttack;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
