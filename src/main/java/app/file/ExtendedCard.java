package app.file;

import nfc.tag.core.CommandException;

/**
 * Adds nothing to Card; the constructor passes straight through.
 */
public class ExtendedCard extends Card {

    public ExtendedCard(nfc.tag.core.Session session, byte[] uid) throws CommandException {
        super(session, uid);
    }

}
