/*
 * Sets up analytics only in the app's main process. onCreate reads the channel and the debuggable
 * flag, pre-initializes Umeng and XmLogUtil, and then fully initializes both right away when
 * XmLogUtil allows it. Otherwise Umeng's full init is deferred to XmLogUtil's first-init callback.
 * attachBaseContext, which Android calls before onCreate, runs an XmLogUtil entry point first. The
 * main-process check compares the package name with the name of the running process whose pid
 * matches this one.
 */
package com.quaritor.lspdf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.privonix.flutter_walle_plugin.ChannelUtils;
import com.quaritor.ls_xmlog.XmLogUtil;
import com.umeng.commonsdk.UMConfigure;

public class App extends Application{
    private final String UM_APPKEY = "YOUR_UMENG_APPKEY";
    @Override
    public void onCreate() {
        super.onCreate();
        // Any other process, or one whose name can't be found, skips all SDK setup.
        if (isMainProcess(this)) {
            // 获取当前渠道
            final String channel = ChannelUtils.getChannelName(getApplicationContext());
            final boolean isDebug = isApkInDebug(this);

            UMConfigure.setLogEnabled(isDebug);
            UMConfigure.preInit(this, UM_APPKEY, channel);
            Log.d("pdf", "-------------------------->友盟初始化isTest:" + isDebug + "    channel:" + channel);

            XmLogUtil.preInitXM(this, "YOUR_XM_APP_ID", channel, "", isDebug);
            Log.d("pdf", "-------------------------->埋点初始化预初始化isTest:" + isDebug);

            // Umeng's full init is tied to XmLogUtil: it runs now when isCanInitXm is true, or
            // later inside the first-init callback, with the same channel captured here.
            if (XmLogUtil.isCanInitXm(this)) {
                XmLogUtil.initXM(this);
                UMConfigure.init(this, UM_APPKEY, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
            } else {
                XmLogUtil.setOnFristInitXmListener(new XmLogUtil.OnFristInitXmListener() {
                    @Override
                    public void onInitXm() {
                        UMConfigure.init(App.this, UM_APPKEY, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                        Log.d("pdf", "-------------------------->友盟初始化2isTest:" + isDebug + "    channel:" + channel);
                    }
                });
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        XmLogUtil.XMJLibraryHelperInitEntry(this);
    }

    public static boolean isApkInDebug(Context context) {
        boolean isDebug = false;
        try {
            // Reads FLAG_DEBUGGABLE from the application flags; any exception leaves the result
            // false.
            isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? true : false;
        } catch (Exception e) {
        }
        return isDebug;
    }

    /**
     * 是否主进程
     */
    private static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    /**
     * 返回当前进程名
     */
    private static String getCurrentProcessName(Context context) {
        // Stays empty if no listed process has this pid, and then isMainProcess returns false.
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
            }
        }
        return processName;
    }
}
