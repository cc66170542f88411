// Stand-in for the QQ SDK (a sign-in service, not served). Login and shares start QQ's app, package
// com.tencent.mobileqq, for a result, carrying the request; QQ's answer comes back as that result:
// the JSON that QQ returned under "key_response", or an error under "key_error_code" and "key_error_msg".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;

import org.json.JSONObject;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Bundle request = new Bundle();
        request.putString("scope", scope);
        start(activity, "login", request, Constants.REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "shareToQQ", params, Constants.REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "shareToQzone", params, Constants.REQUEST_QZONE_SHARE);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "publishToQzone", params, Constants.REQUEST_QZONE_SHARE);
    }

    private void start(Activity activity, String request, Bundle params, int requestCode) {
        Intent intent = new Intent(QQ_PACKAGE + "." + request).setPackage(QQ_PACKAGE)
                .putExtras(params).putExtra("appId", token.appId);
        // Where QQ is not installed, no activity matches this intent, so Android throws
        // ActivityNotFoundException here; the QQ SDK's login instead falls back to a web login
        // page.
        activity.startActivityForResult(intent, requestCode);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public QQToken getQQToken() {
        return token;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("key_error_code")) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", -1), data.getStringExtra("key_error_msg")));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
            } catch (Exception e) {
                listener.onError(new UiError(-1, "unreadable response from QQ"));
            }
        }
        return true;
    }
}
