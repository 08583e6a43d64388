/*
 * A Type 2 tag with the Type2Commands defaults: 4-byte blocks, 4 blocks per read and 1 block per
 * write.
 */
package nfc.commands;

import nfc.tag.core.Session;

public class Type2Tag extends Type2Commands {


    public Type2Tag(Session session) {
        super(session);
    }
}
