/*
 * Describes the configuration register as a Register. Its value comes from
 * EasDynConfigProtocol.readConfigDefault on the first getValue and is cached until reset.
 */
package memory.map;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class ConfigPage extends Register {
	public ConfigPage(EasDynConfigProtocol protocol, int address, String name, String description,
			AccessMode access, DataWidth dataWidth) {
		super(protocol, address, name, description, access, dataWidth);
	}

	/**
	 * This is an 8-bit read/write register at address 0x0F.
	 */
	public static ConfigPage create(EasDynConfigProtocol protocol) {
		return new ConfigPage(protocol, 0x0F, "Config", "Configuration register",
				AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
