package com.tormelin.commonlib.ndaction;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App actions are written as "ndaction:name(params)". params is either "key=value&..." with
 * URL-encoded values, or a plain value such as a url.
 */
public class NdAction {
    public static final String PREFIX = "ndaction:";

    /** One parsed action. Parameter names are matched ignoring case. */
    public static class Entity {
        private String actionName = "";
        private String content = "";
        private String source = "";
        private final Map<String, String> params = new LinkedHashMap<>();

        protected Entity() {
        }

        /** Fills this entity from text; false when text is not an action. */
        protected boolean fill(String text) {
            if (TextUtils.isEmpty(text) || !text.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
                return false;
            }
            source = text;
            String body = text.substring(PREFIX.length());
            int open = body.indexOf('(');
            int close = body.lastIndexOf(')');
            if (open < 0) {
                actionName = body.trim();
                return true;
            }
            actionName = body.substring(0, open).trim();
            content = close > open ? body.substring(open + 1, close) : body.substring(open + 1);
            if (content.contains("=")) {
                for (String pair : content.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq).trim().toLowerCase(Locale.ROOT), Uri.decode(pair.substring(eq + 1)));
                    }
                }
            }
            return true;
        }

        public String getActionName() {
            return actionName;
        }

        /** The value of the parameter, or null. */
        public String getParameter(String key) {
            return key == null ? null : params.get(key.toLowerCase(Locale.ROOT));
        }

        public String getParam(String key) {
            return getParameter(key);
        }

        public Map<String, String> getParamMap() {
            return new LinkedHashMap<>(params);
        }

        /** The "url" parameter, or the whole parameter text when the action takes a plain value. */
        public String getUrl() {
            String url = getParameter("url");
            return url != null ? url : content;
        }

        public String getContent() {
            return content;
        }

        /** Sets (or, with a null value, removes) a parameter; see toActionString. */
        public void putParameter(String key, String value) {
            if (key == null) {
                return;
            }
            String name = key.toLowerCase(Locale.ROOT);
            if (value == null) {
                params.remove(name);
            } else {
                params.put(name, value);
            }
        }

        /**
         * The action written out again, "ndaction:name(key=value&...)" with URL-encoded values,
         * including parameters set with putParameter; an action with a plain value keeps it, as
         * its "url" parameter once it has parameters (getUrl gives the same value).
         */
        public String toActionString() {
            StringBuilder sb = new StringBuilder(PREFIX).append(actionName).append('(');
            if (params.isEmpty()) {
                sb.append(content);
            } else {
                boolean first = true;
                if (!content.isEmpty() && !content.contains("=")) {
                    sb.append("url=").append(Uri.encode(content));
                    first = false;
                }
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (!first) {
                        sb.append('&');
                    }
                    first = false;
                    sb.append(e.getKey()).append('=').append(Uri.encode(e.getValue()));
                }
            }
            return sb.append(')').toString();
        }

        @Override
        public String toString() {
            return source;
        }
    }
}
