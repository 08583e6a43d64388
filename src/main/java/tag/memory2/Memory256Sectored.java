package tag.memory2;

import com.nfc.sdk.Session;

public class Memory256Sectored extends MemoryBase {

	public Memory256Sectored(Session session, byte[] systemInfoFlags) {
		super(session, systemInfoFlags);
		size=256;
		// Same 256 size as Memory256; the only difference is this 64 sector size.
		setSectorSize(64);
	}
}
