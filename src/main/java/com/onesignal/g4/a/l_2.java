/*
 * Declares one method that takes a JSONObject and a v2 value.
 */
package com.onesignal.g4.a;

import com.onesignal.v2;

import org.json.JSONObject;

public interface l_2 {
    void a(JSONObject jsonObject, v2 callback);
}
