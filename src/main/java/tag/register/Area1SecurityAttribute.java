/*
 * Describes an 8-bit read-write register split into three bit fields, and answers whether memory
 * is one area by testing bit 2 of the value that the inherited getValue returns.
 */
package tag.register;

import nfc.tag.core.CommandException;
import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

import java.util.ArrayList;

/**
 * Register of three bit fields: Area 1 access rights in bits [1:0], the memory split in bit 2,
 * with bits [7:3] reserved.
 */
public class Area1SecurityAttribute extends Register {
    private static final int SPLIT_MASK = 0x04;

    public Area1SecurityAttribute(EasDynConfigProtocol transport, int address, String name, String description, AccessMode accessMode, DataWidth dataWidth) {
        super(transport, address, name, description, accessMode, dataWidth);
        // Mask 3 (0x03) covers bits 1 and 0 and mask 248 (0xF8) covers bits 7 to 3, so the three
        // masks do not overlap and together cover all 8 bits.
        setAttributes(new ArrayList<RegisterAttribute>() {{
            add(new RegisterAttribute("RW_PROTECTION_A1", " Area 1 access rights\n", 3));
            add(new RegisterAttribute("MEM_SPLIT", "0: one area\n1: memory split in two areas\n", SPLIT_MASK));
            add(new RegisterAttribute("RFU", "RFU", 248));
        }});
    }

    public static Area1SecurityAttribute create(EasDynConfigProtocol transport, int address) {
        return new Area1SecurityAttribute(transport, address,
                "Area1SecurityAttribute",
                "Bits [1:0] : Area 1 access rights\n" +
                        "Bit 2 : Memory split in two areas\n" +
                        "Bits [7:3] : RFU",
                AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
    }

    public boolean isSingleArea() throws CommandException {
        // A value of 0x03 gives 0x03 & 0x04 = 0, so one area; a value of 0x04 gives a non-zero
        // result, so memory is split in two.
        return (getValue() & SPLIT_MASK) == 0;
    }
}
