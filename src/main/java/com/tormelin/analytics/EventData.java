/*
 * Plain mutable record of one collected event, passed to EventListener.
 */
package com.tormelin.analytics;

import android.os.Bundle;

public class EventData {
	
	public int code;
	public String name;
	public String value;
	public Bundle extras;
	public int level;
	public long timestamp;

}
