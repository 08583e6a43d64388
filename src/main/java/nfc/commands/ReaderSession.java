package nfc.commands;

import nfc.Session;

public class ReaderSession {

    public ReaderSession(Session context) {
    }

}
