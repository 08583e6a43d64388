/*
 * Describes the read-only header register at 0x02. StatusRegister uses the same address, and each
 * object fetches and caches its own copy of the value.
 */
package memory.map;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class HeaderRegister extends Register {
	public HeaderRegister(EasDynConfigProtocol protocol, int address, String name, String description,
			AccessMode access, DataWidth dataWidth) {
		super(protocol, address, name, description, access, dataWidth);
	}

	/**
	 * Header register at address 0x02.
	 */
	public static HeaderRegister create(EasDynConfigProtocol protocol) {
		return new HeaderRegister(protocol, 0x02, "Header", "Header register 2",
				AccessMode.REGISTER_READ_ONLY, DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
