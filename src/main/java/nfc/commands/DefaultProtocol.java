/*
 * Empty ProtocolOperations implementation whose constructor ignores the given session and keeps no
 * state.
 */
package nfc.commands;

import nfc.tag.core.Session;

public class DefaultProtocol implements ProtocolOperations {

    public DefaultProtocol(Session session) {
    }
}
