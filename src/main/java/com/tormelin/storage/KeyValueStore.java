/*
 * Wraps the MMKV instance returned by PreferenceHelper.getMmkv() behind one shared KeyValueStore,
 * fetching it again on every call. Whenever that lookup yields null, reads return the caller's
 * default and writes are dropped without error, so callers never need their own null checks.
 */
package com.tormelin.storage;

import com.tormelin.commonlib.PreferenceHelper;
import com.tencent.mmkv.MMKV;

/**
 * 用来作为全局的key-value数据存储的地方
 * 请保证key不要冲突！
 * */
public class KeyValueStore {
	
	static KeyValueStore instance = new KeyValueStore();
	
	public static KeyValueStore getInstance() {
		return instance;
	}

	/**
	 * Reports false, rather than failing, when no MMKV instance is available.
	 */
	public boolean contains(String key) {
		MMKV mmkv = PreferenceHelper.getMmkv();
		return mmkv != null && mmkv.contains(key);
	}

	public boolean getBoolean(String key, boolean defValue) {
		MMKV mmkv = PreferenceHelper.getMmkv();
		return mmkv != null ? mmkv.getBoolean(key, defValue) : defValue;
	}

	public int getInt(String key, int defValue) {
		MMKV mmkv = PreferenceHelper.getMmkv();
		return mmkv != null ? mmkv.getInt(key, defValue) : defValue;
	}

	public String getString(String key, String defValue) {
		MMKV mmkv = PreferenceHelper.getMmkv();
		return mmkv != null ? mmkv.getString(key, defValue) : defValue;
	}

	public void putBoolean(String key, boolean value) {
		MMKV mmkv = PreferenceHelper.getMmkv();
		if (mmkv != null) {
			mmkv.putBoolean(key, value);
		}
	}

	public void putInt(String key, int value) {
		MMKV mmkv = PreferenceHelper.getMmkv();
		if (mmkv != null) {
			mmkv.putInt(key, value);
		}
	}

	public void putString(String key, String value) {
		MMKV mmkv = PreferenceHelper.getMmkv();
		if (mmkv != null) {
			mmkv.putString(key, value);
		}
	}
}
