package app.nfc.transport;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.util.Log;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

import java.io.IOException;
import java.util.Arrays;

import static nfc.tag.core.CommandException.ErrorCode.NOT_IMPLEMENTED;
import static nfc.tag.core.CommandException.ErrorCode.TAG_CMD_CALLED_FROM_UI_THREAD;
import static nfc.tag.core.CommandException.ErrorCode.TAG_NOT_IN_THE_FIELD;
import static nfc.tag.core.CommandException.ErrorCode.TRANSCEIVE_EVAL_MODE;

/**
 * The channel over one of Android's tag technologies, run as NfcAChannel runs NfcA.
 */
public abstract class TechChannel extends NfcTag implements Session {
    private TagTechnology tech;

    protected TechChannel(Tag tag, TagTechnology tech) {
        super(tag);
        this.tech = tech;
    }

    protected abstract byte[] send(byte[] txBuffer) throws IOException;

    @Override
    public byte[] transceive(Object source, String cmdName, byte[] txBuffer) throws CommandException {
        if (isMainThread()) {
            throw new CommandException(TAG_CMD_CALLED_FROM_UI_THREAD);
        }

        if (mode == ReaderMode.EVAL) {
            Log.d(source.toString(), "==> EVAL " + cmdName + " command: " + BitUtil.toHex(txBuffer));
            throw new CommandException(TRANSCEIVE_EVAL_MODE, Arrays.copyOf(txBuffer, txBuffer.length));
        } else if (mode == ReaderMode.EVAL_RECORD) {
            throw new CommandException(NOT_IMPLEMENTED);
        } else if (mode == ReaderMode.RECORD) {
            records.add(txBuffer);
        }

        if (!tech.isConnected()) {
            try {
                tech.close();
                tech.connect();
            } catch (IOException e) {
                throw new CommandException(TAG_NOT_IN_THE_FIELD);
            }
        }

        try {
            if (mode != ReaderMode.SILENT) {
                Log.d(source.toString(), "==> Send " + cmdName + " command: " + BitUtil.toHex(txBuffer));
            }
            byte[] rxBuffer = send(txBuffer);
            if (mode != ReaderMode.SILENT) {
                Log.d(source.toString(), "Response: " + BitUtil.toHex(rxBuffer));
            }
            return rxBuffer;
        } catch (Exception e) {
            throw new CommandException(e);
        }
    }

    @Override
    public int getMaxResponseLength() {
        return getMaxTransceiveLength();
    }
}
