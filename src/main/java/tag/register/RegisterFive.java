/*
 * Defines a plain 8-bit read-write register with no bit fields; create fixes the address at 0x05
 * and supplies the name, description, mode and width, while the constructor still accepts any
 * address.
 */
package tag.register;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class RegisterFive extends Register {
    public RegisterFive(EasDynConfigProtocol transport, int address, String name, String description, AccessMode accessMode, DataWidth dataWidth) {
        super(transport, address, name, description, accessMode, dataWidth);
    }

    /**
     * The address is fixed at 0x05, the key ConfigTag gives this register.
     */
    public static RegisterFive create(EasDynConfigProtocol transport) {
        return new RegisterFive(transport, 0x05,
                "RegisterFive",
                "Bit [7:0] : Configuration",
                AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
