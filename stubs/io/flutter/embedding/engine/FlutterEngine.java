// Stand-in for the Flutter engine, written from the app's calls. It is not Flutter's code: it runs
// no Dart, and its one messenger keeps the handlers that the plugins set.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PluginRegistry pluginRegistry = new PluginRegistry();
    private final DartExecutor dartExecutor = new DartExecutor();

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public class PluginRegistry {
        /** Attaches the plugin to this engine's messenger. */
        public void add(FlutterPlugin plugin) {
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
        }
    }

    public class DartExecutor {
        public BinaryMessenger getBinaryMessenger() {
            return messenger;
        }
    }
}
