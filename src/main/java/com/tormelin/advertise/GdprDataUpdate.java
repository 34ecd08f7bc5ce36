package com.tormelin.advertise;

/** Answers whether the user falls under GDPR (and has agreed), for networks that need it at start. */
public interface GdprDataUpdate {
    boolean isSubjectToGdpr();
}
