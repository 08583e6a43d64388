package tag.sector;

import com.nfc.sdk.CommandException;
import com.nfc.sdk.Lockable2;
import com.nfc.sdk.Log2;
import com.nfc.sdk.Session;
import tag.memory.AreaProvider;
import tag.memory.BlockReader;
import tag.memory.SectorAccess;
import tag.memory.SizedTagBase;
import tag.memory.TagMarker;

public class SectorTagWithInterface extends SizedTagBase implements Lockable2,AreaProvider, TagMarker {
	protected int sectorSize=4;
	protected int sectorCount=32;
	protected SectorAccess sectorInterface;

	public SectorTagWithInterface(Session session, byte[] systemInfoFlags) {
		super(session,systemInfoFlags);
		setSectorSize(32);
		// The transport is configured before BlockReader and SectorAccess are built on it below.
		transport.configure((byte) 0x22);
		blockInfo = new BlockReader(transport);
		try {
			// The field initializers have already run here, so SectorAccess receives the current
			// sectorSize and sectorCount values.
			sectorInterface=new SectorAccess(transport, sectorSize, sectorCount);
			notifier.addListener(sectorInterface);
		} catch (CommandException e) {
			Log2.log("No support for sector interface");
		}
	}
}
