/*
 * Holds no state; the constructor accepts a Session and stores nothing.
 */
package nfc.commands;

import nfc.tag.core.Session;

public class ReaderSession {

    public ReaderSession(Session session) {
    }

}
