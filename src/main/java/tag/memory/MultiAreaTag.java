package tag.memory;

import nfc.tag.core.CommandException;
import nfc.tag.core.Log2;
import nfc.tag.core.Measurable;
import nfc.tag.core.Session;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiAreaTag extends SizedTagBase implements Measurable, AreaProvider {
   //handles tags with multiple memory areas

   protected List<AreaDescriptor> areas = new ArrayList<AreaDescriptor>();

   public MultiAreaTag(Session session, byte[] uid) {
      super(session, uid);
   }

   //get start of area
   public abstract int getAreaStart(int area) throws CommandException;

   //get length of area
   public abstract int getAreaLength(int area) throws CommandException;

   //does index refer to a valid area?
   protected boolean isValidArea(int area) throws CommandException {
      // Areas are 1-based: with 3 areas only 1, 2 and 3 pass; 0 never does.
      return area >= 1 && area <= getAreaCount();
   }

   //size the memory from its block count
   protected void initMemory(int blockCount) {
      memorySize = blockCount * getBytesPerBlock();
   }

   //get number of areas
   abstract public int getAreaCount() throws CommandException;

   //initialize area descriptors
   protected void initAreas() throws CommandException {
      //detach previous area descriptors
      for(AreaDescriptor area: areas)
      {
         // Unregister old descriptors before clearing the list, or notifier would keep ones this
         // class can no longer reach.
         notifier.unregister(area);
      }
      areas.clear();

      //scan for areas
      for(int i = 1, n = getAreaCount(); i <= n; i++) {
         // An area whose start or length fails is logged and skipped, so areas may be shorter than
         // getAreaCount() and not index-aligned.
         AreaDescriptor area = null;

         try {
            area = new AreaDescriptor(this, getAreaStart(i), getAreaLength(i), selector);
         } catch (CommandException ce) {
            Log2.warn("Failed to initialize Area " + i);
         }

         if (area != null) {
            areas.add(area);
            notifier.register(area);
         }
      }
   }
}
