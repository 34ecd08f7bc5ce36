package com.tormelin.beandata.response;

import com.tormelin.content.response.BuyResponse;
import java.util.List;

/**
 * The JSON envelope of a 20002 (buy chapter) reply.
 */
public class Response20002Wrapper {
    public int StatusCode;
    public String Description;
    public List<BuyResponse> ResponseObject;
}
