/*
 * A HeaderMemoryMap subtype with nothing of its own; construction only forwards session and uid.
 */
package memory.map;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

public class CompactMemoryMap extends HeaderMemoryMap {


    /**
     * Constructor
     */

    public
    CompactMemoryMap(Session session, byte[] uid) throws CommandException {
        super(session, uid);
    }


}
