/*
 * Stand-in for the Unity game shell (a host program that is not rebuilt): its channel back to the
 * Unity scripts. In a game CBUnity sends the message to Unity; here it logs it and keeps it in
 * `sent`, where the start and the tests read it.
 */
package com.evlarix.demo;

import com.evlarix.demo.activity.UnityMainActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkUnityFunction {

    /** Every message sent to Unity, in order: {callback name, payload}. */
    public static final List<String[]> sent = new ArrayList<>();

    public static void CBUnity(String name, String payload) {
        UnityMainActivity.log("CBUnity " + name + " " + payload);
        sent.add(new String[]{name, payload});
    }

    /** The JSON text {"status":status,"data":data} Unity's callbacks parse. */
    public static String GenerateString(String status, String data) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("data", data);
        return new JSONObject(map).toString();
    }
}
