package com.tormelin.unit;

import android.app.Application;

import java.util.concurrent.Executor;

/** Gives the async view code its background executor, supplied by the application. */
public class UnitManager {

    public interface ExecutorProvider {
        Executor getExecutor();
    }

    private static final UnitManager INSTANCE = new UnitManager();
    private ExecutorProvider provider;

    public static UnitManager getInstance() {
        return INSTANCE;
    }

    public void register(Application application, ExecutorProvider provider) {
        this.provider = provider;
    }

    /** The registered executor, or null before register. */
    public Executor getExecutor() {
        return provider == null ? null : provider.getExecutor();
    }
}
