/*
 * Reports whether GDPR consent applies and what the result is.
 */
package com.tormelin.advertise;

public interface GdprConsentProvider {
    boolean isConsentRequired();
    boolean getGDPRResult();
}
