package com.tormelin.commonlib.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's services: the binder comes from createBinder; isDestroyed after onDestroy. */
public abstract class BaseService<B extends IBinder> extends Service {
    private volatile boolean destroyed;

    protected abstract B createBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return createBinder();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
