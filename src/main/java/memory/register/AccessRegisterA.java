package memory.register;

import nfc.sdk.core.CommandException;
import nfc.sdk.core.Session;

/**
 * Adds nothing to AccessRegister; shares its one- or two-area layout.
 */
public class AccessRegisterA extends AccessRegister {

    public AccessRegisterA(Session session, byte[] d) throws CommandException {
        super(session, d);
    }


}
