/*
 * Gathers the pay page events into one listener whose methods all default to doing nothing, so a
 * page overrides only the events it handles. The events cover notices, ad closing, dismissal,
 * lists of exposed entries, panel changes, and taps on coin packs or membership offers.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.ThirdPayInfo;

import java.util.ArrayList;

/** Events of the pay page panels; a page implements the ones it handles. */
public interface PayInfoCallback {

    interface Listener {
        default void onNoticeShown() {
        }

        default void onAdClosed() {
        }

        default void onDismiss() {
        }

        default void onMoreClick(View v) {
        }

        default void onExposeItems(ArrayList<String> list) {
        }

        default void onExposePositions(ArrayList<String> list) {
        }

        default void onExposeList(ArrayList<String> list) {
        }

        default void onPanelChanged() {
        }

        /**
         * The chosen pay method and the source string are passed along with the tapped pack.
         */
        default void onChargeItemClick(View v, ChargeItem_3707 item, ThirdPayInfo payWay, String paySource) {
        }

        default void onSvipClick(View v, StoreSvipDto svip, ThirdPayInfo payWay, String paySource) {
        }

        default void onRechargeExposed(View v, String sensorsData, int position, String name) {
        }
    }
}
