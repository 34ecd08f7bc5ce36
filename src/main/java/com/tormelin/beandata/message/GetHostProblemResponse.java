/*
 * Holds a list of problem entries under problemList.
 */
package com.tormelin.beandata.message;

import java.util.ArrayList;

public class GetHostProblemResponse {
    public ArrayList<HotProblemRepInfo> problemList;
}
