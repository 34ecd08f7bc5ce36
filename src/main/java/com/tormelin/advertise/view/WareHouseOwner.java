/*
 * Lets a component expose the ViewAdvertiseWareHouse that queues and caches its ads.
 */
package com.tormelin.advertise.view;

public interface WareHouseOwner {
    ViewAdvertiseWareHouse getWareHouse();
}
