/*
 * Extends BaseTag directly, so it keeps the BaseProxyTag file object and has no GPO list;
 * memorySize becomes 2048.
 */
package tag.vicinity.variant;

import nfc.tag.core.CommandException;
import nfc.tag.core.Measurable;
import nfc.tag.core.Resettable;
import nfc.tag.core.Session;

public class Tag2048Alt extends BaseTag implements Resettable, Measurable {

   public Tag2048Alt(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      memorySize = 2048;
   }
}
