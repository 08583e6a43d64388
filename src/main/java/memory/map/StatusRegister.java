/*
 * Describes the read-only status register at 0x02, shared with HeaderRegister. Its value is
 * fetched on the first getValue and kept in this object until reset.
 */
package memory.map;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class StatusRegister extends Register {
	public StatusRegister(EasDynConfigProtocol protocol, int address, String name, String description,
			AccessMode access, DataWidth dataWidth) {
		super(protocol, address, name, description, access, dataWidth);
	}

	/**
	 * This is an 8-bit read-only register at address 0x02.
	 */
	public static StatusRegister create(EasDynConfigProtocol protocol) {
		return new StatusRegister(protocol, 0x02, "Status", "Status register",
				AccessMode.REGISTER_READ_ONLY, DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
