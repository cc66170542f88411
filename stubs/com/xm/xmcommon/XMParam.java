// Stand-in for the XM SDK's common parameters (the SDK is not served): they are made from what the
// app gave the SDK (app id, channel, user info); nothing is sent anywhere.
package com.xm.xmcommon;

import java.util.HashMap;
import java.util.Map;

public final class XMParam {
    private static final Map<String, String> params = new HashMap<>();

    public static synchronized void put(String key, String value) {
        params.put(key, value);
    }

    public static synchronized Map<String, String> getAppCommonParamMap() {
        return new HashMap<>(params);
    }
}
