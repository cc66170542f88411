// Stand-in for Flutter's platform channels (not served). The messenger keeps the platform side's
// handlers by channel name and lets a caller play Dart: invoke a method, or listen to an event channel.
package io.flutter.plugin.common

class BinaryMessenger {
    private val methodHandlers = HashMap<String, MethodChannel.MethodCallHandler?>()
    private val streamHandlers = HashMap<String, EventChannel.StreamHandler?>()

    internal fun setMethodHandler(name: String, handler: MethodChannel.MethodCallHandler?) { methodHandlers[name] = handler }
    internal fun setStreamHandler(name: String, handler: EventChannel.StreamHandler?) { streamHandlers[name] = handler }

    /** Dart's invokeMethod on the channel [name]; the reply goes to [result]. */
    fun invokeMethod(name: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        methodHandlers.getValue(name)!!.onMethodCall(MethodCall(method, arguments), result)
    }

    /** Dart's listen on the event channel [name]; its events go to [events]. */
    fun listen(name: String, arguments: Any?, events: EventChannel.EventSink) {
        streamHandlers.getValue(name)!!.onListen(arguments, events)
    }
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<String, Any?>?)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodHandler(name, handler)
}

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface EventSink {
        fun success(event: Any?)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)
        fun onCancel(arguments: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) = messenger.setStreamHandler(name, handler)
}
