/*
 * Sends one command frame to a tag through an Android tag technology and returns the tag's answer.
 * Subclasses supply send for their technology. transceive refuses the main thread and applies the
 * current reader mode before anything is sent. It then reconnects a dropped connection and logs
 * the frames unless the mode is SILENT.
 */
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
 * The channel over one of Android's tag technologies: NfcA, NfcV, IsoDep or NfcB.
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

        // Do not allow command to be run from UI thread
        if (isMainThread()) {
            // This check comes first, so no mode handling, recording or reconnect happens on the
            // main thread.
            throw new CommandException(TAG_CMD_CALLED_FROM_UI_THREAD);
        }

        if (mode == ReaderMode.EVAL) {
            String evalMessage = String.format("==> EVAL " + cmdName + " command: %s", BitUtil.toHex(txBuffer));
            Log.d(source.toString(), evalMessage);
            byte[] cmd = Arrays.copyOf(txBuffer, txBuffer.length);
            // In EVAL the frame is only logged, never sent; a copy of it travels inside the
            // exception for the caller to inspect.
            throw new CommandException(TRANSCEIVE_EVAL_MODE, cmd);
        } else if (mode == ReaderMode.EVAL_RECORD) {
            throw new CommandException(NOT_IMPLEMENTED);
        } else if (mode == ReaderMode.RECORD) {
            // RECORD keeps the frame and still goes on to send it.
            records.add(txBuffer);
        }

        // Establish new connection if disconnected
        if (!tech.isConnected()) {
            // An IOException from close or connect is reported as TAG_NOT_IN_THE_FIELD.
            try {
                tech.close();
                tech.connect();
            } catch (IOException e) {
                // Fail to reconnect (tag out of reach)
                throw new CommandException(TAG_NOT_IN_THE_FIELD);
            }
        }

        try {

            final byte[] rxBuffer;
            if (mode != ReaderMode.SILENT) {
                String sendMessage = String.format("==> Send " + cmdName + " command: %s", BitUtil.toHex(txBuffer));
                Log.d(source.toString(), sendMessage);
            }
            // Execute command
            rxBuffer = send(txBuffer);
            if (mode != ReaderMode.SILENT) {
                String receiveMessage = String.format("Response: %s", BitUtil.toHex(rxBuffer));
                Log.d(source.toString(), receiveMessage);
            }
            return rxBuffer;

        } catch (Exception e) {
            // Any exception from send, runtime ones included, is wrapped, so callers only ever see
            // CommandException.
            throw new CommandException(e);
        }
    }

    @Override
    public int getMaxResponseLength() {
        // The response limit is the same as the transmit limit.
        return getMaxTransceiveLength();
    }
}
