// Stand-in for the QQ SDK's user-info lookup (not served). No QQ server is here, so it answers
// plainly for the token that it was given.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("msg", "").put("appid", token.appId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
