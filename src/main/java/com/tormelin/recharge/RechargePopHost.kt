package com.tormelin.recharge

/** A recharge popup that can show a limited-time discount pop. */
interface RechargePopHost : DiscountPopCallBack
