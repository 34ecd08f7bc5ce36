package payment;

/** Codes of the payment screens. */
public final class PayConstants2 {
    private PayConstants2() {
    }

    /**
     * Request code a payment is started with; the screen that started it gets the result under
     * the same code.
     */
    public static final int REQUEST_CODE = 0x2711;
    public static final int REQUEST_CODE_PAY = REQUEST_CODE;
    public static final int RECHARGE_REQUEST_CODE = REQUEST_CODE;

    /** Error code of a payment the store rejected as wrongly set up (billing response 5). */
    public static final int RESULT_ERROR_CODE = -2;
}
