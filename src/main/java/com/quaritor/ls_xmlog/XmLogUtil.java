package com.quaritor.ls_xmlog;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.xm.xmcommon.XMParam;
import com.xm.xmlog.XMLogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the XM log SDK: its helper when the app attaches, a pre-init at start-up and the full init
 * once the user has agreed, which is remembered across launches; then events and the user's info.
 */
public class XmLogUtil {
    private static final String PREFS = "ls_xmlog";
    private static final String KEY_CAN_INIT = "can_init_xm";
    private static final AppCustomParams appCustomParams = new AppCustomParams();

    /** Told once, when XM initialises for the first time on this device. */
    public static OnFristInitXmListener onFristInitXmListener;

    public interface OnFristInitXmListener {
        void onInitXm();
    }

    public static void XMJLibraryHelperInitEntry(Application app) {
        XMLogManager.getInstance().attach(app);
    }

    public static void preInitXM(Application app, String appId, String channel, String extra, boolean isDebug) {
        XMLogManager.getInstance().preInit(appId, channel, extra, isDebug);
    }

    public static boolean isCanInitXm(Context context) {
        return prefs(context).getBoolean(KEY_CAN_INIT, false);
    }

    public static void initXM(Application application) {
        XMLogManager.getInstance().init();
        prefs(application).edit().putBoolean(KEY_CAN_INIT, true).apply();
    }

    public static void setOnFristInitXmListener(OnFristInitXmListener listener) {
        onFristInitXmListener = listener;
    }

    public static void writeLog(String actentryid, String entrytype, String materialid, String publishtype,
                                String actid, String subactid) {
        Map<String, String> event = new HashMap<>();
        event.put("actentryid", actentryid);
        event.put("entrytype", entrytype);
        event.put("materialid", materialid);
        event.put("publishtype", publishtype);
        event.put("actid", actid);
        event.put("subactid", subactid);
        XMLogManager.getInstance().onEvent(event);
    }

    public static AppCustomParams getAppCustomParams() {
        return appCustomParams;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The app's own part of XM's common params. */
    public static class AppCustomParams {
        public void setUserInfo(UserInfo userInfo) {
            XMParam.put("token", userInfo.token);
            XMParam.put("accid", userInfo.accid);
            XMParam.put("muid", userInfo.muid);
            XMParam.put("isvisitor", String.valueOf(userInfo.visitor));
            XMParam.put("mobile", userInfo.mobile);
            XMParam.put("sex", userInfo.sex);
            XMParam.put("birthday", userInfo.birthday);
            XMParam.put("registertime", userInfo.registerTime);
            XMParam.put("usertype", userInfo.userType);
        }
    }
}
