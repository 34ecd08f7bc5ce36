/*
 * Plain data holder carrying one BuyNowPopVo in its buyNowBackPop field.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.data.BuyNowPopVo;

public class Response_200186 {
    public BuyNowPopVo buyNowBackPop;
}
