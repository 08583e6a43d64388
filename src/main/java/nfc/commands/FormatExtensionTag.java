/*
 * Builds a vicinity-protocol tag whose setMaxBlocks goes to an internal BufferedVicinityProtocol,
 * created with the same session, data, flags and block size. Without flag bit 0x08 the constructor
 * only logs an error and still builds the object.
 */
package nfc.commands;

import nfc.tag.core.Log2;
import nfc.tag.core.Session;

public class FormatExtensionTag extends VicinityProtocol {

    private BufferedVicinityProtocol commands;
    
    public FormatExtensionTag(Session reader, byte[] data) {
        this(reader, data, (byte)0x2A, 4);
    }

    public FormatExtensionTag(Session reader, byte[] data, byte flags, int blockSize) {
        super(reader, data, flags, blockSize);
        if (((flags) & 0x08) == 0) {
            // Fault tolerance
            Log2.error("Error! Flag PROTOCOL_FORMAT_EXTENSION is mandatory for this class");
        }
        commands = new BufferedVicinityProtocol(reader, data, flags, blockSize);
    }

    public void setMaxBlocks(int value) {
        commands.setMaxBlocks(value);
    }
}
