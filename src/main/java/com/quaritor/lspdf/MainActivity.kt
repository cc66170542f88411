/*
 * Receives files opened or shared into the app and forwards their file-system paths to Flutter
 * over the "com.flutter.guide.fileNotifierEvent" event channel. receiveActionSend handles both the
 * launch intent and later ones from onNewIntent, resolving the URI with UriToPathUtil. The launch
 * intent is processed before the stream handler is registered, so a path found with no listener is
 * held in cachedPath and sent once onListen supplies a sink.
 */
package com.quaritor.lspdf

import android.content.Intent
import android.net.Uri

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    var eventSink: EventSink? = null
    /**
     * Holds at most one pending path; a second path arriving before a listener overwrites the
     * first.
     */
    private var cachedPath: String? = null
    private lateinit var channel: EventChannel
    private lateinit var mFlutterMethodChannel: MethodChannel

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        receiveActionSend(intent)

        channel = EventChannel(flutterEngine.dartExecutor, "com.flutter.guide.fileNotifierEvent")
        channel.setStreamHandler(object : StreamHandler {
            override fun onListen(arguments: Any?, events: EventSink) {
                this@MainActivity.eventSink = events
                if (cachedPath != null && eventSink != null) {
                    eventSink?.success(cachedPath)
                    // Cleared after sending so the same path is not delivered again on a later
                    // onListen.
                    cachedPath = null
                }
            }

            override fun onCancel(arguments: Any?) {

            }
        })

    }


    private fun receiveActionSend(intent: Intent) {
        val action = intent.action
        // Only VIEW or SEND intents that carry a MIME type are handled.
        if (intent.type == null || (Intent.ACTION_VIEW != action && Intent.ACTION_SEND != action)) {
            return
        }
        // The intent's data is used when set, otherwise the EXTRA_STREAM extra that SEND intents
        // use.
        val uri: Uri? = if (intent.data != null) {
            intent.data
        } else {
            intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        }
        val path = UriToPathUtil.getFileFromUri(this@MainActivity, uri)
        // When getFileFromUri returns null, nothing is sent or cached.
        if (path != null) {
            if (eventSink == null) {
                cachedPath = path
            } else {
                eventSink?.success(path)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        receiveActionSend(intent)
    }

}
