/*
 * Describes the data page register. Its value is fetched through EasDynConfigProtocol on the first
 * getValue and is kept in this object until reset.
 */
package memory.map;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class DataPage extends Register {
	public DataPage(EasDynConfigProtocol protocol, int address, String name, String description,
			AccessMode access, DataWidth dataWidth) {
		super(protocol, address, name, description, access, dataWidth);
	}

	/**
	 * This is an 8-bit read/write register at address 0x03.
	 */
	public static DataPage create(EasDynConfigProtocol protocol) {
		return new DataPage(protocol, 0x03, "DataPage", "Data page register",
				AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
