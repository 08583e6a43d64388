package tag.memory2;

import nfc.tag.core.Session;

public class Memory64 extends MemoryBase {
	public Memory64(Session session, byte[] uid) {
		super(session, uid);
		memorySize=64;
	}

	/**
	 * Returns the memorySize field, which this constructor sets to 64.
	 */
	@Override
	public int getSize() {
		return memorySize;
	}
}
