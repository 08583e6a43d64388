/*
 * Describes an 8-bit read/write register at address 0x01 as two named bit fields. The factory is
 * the usual way to get one, and the constructor attaches the field list before returning.
 */
package memory.map;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;
import java.util.ArrayList;
import java.util.List;

public class InterruptPulseRegister extends Register {
	public InterruptPulseRegister(EasDynConfigProtocol protocol, int address, String name, String description,
			AccessMode access, DataWidth dataWidth) {
		super(protocol, address, name, description, access, dataWidth);
		List<RegisterAttribute> attributes = new ArrayList<RegisterAttribute>();
		// The 0x07 and 0xf8 masks do not overlap and together cover all eight bits, so each bit
		// belongs to exactly one field.
		attributes.add(
				new RegisterAttribute("IT_TIME", 
						"Pulse duration = 301us - IT_TIME x 37.65us +/- 2us\n"
						+ "000: Typical 301.18us duration\n"
						+ "001: Typical 263.53us duration\n"
						+ "010: Typical 225.88us duration\n"
						+ "011: Typical 188.24us duration\n"
						+ "100: Typical 150.59us duration\n"
						+ "101: Typical 112.94us duration\n"
						+ "110: Typical 75.25us duration\n"
						+ "111: Typical 37.65us duration\n", (byte) 0x07));
		attributes.add(
				new RegisterAttribute("RFU", 
						"RFU", (byte) 0xf8));
		setAttributes(attributes);	}


	public static InterruptPulseRegister create(EasDynConfigProtocol protocol) {
		return new InterruptPulseRegister(protocol, 0x01, "IT_Time", "Interrupt pulse duration",
				AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
	}

}
