/*
 * Extends BaseTag directly, so it keeps the BaseProxyTag file object and has no GPO list;
 * memorySize becomes 8192.
 */
package tag.vicinity.variant;

import nfc.tag.core.CommandException;
import nfc.tag.core.Measurable;
import nfc.tag.core.Resettable;
import nfc.tag.core.Session;

public class Tag8192Alt extends BaseTag implements Resettable, Measurable {

   public Tag8192Alt(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      memorySize = 8192;
   }
}
