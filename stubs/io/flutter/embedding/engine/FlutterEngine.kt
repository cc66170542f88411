// Stand-in for Flutter's engine (not served): a messenger for the channels and the plugin registry.
// The activity is attached from the start, so each ActivityAware plugin gets it when added.
package io.flutter.embedding.engine

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(private val activity: Activity) {
    val dartExecutor = BinaryMessenger()
    val plugins = PluginRegistry()

    inner class PluginRegistry {
        fun add(plugin: FlutterPlugin) {
            plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(dartExecutor))
            (plugin as? ActivityAware)?.onAttachedToActivity(ActivityPluginBinding(activity))
        }
    }
}
