package com.tormelin.commonlib.ndaction.action;

import com.tormelin.commonlib.ndaction.NdAction;

/** Builds and reads action urls ("ndaction:name(params)"). */
public class ActionUrl extends NdAction.Entity {

    /** The action url, or null when url is not one. */
    public static ActionUrl parse(String url) {
        ActionUrl action = new ActionUrl();
        return action.fill(url) ? action : null;
    }

    /** "ndaction:name(param)". */
    public static String build(String name, String param) {
        return NdAction.PREFIX + name + "(" + (param == null ? "" : param) + ")";
    }
}
