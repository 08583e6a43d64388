/*
 * Describes the read-only header register at 0x00. IndexRegister also uses that address; each
 * object fetches and caches its value independently until reset.
 */
package memory.map;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class PrimaryRegister extends Register {
	public PrimaryRegister(EasDynConfigProtocol protocol, int address, String name, String description,
			AccessMode access, DataWidth dataWidth) {
		super(protocol, address, name, description, access, dataWidth);
	}

	/**
	 * Header register at address 0x00.
	 */
	public static PrimaryRegister create(EasDynConfigProtocol protocol) {
		return new PrimaryRegister(protocol, 0x00, "Primary", "Header register 0",
				AccessMode.REGISTER_READ_ONLY, DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
