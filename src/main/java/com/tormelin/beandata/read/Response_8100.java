/*
 * Carries one reply's list of error type strings.
 */
package com.tormelin.beandata.read;

import java.util.ArrayList;

public class Response_8100 {
    public ArrayList<String> errorTypes;
}
