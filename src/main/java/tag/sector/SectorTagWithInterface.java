/*
 * Sets up a sized tag that selects sector 32 and sets its transport flags to 0x22. It then
 * attaches a block reader and, when possible, a sector access object over the same transport.
 */
package tag.sector;

import nfc.tag.core.CommandException;
import nfc.tag.core.Lockable2;
import nfc.tag.core.Log2;
import nfc.tag.core.Session;
import tag.memory.AreaProvider;
import tag.memory.BlockReader;
import tag.memory.SectorAccess;
import tag.memory.SizedTagBase;
import tag.memory.TagMarker;

public class SectorTagWithInterface extends SizedTagBase implements Lockable2,AreaProvider, TagMarker {
	protected int sectorSize=4;
	protected int sectorCount=32;
	protected SectorAccess sectorInterface;

	public SectorTagWithInterface(Session session, byte[] uid) {
		super(session,uid);
		setCurrentSector(32);
		transport.setFlags((byte) 0x22);
		blockInfo = new BlockReader(transport);
		// The field initializers run before this body, so the values 4 and 32 are used here. If
		// construction fails, the object is not registered, the failure is logged, and
		// sectorInterface stays null.
		try {
			sectorInterface=new SectorAccess(transport, sectorSize, sectorCount);
			notifier.register(sectorInterface);
		} catch (CommandException e) {
			Log2.log("No support for sector interface");
		}
	}
}
