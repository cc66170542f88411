/*
 * Adds three plugins to the given engine's plugin registry, in this order: pdf_base, the file
 * manager, then the XM log plugin.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plugins, registered with the engine by FlutterActivity's configureFlutterEngine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.quaritor.pdf_base.PdfBasePlugin());
        flutterEngine.getPlugins().add(new com.quaritor.pdf_file_manager.PdfFileManagerPlugin());
        flutterEngine.getPlugins().add(new com.quaritor.ls_xmlog.LsXmlogPlugin());
    }
}
