/*
 * A PartialMemoryMap subtype with no members of its own; construction just forwards session and
 * uid.
 */
package memory.map;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

public class ExtendedMemoryMap extends PartialMemoryMap {


    /**
     * Constructor
     */

    public
    ExtendedMemoryMap(Session session, byte[] uid) throws CommandException {
        super(session, uid);
    }


}
