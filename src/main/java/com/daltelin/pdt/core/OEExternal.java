package com.daltelin.pdt.core;

import java.util.ArrayList;
import java.util.List;

/**
 * OEExternal represents external listeners for the Progress Developer Studio for OpenEdge.
 *
 */
public class OEExternal {

   /**
    * The list is unsynchronized. Listeners are called in the order they were added, and one added
    * twice receives each event twice.
    */
   private List listeners = new ArrayList();
   private static OEExternal instance;

   public static OEExternal getDefault() {
      if (instance == null) {
         instance = new OEExternal();
      }
      return instance;
   }

   // Add an external listener
   public void addOEListener(OEListener listener) {
      getDefault().listeners.add(listener);
   }

   // Remove an external listener
   public void removeOEListener(OEListener listener) {
      listeners.remove(listener);
   }

   // Trigger the event through the external listener
   public void sendOEEvent(int event, Object source) {
      OEEvent ev = new OEEvent(event, source);
      // The size is re-read on every pass, so a listener added during dispatch also receives this
      // event. A listener that throws stops delivery to the rest.
      for (int i = 0; i < listeners.size(); i++) {
         ((OEListener) listeners.get(i)).handleEvent(ev);
      }
   }
}
