package com.tormelin.advertise;

import com.tormelin.commonlib.ndaction.ActionHandler;

/** An action handler that also receives the callbacks of the rewarded ad the action shows. */
public class AdvertiseActionHandler extends ActionHandler implements RewardVediolAdvertiseListener {
}
