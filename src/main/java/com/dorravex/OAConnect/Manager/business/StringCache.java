/*
 * Shared string map behind a lazily created singleton. Storing an empty value removes the key, and
 * looking up an absent key returns an empty string rather than null.
 */
package com.dorravex.OAConnect.Manager.business;

import com.dorravex.OAConnect.Util.StringUtil;

import java.util.Hashtable;

public class StringCache {
    private static StringCache instance;
	private Hashtable<String, String> cache;

    public synchronized static StringCache getInstance() {
        if (instance == null) {
            instance = new StringCache();
        }
        return instance;
    }
    
    public StringCache() {
    	cache = new Hashtable<String, String>();
    }

    public synchronized void put(String key, String obj) {
    	// An empty value acts as a delete, so get cannot tell a stored empty string from a missing
    	// key.
    	if(StringUtil.isEmpty(obj)) {
    		cache.remove(key);
    	}else {
    		cache.put(key, obj);
    	}
    }

    public String get(String key) {
    	String obj = "";
        String value = cache.get(key);
        if (value != null) {
            obj = value;
        }
        return obj;
    }
}
