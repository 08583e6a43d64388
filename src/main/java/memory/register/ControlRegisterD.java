/*
 * Wraps an 8-bit read/write control register whose address the caller supplies. create fixes only
 * the name, description, access and width, so one class can stand for several registers at
 * different addresses.
 */
package memory.register;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class ControlRegisterD extends Register {

    public ControlRegisterD(EasDynConfigProtocol protocol, int address, String name, String description, AccessMode accessMode, DataWidth dataWidth) {
        super(protocol, address, name, description, accessMode, dataWidth);
    }

    public static ControlRegisterD create(EasDynConfigProtocol t, int address) {
        return new ControlRegisterD(t, address, "ControlRegisterD", "Bits [7:0] : Control", AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
    }

}
