/*
 * Holds readMin and the list of Video3TaskDetail tasks.
 */
package com.tormelin.beandata.response;

import java.util.ArrayList;

public class Video3TaskInfo {
    public int readMin;
    public ArrayList<Video3TaskDetail> taskItemList;
}
