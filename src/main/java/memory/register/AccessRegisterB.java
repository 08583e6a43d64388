/*
 * An AccessRegister with nothing added; construction only forwards session and uid.
 */
package memory.register;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

public class AccessRegisterB extends AccessRegister {

    public AccessRegisterB(Session session, byte[] uid) throws CommandException {
        super(session, uid);
    }


}
