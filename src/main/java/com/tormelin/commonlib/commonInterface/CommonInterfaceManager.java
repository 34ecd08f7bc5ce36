package com.tormelin.commonlib.commonInterface;

import android.util.SparseArray;

/**
 * Calls between modules that may not know each other: a module registers one observer under its
 * id, callers invoke an interface id with a parameter object that carries input and output.
 */
public class CommonInterfaceManager {
    public static final CommonInterfaceManager INSTANCE = new CommonInterfaceManager();
    /** Result when no observer takes the call. */
    public static final int NOT_HANDLED = -1;

    /** Handles the interface calls of one module. */
    public interface StateObserver {
        /** 0 on success, NOT_HANDLED for ids it does not serve, another value on failure. */
        int onInterface(int interfaceId, Object param);
    }

    private final SparseArray<StateObserver> observers = new SparseArray<>();

    public synchronized void registStateObserver(int moduleId, StateObserver observer) {
        observers.put(moduleId, observer);
    }

    @SuppressWarnings("MethodName")
    public int CommonInterfaceID(int moduleId, int interfaceId, Object param) {
        StateObserver observer;
        synchronized (this) {
            observer = observers.get(moduleId);
        }
        return observer == null ? NOT_HANDLED : observer.onInterface(interfaceId, param);
    }
}
