/*
 * Describes the counter register. Because it is read-only, only getValue applies, and its value is
 * cached after the first read until reset. SecurityRegister uses the same address 0x0D.
 */
package memory.map;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class CounterPage extends Register {
	public CounterPage(EasDynConfigProtocol protocol, int address, String name, String description,
			AccessMode access, DataWidth dataWidth) {
		super(protocol, address, name, description, access, dataWidth);
	}

	/**
	 * This is an 8-bit read-only register at address 0x0D.
	 */
	public static CounterPage create(EasDynConfigProtocol protocol) {
		return new CounterPage(protocol, 0x0D, "Counter", "Counter register",
				AccessMode.REGISTER_READ_ONLY, DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
