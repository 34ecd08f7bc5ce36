package com.tormelin.beandata.response;

import java.util.List;

/**
 * The JSON envelope of a 20018 (chapter preview) reply.
 */
public class Response20018Wrapper {
    public int StatusCode;
    public String Description;
    public List<Action_20018_Response> ResponseObject;
}
