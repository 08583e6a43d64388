package memory.map;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.Register;
import nfc.commands.EasDynConfigProtocol;

public class AccessPage extends Register {
	public AccessPage(EasDynConfigProtocol protocol, int address, String name, String description,
			AccessMode access, DataWidth dataWidth) {
		super(protocol, address, name, description, access, dataWidth);
	}

	/**
	 * Access pages 1 to 3 sit at the odd addresses 0x05 to 0x09.
	 */
	public static AccessPage create(EasDynConfigProtocol protocol, int number) {
		return new AccessPage(protocol, 0x05 + 2 * (number - 1), "Access" + number, "Area " + number + " end register",
				AccessMode.REGISTER_READ_WRITE, DataWidth.REGISTER_DATA_ON_8_BITS);
	}

	/**
	 * The value counts the area's end in units of 8 blocks: value 0 ends the area at block 7.
	 */
	public int getAreaEnd() throws CommandException {
		return 8 * BitUtil.toUnsigned(getValue()) + 7;
	}
}
