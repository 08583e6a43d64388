/*
 * File wrapper that, after LegacyWrapperTag's setup, lists the eight GPO states this tag offers,
 * in order from GPO_NOT_USED to GPO_FIELD_DETECT.
 */
package tag.vicinity.legacy;

import nfc.commands.ExtendedFileCommands;
import app.file.GpoStates;

import java.util.ArrayList;
import java.util.List;

public class LegacyInventoryTag extends LegacyWrapperTag implements GpoStates {
   /**
    * Filled only in the constructor, holding each state once.
    */
   protected List<GpoState> gpoOptions = new ArrayList<GpoState>();

   public LegacyInventoryTag(ExtendedFileCommands commands) {
      super(commands);

      gpoOptions.add(GpoState.GPO_NOT_USED);
      gpoOptions.add(GpoState.GPO_SESSION_OPENED);
      gpoOptions.add(GpoState.GPO_WIP);
      gpoOptions.add(GpoState.GPO_MIP);
      gpoOptions.add(GpoState.GPO_INTERRUPT);
      gpoOptions.add(GpoState.GPO_STATE_CONTROL);
      gpoOptions.add(GpoState.GPO_RF_BUSY);
      gpoOptions.add(GpoState.GPO_FIELD_DETECT);
   }
}
