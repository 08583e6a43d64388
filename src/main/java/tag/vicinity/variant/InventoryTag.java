package tag.vicinity.variant;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;
import app.file.GpoStates;

import java.util.ArrayList;
import java.util.List;

/**
 * An ISO 15693 inventory tag.
 **/

public class InventoryTag extends BaseTag implements GpoStates {
   /**
    * Flags available for this type of ISO 15693 card.
    **/
   protected List<GpoState> gpoFlags;

   /**
    * Create a Tag instance for a command session and tag description.
    *
    * @param session     command session.
    * @param uid         the tag's UID.
    * @throws CommandException if the tag cannot be initialized.
    **/
   public InventoryTag(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      // Default for this class; Tag512, Tag2048 and Tag8192 overwrite it after super() returns.
      memorySize = 256;

      // Swap out the BaseTag basicFile; unregister first so dispatcher holds only the ProxyTag.
      dispatcher.unregister(basicFile);
      basicFile = new ProxyTag(this.card);
      dispatcher.register(basicFile);

      // Unlike LegacyInventoryTag, this list starts with GPO_HIGH_IMPEDANCE and has no
      // GPO_FIELD_DETECT.
      gpoFlags = new ArrayList<GpoState>();
      gpoFlags.add(GpoState.GPO_HIGH_IMPEDANCE);
      gpoFlags.add(GpoState.GPO_SESSION_OPENED);
      gpoFlags.add(GpoState.GPO_WIP);
      gpoFlags.add(GpoState.GPO_MIP);
      gpoFlags.add(GpoState.GPO_INTERRUPT);
      gpoFlags.add(GpoState.GPO_STATE_CONTROL);
      gpoFlags.add(GpoState.GPO_RF_BUSY);
   } //InventoryTag()
} //InventoryTag
