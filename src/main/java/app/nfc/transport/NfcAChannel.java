/*
 * Sends raw command bytes to a tag over NfcA. The same NfcA handle goes to the parent and is kept
 * here for transceive and length queries.
 */
package app.nfc.transport;

import android.nfc.Tag;
import android.nfc.tech.NfcA;

import java.io.IOException;

public class NfcAChannel extends TechChannel {
    private NfcA nfcA;

    public NfcAChannel(Tag tag) {
        this(tag, NfcA.get(tag));
    }

    private NfcAChannel(Tag tag, NfcA nfcA) {
        super(tag, nfcA);
        this.nfcA = nfcA;
    }

    @Override
    protected byte[] send(byte[] txBuffer) throws IOException {
        return nfcA.transceive(txBuffer);
    }

    @Override
    public int getMaxTransceiveLength() {
        return nfcA.getMaxTransceiveLength();
    }
}
