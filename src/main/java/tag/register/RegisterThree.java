/*
 * Defines a plain 8-bit read-write register with no bit fields; create fixes the address at 0x03
 * and supplies the name, description, mode and width, while the constructor still accepts any
 * address.
 */
package tag.register;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class RegisterThree extends Register {
    public RegisterThree(EasDynConfigProtocol transport, int address, String name, String description, AccessMode accessMode, DataWidth dataWidth) {
        super(transport, address, name, description, accessMode, dataWidth);
    }

    /**
     * The address is fixed at 0x03, the key ConfigTag gives this register.
     */
    public static RegisterThree create(EasDynConfigProtocol transport) {
        return new RegisterThree(transport, 0x03,
                "RegisterThree",
                "Bit [7:0] : Configuration",
                AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
