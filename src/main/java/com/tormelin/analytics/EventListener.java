/*
 * Callback that receives each EventData record handed to it.
 */
package com.tormelin.analytics;

/**
 * 数据收集的监听类
 *
 */
public interface EventListener {
	
	void onEvent(EventData data);

}
