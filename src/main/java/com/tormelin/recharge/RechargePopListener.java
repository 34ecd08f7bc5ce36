/*
 * Callbacks for the confirm and close actions of a recharge pop-up.
 */
package com.tormelin.recharge;

public interface RechargePopListener {
    void onConfirm();

    void onClose();
}
