/*
 * Another PartialMemoryMap subtype that adds nothing; construction only forwards session and uid.
 */
package memory.map;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

public class TinyMemoryMap extends PartialMemoryMap {


    /**
     * Constructor
     */

    public
    TinyMemoryMap(Session session, byte[] uid) throws CommandException {
        super(session, uid);
    }


}
