/*
 * Sets memorySize to 128 after the shared base constructor runs.
 */
package tag.memory2;

import nfc.tag.core.Session;

public class Memory128 extends MemoryBase {
	public Memory128(Session session, byte[] uid) {
		super(session, uid);
		memorySize=128;
	}
}
