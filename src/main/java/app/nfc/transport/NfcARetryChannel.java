/*
 * Runs commands against an NfcA tag, reconnecting when needed and retrying a bounded number of
 * times, under the reader mode inherited from NfcTag. transceive first refuses calls made on the
 * main thread. The mode then decides whether to only log, to record, or to really send. The retry
 * budget and the record list come from the parent's retryCount and records fields.
 */
package app.nfc.transport;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcA;
import android.util.Log;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

import java.io.IOException;
import java.util.Arrays;

import static nfc.tag.core.CommandException.ErrorCode.CMD_FAILED;
import static nfc.tag.core.CommandException.ErrorCode.TAG_CMD_CALLED_FROM_UI_THREAD;
import static nfc.tag.core.CommandException.ErrorCode.TAG_NOT_IN_THE_FIELD;
import static nfc.tag.core.CommandException.ErrorCode.TRANSCEIVE_EVAL_MODE;

public class NfcARetryChannel extends NfcTag implements Session {

    /**
     * Handle fetched once in the constructor and reused for isConnected, close, connect and
     * transceive on every call.
     */
    NfcA nfcA;
    
    public NfcARetryChannel(Tag tag) {
        super(tag);
        nfcA = NfcA.get(tag);
    }

    @Override
    public int getMaxTransceiveLength() {
        return NfcA.get(tag).getMaxTransceiveLength();
    }

    @Override
    public byte[] transceive(Object source, String cmdName, byte[] txBuffer) throws CommandException {
        
        // Do not allow command to be run from UI thread
        if (mode != ReaderMode.SILENT && isMainThread()) {
            throw new CommandException(TAG_CMD_CALLED_FROM_UI_THREAD);
        }
        
        if (mode == ReaderMode.EVAL) {
            String evalMessage = String.format("==> EVAL " + cmdName + " command: %s", BitUtil.toHex(txBuffer));
            Log.d(source.toString(), evalMessage);
            // EVAL never touches the tag: a copy of the command travels in the exception, so the
            // caller gets the exact bytes that would have been sent.
            byte[] cmd = Arrays.copyOf(txBuffer, txBuffer.length);
            throw new CommandException(TRANSCEIVE_EVAL_MODE, cmd);
        }
        else if (mode == ReaderMode.EVAL_RECORD) {
            String evalMessage = String.format("==> EVAL_RECORD " + cmdName + " command: %s", BitUtil.toHex(txBuffer));
            Log.d(source.toString(), evalMessage);	
            // Stores the caller's array itself, not a copy, and returns a one-byte dummy reply
            // without sending anything.
            records.add(txBuffer);
            return new byte[]{0x00};
        } 
        else if (mode == ReaderMode.RECORD) {
            // RECORD keeps the command and then falls through to send it for real.
            records.add(txBuffer);
        } 

        // Establish new connection if disconnected
        if (!nfcA.isConnected()) {
            try {
                nfcA.close();
                nfcA.connect();
            } catch (IOException e) {
                // Fail to reconnect (tag out of reach)
                throw new CommandException(TAG_NOT_IN_THE_FIELD);
            }
        }  

        byte[] rxBuffer = null;
        // tries counts the remaining retries, so a retryCount of 2 allows up to three transceive
        // attempts, and the default of 0 allows exactly one.
        int tries = retryCount;
        
        // Retry while the tag answers with the single byte 0x02 or is lost
        while (tries >= 0) {
            try {
                if (mode != ReaderMode.SILENT) {
                    String sendMessage = String.format("==> Send " + cmdName + " command: %s", BitUtil.toHex(txBuffer));
                    Log.d(source.toString(), sendMessage);
                }
                // Execute command
                rxBuffer = nfcA.transceive(txBuffer);
                if (mode != ReaderMode.SILENT) {
                    String receiveMessage = String.format("Response: %s", BitUtil.toHex(rxBuffer));
                    Log.d(source.toString(), receiveMessage);
                }
                // A lone 0x02 is retried only while budget remains; on the last attempt it is
                // returned to the caller like any other reply.
                if (rxBuffer.length == 1 && rxBuffer[0] == 0x02 && tries > 0) {
                    tries --;
                    Log.d(source.toString(), "Transceive failed. Trying again...");
                } 
                else return rxBuffer;
            } catch (TagLostException e) {
                // A lost tag on the final attempt is reported as out of the field; earlier losses
                // each use up one retry.
                if (tries == 0) {
                    throw new CommandException(TAG_NOT_IN_THE_FIELD);
                } else {
                    tries --;
                    Log.d(source.toString(), "Transceive failed. Trying again...");
                }
            } catch (Exception e) {
                // Any other failure, IOException included, ends the loop at once and is wrapped
                // without a retry.
                throw new CommandException(e);
            }
        }
        throw new CommandException(CMD_FAILED);
    }



    
    @Override
    public int getMaxResponseLength() {
        return NfcA.get(tag).getMaxTransceiveLength();
    }
}
