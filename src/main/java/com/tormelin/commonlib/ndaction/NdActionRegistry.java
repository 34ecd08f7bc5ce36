package com.tormelin.commonlib.ndaction;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Which class runs which action name, and how recharge actions are written. The app's actions
 * listed in APP_ACTIONS are found by their class name the first time an action is looked up;
 * others are added with register.
 */
public class NdActionRegistry {

    /** Writes the action url that starts a recharge. */
    public interface RechargeActionCreator {
        String create(int code, int id, int money, String shopItemId, String itemId, String couponId,
                String paySource, String customData);
    }

    private static final String[] APP_ACTIONS = {
            "com.tormelin.reader.ndaction.ReadOnLineNdAction",
            "com.tormelin.reader.ndaction.RechargeCoinNdAction",
            "com.tormelin.reader.ndaction.RequestAdvertiseNdAction",
            "com.tormelin.reader.ndaction.ToInWebNdAction",
            "com.tormelin.reader.ndaction.ToWebNdAction",
            "com.tormelin.reader.ndaction.LastReadNdAction",
            "com.tormelin.reader.ndaction.ToBookStoreNdAction",
            "com.tormelin.reader.ndaction.ToWelfareCenterNdAction",
            "com.tormelin.reader.ndaction.ToSearchNdAction",
            "com.tormelin.reader.ndaction.ReadUserDoNdAction",
            "com.tormelin.reader.ndaction.DoBatchNdAction",
            "com.tormelin.reader.ndaction.ToRewardViewNdAction",
            "com.tormelin.reader.ndaction.ToVoicePlayerNdAction",
            "com.tormelin.reader.ndaction.ToCheckInCardNdAction",
            "com.tormelin.reader.ndaction.SavedPhotosAlbumNdAction",
    };

    private static final Map<String, Class<? extends NdActionParser>> ACTIONS = new HashMap<>();
    private static boolean appActionsLoaded;
    private static RechargeActionCreator rechargeActionCreator;

    public static void setRechargeActionCreator(RechargeActionCreator creator) {
        rechargeActionCreator = creator;
    }

    public static RechargeActionCreator getRechargeActionCreator() {
        return rechargeActionCreator;
    }

    public static synchronized void register(Class<? extends NdActionParser> clazz) {
        NdActionParser parser = newInstance(clazz);
        if (parser != null) {
            ACTIONS.put(parser.getActionType().toLowerCase(Locale.ROOT), clazz);
        }
    }

    /** A new instance of the class that runs the named action, or null. */
    public static synchronized NdActionParser create(String actionName) {
        if (!appActionsLoaded) {
            appActionsLoaded = true;
            for (String name : APP_ACTIONS) {
                try {
                    register(Class.forName(name).asSubclass(NdActionParser.class));
                } catch (ClassNotFoundException e) {
                    // Not part of this build.
                }
            }
        }
        Class<? extends NdActionParser> clazz = actionName == null ? null : ACTIONS.get(actionName.toLowerCase(Locale.ROOT));
        return clazz == null ? null : newInstance(clazz);
    }

    private static NdActionParser newInstance(Class<? extends NdActionParser> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
