/*
 * A HashMap with typed getters that swallow any failure of the lookup and give a default instead:
 * false, 0, 0.0 or a new empty map.
 */
package com.google.android.cameraview;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class ReadableMap extends HashMap {
    public ReadableMap() {
        super();
    }

    public boolean hasKey(String key) {
        return containsKey(key);
    }

    public boolean getBoolean(String key) {
        try {
            // A missing key gives null, and unboxing null throws NullPointerException, so the
            // catch turns it into false just like a value of another type.
            return (Boolean) this.get(key);
        } catch (Exception e) {
            return false;
        }
    }

    public int getInt(String key) {
        try {
            return (Integer) this.get(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public double getDouble(String key) {
        try {
            return (Double) this.get(key);
        } catch (Exception e) {
            return 0.0;
        }
    }

    public ReadableMap getMap(String key) {
        try {
            return (ReadableMap) this.get(key);
        } catch (Exception e) {
            return new ReadableMap();
        }
    }
}
