/*
 * SecureFile that also declares Measurable; construction and behavior are exactly SecureFile's.
 */
package app.file;

import nfc.tag.core.CommandException;
import nfc.tag.core.Measurable;

public class MeasurableCard extends SecureFile implements Measurable {
    public MeasurableCard(nfc.tag.core.Session session, byte[] uid) throws CommandException {
        super(session, uid);
    }
}
