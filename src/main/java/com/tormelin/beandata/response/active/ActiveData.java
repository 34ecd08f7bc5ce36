package com.tormelin.beandata.response.active;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A limited-time offer. Its countdown (actLeftTime, in seconds) starts only once the server has
 * been told the offer was shown (needExpose); costKey names it in that report.
 */
public abstract class ActiveData implements IActive, Serializable {
    public int actLeftTime;
    public boolean needExpose;
    public String costKey;
    public int limitTimeType;
    /** Wall-clock time in ms at which the countdown ends; 0 until {@link #updateLocal()} runs. */
    private transient long localEndTime;

    /** Anchors the countdown at the moment the data was received. */
    public void updateLocal() {
        updateLocal(System.currentTimeMillis());
    }

    /** Anchors the countdown at receivedAt, e.g. the time a cached copy was saved. */
    public void updateLocal(long receivedAt) {
        localEndTime = receivedAt + actLeftTime * 1000L;
    }

    /** While exposure is pending the time stands still; after that it runs down to 0. */
    @Override
    public long getActLeftTime() {
        if (needExpose || localEndTime == 0) {
            return actLeftTime;
        }
        return Math.max(0L, (localEndTime - System.currentTimeMillis()) / 1000L);
    }

    public boolean needExpose() {
        return needExpose;
    }

    public String getExposeKey() {
        return costKey;
    }

    /** Called once the exposure was reported: the countdown starts from now. */
    public void reset() {
        needExpose = false;
        updateLocal();
    }

    public int getLimitTimeType() {
        return limitTimeType;
    }

    /** Copies every field of source, which is of this object's class, into this object (shallow). */
    protected final void copyFields(Object source) {
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(this, field.get(source));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
