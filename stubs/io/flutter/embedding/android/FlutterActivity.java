// Stand-in for the Flutter embedding's activity, written from the app's calls. It is not Flutter's
// code: there is no Dart side, only an engine whose channels a host (a test) can call.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    /** Called once from onCreate with the new engine, for the app to register its plugins. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** Host entry point: the engine made in onCreate, null before it. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
