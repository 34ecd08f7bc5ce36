package com.tormelin.commonlib.ndaction;

/**
 * An action that lives on after shouldUrlLoading, until its activity is destroyed; NdActionRunner
 * then calls onDestroy.
 */
public abstract class NdActionWithLife extends NdActionParser {

    public void onDestroy() {
        hideLoading();
    }

    /** The "itemid" parameter of the action; "" when absent. */
    protected String getItemIdFromEntity(NdAction entity) {
        if (entity == null) {
            return "";
        }
        // Parameter names are matched ignoring case.
        String itemId = entity.getParameter("itemid");
        return itemId == null ? "" : itemId;
    }
}
