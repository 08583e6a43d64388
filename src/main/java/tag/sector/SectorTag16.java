package tag.sector;

import com.nfc.sdk.Session;
import tag.memory.AreaProvider;
import tag.memory.SectorTag;
import tag.memory.TagMarker;

public class SectorTag16 extends SectorTag implements AreaProvider, TagMarker {
	public SectorTag16(Session session, byte[] systemInfoFlags) {
		// Differs from SectorTag64 only in passing 16 instead of 64 to SectorTag.
		super(session, systemInfoFlags,16,32);
		setSectorSize(32);
		transport.configure((byte) 0x22);
	}

}
