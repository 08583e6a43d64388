package tag.memory2;

import com.nfc.sdk.Session;

public class Memory64 extends MemoryBase {
	public Memory64(Session session, byte[] systemInfoFlags) {
		super(session, systemInfoFlags);
		size=64;
	}

	/**
	 * Returns the size field, which this constructor sets to 64.
	 */
	@Override
	public int getSize() {
		return size;
	}
}
