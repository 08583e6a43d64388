/*
 * Read-only 8-bit register holding a key id. Its factory fixes the name and description but takes
 * the address from the caller.
 */
package tag.register;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class KeyId extends Register {
    public KeyId(EasDynConfigProtocol transport, int address, String name, String description, AccessMode accessMode, DataWidth dataWidth) {
        super(transport, address, name, description, accessMode, dataWidth);
    }

    public static KeyId create(EasDynConfigProtocol transport, int address) {
        // ConfigTag passes address 7 here.
        return new KeyId(transport, address,
                "KeyId",
                "Bit [7:0] : Key Id",
                AccessMode.REGISTER_READ_ONLY, DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
