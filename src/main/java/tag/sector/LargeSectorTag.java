package tag.sector;

import com.nfc.sdk.Session;
import tag.memory.SectorTag;

public class LargeSectorTag extends SectorTag {
	public LargeSectorTag(Session session, byte[] systemInfoFlags) {
		super(session, systemInfoFlags,64,32);
		// 8*1024 = 8192. Set after super(), so it replaces any size SectorTag stored.
		size=8*1024;
		setSectorSize(32);
	}
}
