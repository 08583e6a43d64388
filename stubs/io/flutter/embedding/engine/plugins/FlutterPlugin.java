// Stand-in for the Flutter embedding's plugin interface, written from the app's calls. It is not
// Flutter's code.
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    /** Attached to an engine. */
    void a(FlutterPluginBinding binding);

    /** Detached from the engine. */
    void b(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final BinaryMessenger messenger;

        public FlutterPluginBinding(BinaryMessenger messenger) {
            this.messenger = messenger;
        }

        /** The engine's messenger. */
        public BinaryMessenger b() {
            return messenger;
        }
    }
}
