/*
 * Read-only 16-bit register holding a counter value. Its factory fixes the address at 0x04, while
 * the public constructor accepts any address, name and mode.
 */
package tag.register;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class CounterValue extends Register {
    public CounterValue(EasDynConfigProtocol transport, int address, String name, String description, AccessMode accessMode, DataWidth dataWidth) {
        super(transport, address, name, description, accessMode, dataWidth);
    }

    public static CounterValue create(EasDynConfigProtocol transport) {
        // 0x04 matches slot 4, where ConfigTag stores this register.
        return new CounterValue(transport, 0x04,
                "CounterValue",
                "Bit [15:0] : Counter value",
                AccessMode.REGISTER_READ_ONLY, DataWidth.REGISTER_DATA_ON_16_BITS);
    }
}
