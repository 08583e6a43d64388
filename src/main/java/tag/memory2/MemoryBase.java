/*
 * Passes the session and UID to SizedTagBase; subclasses set memorySize after this constructor
 * returns.
 */
package tag.memory2;

import nfc.tag.core.Session;
import nfc.commands.ConfigOperations;
import tag.memory.SizedTagBase;

public class MemoryBase extends SizedTagBase implements ConfigOperations {
	
	public MemoryBase(Session session, byte[] uid) {
		super(session,uid);
	}

}
