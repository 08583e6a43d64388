/*
 * Sends frames to an ISO-DEP tag through Android's IsoDep. TechChannel does the thread check, mode
 * handling, reconnect and logging around send; this class only forwards raw bytes and reports the
 * size limit.
 */
package app.nfc.transport;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

public class IsoDepChannel extends TechChannel {
    private IsoDep isoDep;

    public IsoDepChannel(Tag tag) {
        this(tag, IsoDep.get(tag));
    }

    private IsoDepChannel(Tag tag, IsoDep isoDep) {
        super(tag, isoDep);
        this.isoDep = isoDep;
    }

    @Override
    protected byte[] send(byte[] txBuffer) throws IOException {
        return isoDep.transceive(txBuffer);
    }

    @Override
    public int getMaxTransceiveLength() {
        return isoDep.getMaxTransceiveLength();
    }
}
