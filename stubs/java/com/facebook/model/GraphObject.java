/*
 * Stand-in for the Facebook SDK 3.x Graph object (sign-in service, not rebuilt here): named properties.
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An interface in the SDK, not this map-backed class.
 */
public class GraphObject {
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
