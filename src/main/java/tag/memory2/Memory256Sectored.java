/*
 * Sets memorySize to 256, then selects sector 64 after base construction.
 */
package tag.memory2;

import nfc.tag.core.Session;

public class Memory256Sectored extends MemoryBase {

	public Memory256Sectored(Session session, byte[] uid) {
		super(session, uid);
		memorySize=256;
		setCurrentSector(64);
	}
}
