/*
 * Models the numbered block registers read through EasDynConfigProtocol. create maps number n to
 * address 0x04 + 2(n - 1), so block 3 is at 0x08. A number outside 1 to 4 is not rejected and
 * gives an address outside that range.
 */
package memory.map;

import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class BlockPage extends Register {
	public BlockPage(EasDynConfigProtocol protocol, int address, String name, String description,
			AccessMode access, DataWidth dataWidth) {
		super(protocol, address, name, description, access, dataWidth);
	}

	/**
	 * Block pages 1 to 4 sit at the even addresses 0x04 to 0x0A.
	 */
	public static BlockPage create(EasDynConfigProtocol protocol, int number) {
		return new BlockPage(protocol, 0x04 + 2 * (number - 1), "Block" + number, "Data block " + number + " register",
				AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
