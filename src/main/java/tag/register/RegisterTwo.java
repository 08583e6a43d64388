/*
 * Defines a plain 8-bit read-write register with no bit fields; create fixes the address at 0x02
 * and supplies the name, description, mode and width, while the constructor still accepts any
 * address.
 */
package tag.register;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class RegisterTwo extends Register {
    public RegisterTwo(EasDynConfigProtocol transport, int address, String name, String description, AccessMode accessMode, DataWidth dataWidth) {
        super(transport, address, name, description, accessMode, dataWidth);
    }

    /**
     * The address is fixed at 0x02, the key ConfigTag gives this register.
     */
    public static RegisterTwo create(EasDynConfigProtocol transport) {
        return new RegisterTwo(transport, 0x02,
                "RegisterTwo",
                "Bit [7:0] : Configuration",
                AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
