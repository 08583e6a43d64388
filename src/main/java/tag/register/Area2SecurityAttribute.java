/*
 * Models an 8-bit read-write register in which the low two bits hold area 2 access rights and the
 * upper six are reserved. The factory fixes the name, description and widths, so only the address
 * is left to the caller.
 */
package tag.register;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

import java.util.ArrayList;

public class Area2SecurityAttribute extends Register {
    public Area2SecurityAttribute(EasDynConfigProtocol transport, int address, String name, String description, AccessMode accessMode, DataWidth dataWidth) {
        super(transport, address, name, description, accessMode, dataWidth);
        // Read as masks, 3 (0x03) and 252 (0xFC) together cover all eight bits without overlap.
        setAttributes(new ArrayList<RegisterAttribute>() {{
            add(new RegisterAttribute("RW_PROTECTION_A2", " Area 2 access rights\n", 3));
            add(new RegisterAttribute("RFU", "RFU", 252));
        }});
    }

    public static Area2SecurityAttribute create(EasDynConfigProtocol transport, int address) {
        return new Area2SecurityAttribute(transport, address,
                "Area2SecurityAttribute",
                "Bits [1:0] : Area 2 access rights\n" +
                        "Bits [7:2] : RFU",
                AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
