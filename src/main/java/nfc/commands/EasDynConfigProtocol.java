/*
 * Builds and sends request frames for enabling EAS and for reading configuration and dynamic
 * configuration entries, on top of the inherited ExtendedProtocol command set. Each method writes
 * the flags byte, a per-method code byte and a constant 2 at index 2. When isOptionSet accepts the
 * flags, it copies the key at index 3. Any address byte goes at the index sendLength returns, and
 * the finished frame is handed to transceive. The Default variants reuse the instance's stored
 * flags and data.
 */
package nfc.commands;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

/**
 * EAS and configuration commands.
 */
public class EasDynConfigProtocol extends ExtendedProtocol implements EasDynConfigCommands {

    // default
    public EasDynConfigProtocol(Session session, byte[] uid) {
        // The default flags value 34 and block size 4 are passed on unchanged to the full
        // constructor.
        this(session, uid, (byte) 34, 4);
    }

    public EasDynConfigProtocol(Session session, byte[] uid,
            byte flags, int byteBlockSize) {
        super(session, uid, flags, byteBlockSize);
    }

    public byte[] enableEAS(byte flags, byte[] key) throws CommandException {
        // The frame holds only the header and the optional key, so its length is exactly
        // sendLength(flags).
        byte[] result = new byte[sendLength(flags)];

        result[0] = flags;
        result[1] = -91;
        result[2] = 2;

        if (isOptionSet(flags)) {
            copyKey(result, 3, key);
        }

        // transmission
        return transceive("enableEAS", result);
    }

    public byte[] fastReadDynConfig(byte address, byte flags,
            byte[] key) throws CommandException {
        int base = sendLength(flags);
        // One extra slot past sendLength holds the address; readConfig and readDynConfig use the
        // same layout.
        byte[] result = new byte[base + 1];

        result[0] = flags;
        result[1] = -51;
        result[2] = 2;
        result[base] = address;

        if (isOptionSet(flags)) {
            copyKey(result, 3, key);
        }

        // transmission
        return transceive("fastReadDynConfig", result);
    }

    public byte[] readConfig(byte address, byte flags, byte[] key) throws
            CommandException {
        int base = sendLength(flags);
        byte[] result = new byte[base + 1];

        result[0] = flags;
        result[1] = -96;
        result[2] = 2;
        result[base] = address;

        if (isOptionSet(flags)) {
            copyKey(result, 3, key);
        }

        // transmission
        return transceive("readConfig", result);
    }

    public byte[] readDynConfig(byte address, byte flags,
            byte[] key) throws CommandException {
        int base = sendLength(flags);
        byte[] result = new byte[base + 1];

        result[0] = flags;
        result[1] = -83;
        result[2] = 2;
        result[base] = address;

        if (isOptionSet(flags)) {
            copyKey(result, 3, key);
        }

        // transmission
        return transceive("readDynConfig", result);
    }

    public byte[] fastReadDynConfigDefault(byte address) throws CommandException {
        // Uses the inherited flags and data fields as the flags and key.
        return fastReadDynConfig(address, flags, data);
    }

    public byte[] readConfigDefault(byte address) throws CommandException {
        return readConfig(address, flags, data);
    }

    public byte[] readDynConfigDefault(byte address) throws CommandException {
        return readDynConfig(address, flags, data);
    }
}
