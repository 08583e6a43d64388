/*
 * Hosts the Flutter UI and captures NFC tags for the plugin. Foreground dispatch is turned on in
 * onResume and off in onPause, so tag intents reach this running activity through onNewIntent.
 * onResume then takes the tag from the current intent and hands it to a background discovery task.
 * That task's callback stores the resulting tag in a static field, which NfcPlugin reads and
 * clears to answer Flutter calls.
 */
package com.QUANEVEX.PSS;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.widget.Toast;

import nfc.tag.core.CommandException;
import nfc.tag.core.TagBase;

import com.QUANEVEX.PSS.nfc.TagDiscoveryTask;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity implements TagDiscoveryTask.OnTagDiscoveredListener {
    private NfcAdapter nfcAdapter;
    /**
     * Shared with NfcPlugin and its write task. It holds the last tag found and is null until one
     * is found or after it is cleared.
     */
    public static TagBase detectedTag;

    @Override
    public void onTagDiscovered(TagBase tag, TagBase.FrameType frameType, CommandException error) {
        // An error takes precedence over any tag: nothing is stored and the previously detected
        // tag stays in place.
        if (error != null) {
            Toast.makeText(getApplication(), "Error while reading the tag: " + error.toString(), Toast.LENGTH_LONG).show();
            return;
        }
        if(tag != null){
            detectedTag = tag;
        } else {
            Toast.makeText(this, "Tag discovery failed!", Toast.LENGTH_LONG).show();
        }
    }

    public static TagBase getDetectedTag(){
        return detectedTag;
    }
    /**
     * Always returns null. Callers use it to drop the tag after a check or after a write result
     * arrives.
     */
    public static TagBase clearDetectedTag(){
        detectedTag = null;
        return detectedTag;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        flutterEngine.getPlugins()
                .add(new NfcPlugin(getApplicationContext(), flutterEngine));
        // Null on devices without NFC; onPause and onResume then skip foreground dispatch
        // entirely.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads getIntent(), so the tag intent must replace the stored one first; Android
        // calls onResume after onNewIntent.
        this.setIntent(intent);
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(nfcAdapter != null)  nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (nfcAdapter == null) return;

        // SINGLE_TOP delivers the tag intent to this running activity through onNewIntent instead
        // of starting a new instance.
        Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,0);
        // Null filters and tech lists dispatch every tag type to this activity while it is in the
        // foreground.
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);

        intent = getIntent();
        String action = intent.getAction();
        if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) || action.equals(NfcAdapter.ACTION_TECH_DISCOVERED) || action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
            /* Extract the Tag Information */
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                // The tag is taken from the intent, so a later resume does not discover it again.
                intent.removeExtra(NfcAdapter.EXTRA_TAG);
                new TagDiscoveryTask(this).execute(tag);
            }
        }
    }
}
