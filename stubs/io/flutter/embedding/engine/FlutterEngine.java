// Stand-in for the Flutter engine, written from the app's calls. It is not Flutter's code: it runs
// no Dart, and its one messenger keeps the handlers that the plugins set.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PluginRegistry pluginRegistry = new PluginRegistry();
    private final DartExecutor dartExecutor = new DartExecutor();

    /** The plugin registry. */
    public PluginRegistry l() {
        return pluginRegistry;
    }

    /** The Dart executor. */
    public DartExecutor d() {
        return dartExecutor;
    }

    public class PluginRegistry {
        /** Attaches the plugin to this engine's messenger. */
        public void a(FlutterPlugin plugin) {
            plugin.a(new FlutterPlugin.FlutterPluginBinding(messenger));
        }
    }

    public class DartExecutor {
        /** The engine's messenger. */
        public BinaryMessenger a() {
            return messenger;
        }
    }
}
