/*
 * Accessor fixed to file 0xE101 on the given command channel; its reset does nothing.
 */
package app.file;

import nfc.tag.core.Resettable;
import nfc.commands.FileCommands;

public class BasicFile extends FileAccessor implements Resettable {


    public BasicFile(FileCommands cardProtocol) {
        super(cardProtocol, 0xE101);
    }

    @Override
    public void reset() {

    }
}
