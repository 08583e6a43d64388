/*
 * Defines a plain 8-bit read-write register with no bit fields of its own; create fills in the
 * name, description, access mode and width, so the caller supplies only the transport and address.
 */
package tag.register;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class ControlRegisterE extends Register {
    public ControlRegisterE(EasDynConfigProtocol transport, int address, String name, String description, AccessMode accessMode, DataWidth dataWidth) {
        super(transport, address, name, description, accessMode, dataWidth);
    }

    public static ControlRegisterE create(EasDynConfigProtocol transport, int address) {
        return new ControlRegisterE(transport, address,
                "ControlRegisterE",
                "Bit [7:0] : Control",
                AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
