/*
 * Sets memorySize to 256 after the shared base constructor runs.
 */
package tag.memory2;

import nfc.tag.core.Session;

public class Memory256 extends MemoryBase {

	public Memory256(Session session, byte[] uid) {
		super(session, uid);
		memorySize=256;
	}

}
