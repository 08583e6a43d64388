/*
 * Describes an 8-bit read/write register split into two attributes: a Pwm control access field in
 * bits 1:0 and RFU bits 7:2. Their masks cover all eight bits without overlap.
 */
package memory.register;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

import java.util.ArrayList;

public class SecurityAttributeRegister extends Register {

    public SecurityAttributeRegister(EasDynConfigProtocol protocol, int address, String name, String description, AccessMode accessMode, DataWidth dataWidth) {
        super(protocol, address, name, description, accessMode, dataWidth);

        setAttributes(new ArrayList<RegisterAttribute>() {
            {
                add(new RegisterAttribute("PwmCtrlSecurityAttribute", "Pwm Control access rights\n", 0b00000011));
                add(new RegisterAttribute("RFU", "RFU", 0b11111100));
            }
        });
    }

    /**
     * Fixes the name, bit-layout description, read/write access and 8-bit width, so callers choose
     * only the protocol and address.
     */
    public static SecurityAttributeRegister create(EasDynConfigProtocol t, int address) {
        return new SecurityAttributeRegister(t,address,"PwmCtrlSecurityAttribute","Bits [1:0] : Pwm Control access rights\nBits [7:2] : RFU", AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);

    }

}
