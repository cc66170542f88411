package com.quaritor.lspdf

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric

/** What Dart receives: the replies to its method calls, or the events of a stream it listens to. */
class Received : MethodChannel.Result, EventChannel.EventSink {
    val values = ArrayList<Any?>()
    var notImplemented = false

    override fun success(result: Any?) {
        values.add(result)
    }

    override fun notImplemented() {
        notImplemented = true
    }
}

fun MainActivity.call(channel: String, method: String, arguments: Any? = null) =
    Received().also { flutterEngine!!.dartExecutor.invokeMethod(channel, method, arguments, it) }

fun MainActivity.listen(channel: String) = Received().also { flutterEngine!!.dartExecutor.listen(channel, null, it) }

fun launchMain(intent: android.content.Intent? = null) =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()
