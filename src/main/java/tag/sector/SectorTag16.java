/*
 * Builds a sector tag with arguments 16 and 32, selects sector 32, then sets the inherited
 * transport's flags to 0x22.
 */
package tag.sector;

import nfc.tag.core.Session;
import tag.memory.AreaProvider;
import tag.memory.SectorTag;
import tag.memory.TagMarker;

public class SectorTag16 extends SectorTag implements AreaProvider, TagMarker {
	public SectorTag16(Session session, byte[] uid) {
		super(session, uid,16,32);
		setCurrentSector(32);
		transport.setFlags((byte) 0x22);
	}

}
