/*
 * Same setup as the 16 variant, but passes 64 and 32 to the SectorTag constructor.
 */
package tag.sector;

import nfc.tag.core.Session;
import tag.memory.AreaProvider;
import tag.memory.SectorTag;
import tag.memory.TagMarker;

public class SectorTag64 extends SectorTag implements AreaProvider, TagMarker {
	public SectorTag64(Session session, byte[] uid) {
		super(session, uid,64,32);
		setCurrentSector(32);
		transport.setFlags((byte) 0x22);
	}
}
