package com.lanmetra.thechurchapp.connectionchurch;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
