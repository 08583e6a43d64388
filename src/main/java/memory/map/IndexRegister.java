/*
 * Describes the index register. PrimaryRegister also uses address 0x00; each object reads the tag
 * on its own first getValue and keeps that value until reset.
 */
package memory.map;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class IndexRegister extends Register {
	public IndexRegister(EasDynConfigProtocol protocol, int address, String name, String description,
			AccessMode access, DataWidth dataWidth) {
		super(protocol, address, name, description, access, dataWidth);
	}

	/**
	 * This is an 8-bit read/write register at address 0x00.
	 */
	public static IndexRegister create(EasDynConfigProtocol protocol) {
		return new IndexRegister(protocol, 0x00, "Index", "Index register",
				AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
