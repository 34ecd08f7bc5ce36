package com.tormelin.changdulib;

import com.tormelin.unit.UnitManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.config.AppConfig;

/** Shared background executor and the debug switches of the ad code. */
public class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    /** The executor registered with UnitManager, else a shared background thread. */
    public Executor getExecutor() {
        Executor registered = UnitManager.getInstance().getExecutor();
        return registered != null ? registered : executor;
    }

    public boolean isDebug() {
        return AppConfig.DEBUG;
    }

    public boolean isDebugInfoEnabled() {
        return AppConfig.DEBUG;
    }

    public boolean isDebugToastEnabled() {
        return AppConfig.DEBUG;
    }

    /** Debug switch that turns all ads off; never set in release builds. */
    public boolean isDisabled() {
        return false;
    }
}
