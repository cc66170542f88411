/*
 * Exposes a logging library to Flutter over the "ls_xmlog" method channel, routing each call name
 * to XmLogUtil, XMLogManager or XMParam and replying once through result. onAttachedToEngine
 * registers the handler, and onAttachedToActivity stores the activity that the "init" call needs.
 * So "init" must arrive after an activity is attached, or reading the lateinit field throws. The
 * other calls take their values from call arguments and touch no plugin state.
 */
package com.quaritor.ls_xmlog

import android.app.Activity
import android.os.Build
import android.util.Log
import androidx.annotation.NonNull

import com.xm.xmcommon.XMParam
import com.xm.xmlog.XMLogManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class LsXmlogPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {


  private lateinit var channel : MethodChannel
  /**
   * Set only in onAttachedToActivity and read only by the "init" branch.
   */
  private lateinit var activity: Activity

  override fun onAttachedToEngine(
    @NonNull flutterPluginBinding: FlutterPluginBinding
  ) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ls_xmlog")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when (call.method) {
      "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
      "init" -> {

        // Initialization and the first-init listener run only when isCanInitXm returns false for
        // the attached activity; either way the call replies true.
        if (!XmLogUtil.isCanInitXm(activity)) {
          XmLogUtil.initXM(activity.application)
          if (XmLogUtil.onFristInitXmListener != null) {
            XmLogUtil.onFristInitXmListener.onInitXm()
          }
        }

        result.success(true)
      }
      "writeLog" -> {
        // Every argument is required: a missing one makes !! throw before result is answered.
        var actentryid: String = call.argument<String>("actentryid")!!
        var entrytype: String = call.argument<String>("entrytype")!!
        var materialid: String = call.argument<String>("materialid")!!
        var publishtype: String = call.argument<String>("type")!!
        // The Dart side sends this value under the key "type", not "publishtype".
        var actid: String = call.argument<String>("actid")!!
        var subactid: String = call.argument<String>("subactid")!!

        XmLogUtil.writeLog(actentryid, entrytype, materialid, publishtype, actid, subactid)
        result.success(true)
      }
      "onAndroidGetPhonePermission" -> {
        XMLogManager.getInstance(
        ).onReadPhoneStatePermissionGranted()
        // Replies with an empty string rather than a boolean.
        result.success("")
      }
      "getXmCommonParamMap" -> {
        var map = XMParam.getAppCommonParamMap()
        Log.d("dddd","获取xmlog公参:" + map)
        result.success(map)
      }

      "setUserInfo" -> {
        // All nine fields are required, with isVisitor read as a Boolean and the rest as strings;
        // the filled object is passed to setUserInfo on the object from getAppCustomParams.
        val userInfo = UserInfo()
        userInfo.token = call.argument<String>("token")!!
        userInfo.accid = call.argument<String>("accid")!!
        userInfo.muid = call.argument<String>("muid")!!
        userInfo.setVisitor(call.argument<Boolean>("isVisitor")!!)
        userInfo.mobile = call.argument<String>("mobile")!!
        userInfo.sex = call.argument<String>("sex")!!
        userInfo.birthday = call.argument<String>("birthday")!!
        userInfo.registerTime = call.argument<String>("registerTime")!!
        userInfo.userType = call.argument<String>("userType")!!
        XmLogUtil.getAppCustomParams().setUserInfo(userInfo)
        result.success(true)
      }

      else -> result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onDetachedFromActivityForConfigChanges() {

  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {

      activity = binding.activity
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  override fun onDetachedFromActivity() {
  }

}
