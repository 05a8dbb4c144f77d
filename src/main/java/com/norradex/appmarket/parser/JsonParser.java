/*
 * Abstract base of the reply parsers. It ties them to the SDK's ParseInfo contract, whose
 * parseInBackgroud the subclasses override, and offers static readers that fetch one typed value
 * from a JSONObject without throwing. Each reader checks the key with has and reads it. On a
 * JSONException it logs under TAG and returns a fixed default, so subclasses can fill entities
 * field by field when keys are missing or unreadable.
 */
package com.norradex.appmarket.parser;

import com.prinoria.sdk.common.http.ParseInfo;
import com.prinoria.sdk.common.util.Logg;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser<T> implements ParseInfo{
	public static final String TAG = "JsonParser";

    /**
     * 获取boolean类型的值
     *
     * @param json
     * @return boolean
     */
	public static boolean getBooleanValue(JSONObject json, String key) {
        // Defaults to false, which callers cannot tell apart from a stored false.
        boolean returnVal = false;
        try {
            if (json.has(key)) {
                returnVal = json.getBoolean(key);
            }
        } catch (JSONException e) {
            try {
                Logg.e(TAG, "parse the json data for exception:" + e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return returnVal;
    }
    
	 /**
     * 获取String类型的值
     *
     * @param json
     * @return String
     */
	public static String getStringValue(JSONObject json, String key) {
        // Defaults to an empty string for a missing or unreadable key, so callers get "" rather
        // than null in that case.
        String returnVal = "";
        try {
            if (json.has(key)) {
                returnVal = json.getString(key);
            }
        } catch (JSONException e) {
            try {
                Logg.e(TAG, "parse the json data for exception:" + e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return returnVal;
    }
    
    /**
     * 获取int类型的值
     *
     * @param json
     * @return Integer
     */
    public static int getIntegerValue(JSONObject json, String key) {
        // Defaults to -1, so a stored -1 and a missing key look the same to callers. For example,
        // SearchHotWordsParser reads words only when this returns 0.
        int returnVal = -1;
        try {
            if (json.has(key)) {
                returnVal = json.getInt(key);
            }
        } catch (JSONException e) {
            try {
                Logg.e(TAG, "parse the json data for exception:" + e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return returnVal;
    }
    
    /**
     * 获取long类型的值
     *
     * @param json
     * @return long
     */
    public static long getLongValue(JSONObject json, String key) {
        // Uses the same -1 default as the int reader.
        long returnVal = -1;
        try {
            if (json.has(key)) {
                returnVal = json.getLong(key);
            }
        } catch (JSONException e) {
            try {
                Logg.e(TAG, "parse the json data for exception:" + e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return returnVal;
    }
}
