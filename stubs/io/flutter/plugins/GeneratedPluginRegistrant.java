// Stand-in for the registrant that Flutter's tooling generates, written from the app's calls. It is
// not Flutter's code. The app has no plugins of other packages, so nothing is registered here.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
