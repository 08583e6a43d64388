/*
 * Bridges Flutter to the shared tag in MainActivity. A method channel answers "checkNFC" and
 * starts a background write on "writeNFC". An event channel streams the write's outcome back to
 * Flutter. The write task reports through a package-limited "ACTION_WRITE_SUCCESS" broadcast, and
 * a receiver registered for each stream listener forwards its data to that listener's event sink.
 */
package com.QUANEVEX.PSS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

class NfcPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  private NfcPlugin handler;

  private MethodChannel channel;

  private EventChannel eventChannel;

  /**
   * Receivers keyed by the arguments passed to onListen, so onCancel can find and unregister the
   * matching one.
   */
  private Map<Object, BroadcastReceiver> handlers = new HashMap<>();
  private Context context;
  FlutterEngine flutterEngine;
  public NfcPlugin(Context activity, FlutterEngine flutterEngine) {
    this.context = activity;
    this.flutterEngine = flutterEngine;
  }
  @Override
  public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {

    switch (methodCall.method) {
      case "writeNFC":{
        try {
          if(MainActivity.getDetectedTag() != null)
          {
            // "Params" must be a map with byteAddress and value. The write runs on its own thread,
            // and its outcome arrives on the event channel, not through result.
            HashMap arguments = methodCall.argument("Params");
            Log.e("DEVH",arguments.toString());
            new Thread(new NfcWriteTask(MainActivity.getDetectedTag(),context,arguments)).start();

          } else {
            result.success("NFC NOT DECTECTED");
          }
        }
        catch (Exception e){
          Log.e("DEVK: ",e.toString());
        }
        break;
      }

      case "checkNFC":{
        if(MainActivity.getDetectedTag() == null){
          result.success("NFC NOT DECTECTED");
        }
        else {
          result.success("NFC DETECTED");
        }
        // Checking also clears the tag, so one tap is reported at most once. For example, two
        // checks with no new tap in between answer DETECTED and then NOT DECTECTED.
        MainActivity.clearDetectedTag();
        break;
      }

      default:{
        result.notImplemented();
      }
    }
  }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "plugins.flutter.io/NFC_CONNECTION");
        // Method calls go to a separate instance built with the same context and engine. The event
        // channel below uses this instance and its own listener map.
        handler = new NfcPlugin(context,flutterEngine);
        channel.setMethodCallHandler(handler);

      // This messenger comes from the engine's Dart executor rather than from the binding.
      eventChannel = new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "events");
    eventChannel.setStreamHandler(
            new EventChannel.StreamHandler() {
                @Override
                public void onCancel(Object arguments) {
                    removeListener(arguments);
                }

                @Override
                public void onListen(Object arguments, EventChannel.EventSink eventSink) {
                    addListener(arguments, eventSink);
                }
            });
        }
  void removeListener(Object arguments) {
    BroadcastReceiver receiver = handlers.remove(arguments);
    if (receiver != null) context.unregisterReceiver(receiver);
  }

  void addListener(Object arguments, final EventChannel.EventSink events) {
    IntentFilter iF = new IntentFilter("ACTION_WRITE_SUCCESS");
    BroadcastReceiver myReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // newData is the JSON array of hex rows from NfcWriteTask. The tag is cleared afterwards,
        // so the next write needs a fresh tap.
        if(intent.getAction() != null) {
          String newData = intent.getStringExtra("newData");
          events.success(newData);
          MainActivity.clearDetectedTag();
        }
      }
    };
    handlers.put(arguments, myReceiver);

    // From Android 13 (API 33) a runtime receiver must declare whether it is exported; not
    // exported limits it to this app's and system broadcasts.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(myReceiver, iF, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(myReceiver,iF);
    }

  }
  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Releases only the method channel handler; the event channel and any registered receivers are
    // left as they are.
    channel.setMethodCallHandler(null);
    channel = null;
  }

}
