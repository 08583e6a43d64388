/*
 * Sends frames to an NFC-B tag through Android's NfcB. TechChannel wraps send with the thread
 * check, mode handling, reconnect and logging; this class only forwards bytes and the limit.
 */
package app.nfc.transport;

import android.nfc.Tag;
import android.nfc.tech.NfcB;

import java.io.IOException;

public class NfcBChannel extends TechChannel {
    private NfcB nfcB;

    public NfcBChannel(Tag tag) {
        this(tag, NfcB.get(tag));
    }

    private NfcBChannel(Tag tag, NfcB nfcB) {
        super(tag, nfcB);
        this.nfcB = nfcB;
    }

    @Override
    protected byte[] send(byte[] txBuffer) throws IOException {
        return nfcB.transceive(txBuffer);
    }

    @Override
    public int getMaxTransceiveLength() {
        return nfcB.getMaxTransceiveLength();
    }
}
