/*
 * Sends frames to an ISO 15693 tag through Android's NfcV. TechChannel wraps send with the thread
 * check, mode handling, reconnect and logging; this class only forwards bytes and the limit.
 */
package app.nfc.transport;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import java.io.IOException;

public class NfcVChannel extends TechChannel {
    private NfcV nfcV;

    public NfcVChannel(Tag tag) {
        this(tag, NfcV.get(tag));
    }

    private NfcVChannel(Tag tag, NfcV nfcV) {
        super(tag, nfcV);
        this.nfcV = nfcV;
    }

    @Override
    protected byte[] send(byte[] txBuffer) throws IOException {
        return nfcV.transceive(txBuffer);
    }

    @Override
    public int getMaxTransceiveLength() {
        return nfcV.getMaxTransceiveLength();
    }
}
