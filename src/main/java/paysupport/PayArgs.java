package paysupport;

import payment.PayConstants2;

/** Arguments a payment is started with. */
public final class PayArgs {
    private PayArgs() {
    }

    /** Request code of the payment screen. */
    public static final int startExtra = PayConstants2.REQUEST_CODE;
}
