// Stand-in for the XM log SDK (not served): a plain analytics service that writes its set-up and each event
// to the Android log under the tag "XMLog"; nothing is sent anywhere.
package com.xm.xmlog;

import android.content.Context;
import android.util.Log;

import com.xm.xmcommon.XMParam;

import org.json.JSONObject;

import java.util.Map;

public final class XMLogManager {
    private static final String TAG = "XMLog";
    private static final XMLogManager instance = new XMLogManager();

    public static XMLogManager getInstance() {
        return instance;
    }

    public void attach(Context context) {
        XMParam.put("pkg", context.getPackageName());
    }

    public void preInit(String appId, String channel, String extra, boolean debug) {
        XMParam.put("appid", appId);
        XMParam.put("channel", channel);
        Log.i(TAG, "preInit appid=" + appId + " channel=" + channel + " extra=" + extra + " debug=" + debug);
    }

    public void init() {
        Log.i(TAG, "init " + new JSONObject(XMParam.getAppCommonParamMap()));
    }

    public void onEvent(Map<String, String> event) {
        Log.i(TAG, "event " + new JSONObject(event));
    }

    public void onReadPhoneStatePermissionGranted() {
        Log.i(TAG, "phone state permission granted");
    }
}
