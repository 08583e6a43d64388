/*
 * Builds a sector tag with arguments 64 and 32, sets memorySize to 8*1024 = 8192, and selects
 * sector 32.
 */
package tag.sector;

import nfc.tag.core.Session;
import tag.memory.SectorTag;

public class LargeSectorTag extends SectorTag {
	public LargeSectorTag(Session session, byte[] uid) {
		super(session, uid,64,32);
		memorySize=8*1024;
		setCurrentSector(32);
	}
}
