/*
 * Describes the lock register. Its value is fetched through EasDynConfigProtocol on the first
 * getValue and is cached in this object until reset is called.
 */
package memory.map;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class LockPage extends Register {
	public LockPage(EasDynConfigProtocol protocol, int address, String name, String description,
			AccessMode access, DataWidth dataWidth) {
		super(protocol, address, name, description, access, dataWidth);
	}

	/**
	 * This is an 8-bit read/write register at address 0x0E.
	 */
	public static LockPage create(EasDynConfigProtocol protocol) {
		return new LockPage(protocol, 0x0E, "Lock", "Lock register",
				AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
