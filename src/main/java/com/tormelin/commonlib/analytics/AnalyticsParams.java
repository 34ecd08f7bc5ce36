/*
 * Collects report parameters in a map. Every setter on the builder stores the request code under
 * KEY_REQUEST_CODE, so calling several of them keeps only the last value.
 */
package com.tormelin.commonlib.analytics;

import java.util.HashMap;

/** Builds the extra parameters of a timing or event report: the protocol (request code) measured. */
public class AnalyticsParams {
    public static final String KEY_REQUEST_CODE = "requestCode";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final HashMap<String, Object> params = new HashMap<>();

        public Builder setCode(int requestCode) {
            params.put(KEY_REQUEST_CODE, requestCode);
            return this;
        }

        public Builder withCode(int requestCode) {
            return setCode(requestCode);
        }

        public Builder setProtocol(int requestCode) {
            return setCode(requestCode);
        }

        public Builder setProtocolId(int requestCode) {
            return setCode(requestCode);
        }

        public Builder requestCode(int requestCode) {
            return setCode(requestCode);
        }

        /**
         * Returns the builder's own map, so later setter calls on the same builder change a map
         * already handed out.
         */
        public HashMap<String, Object> build() {
            return params;
        }
    }
}
