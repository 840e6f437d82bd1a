/*
 * Converts a string map to and from JSON with Gson. The empty static HashMap serves only to supply
 * HashMap as the target type.
 */
package com.melnoria.tools;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class CConvert {
    private final static Map<String, String> mMap = new HashMap<String, String>();

    public static String ToString(Map<String, String> mp) {
        return new Gson().toJson(mp, mMap.getClass());
    }

    public static Map<String, String> ToMap(String json) {
        return new Gson().fromJson(json, mMap.getClass());
    }
}
