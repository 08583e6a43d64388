/*
 * Describes the read-only security header register. CounterPage also uses address 0x0D; each
 * object keeps its own cached value, read on first getValue, until reset.
 */
package memory.map;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class SecurityRegister extends Register {
	public SecurityRegister(EasDynConfigProtocol protocol, int address, String name, String description,
			AccessMode access, DataWidth dataWidth) {
		super(protocol, address, name, description, access, dataWidth);
	}

	/**
	 * Header register at address 0x0D.
	 */
	public static SecurityRegister create(EasDynConfigProtocol protocol) {
		return new SecurityRegister(protocol, 0x0D, "Security", "Header security register",
				AccessMode.REGISTER_READ_ONLY, DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
