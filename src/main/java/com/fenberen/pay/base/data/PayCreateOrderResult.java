package com.fenberen.pay.base.data;

/**
 * A created order: the server fields (ExecType, JumpUrl, Parameter = order id) as the server
 * names them, plus what the client knows about the request.
 */
public class PayCreateOrderResult {
    public int ExecType;
    public String JumpUrl;
    public String Parameter;
    public String NormalUrl;

    /** hashCode of the screen that asked for the order. */
    public int callerHashCode;
    /** The request got an answer with an order. */
    public boolean clientResult;
    public Error errorData;
    public String itemId;
    public String shopItemId;
    public String payMoney;
    public String couponId;
    public String paySource;
    public String customData;

    public static class Error {
        public int errorCode;
        public String message;

        public Error(int errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
        }
    }
}
