package com.daltelin.pdt.core;

/**
 * OEEvent can be sent to an external listener. It has an event type and event data.
 */
public class OEEvent {

   // Enumeration for all event types
   public static final int OE_PLUGIN_START = 1;
   /**
    * Listeners compare against these values, and codes jump from 12 to 31, so existing numbers
    * must keep their values.
    */
   public static final int OE_PLUGIN_STOP = 2;
   public static final int OE_RUN4GL_RETURN = 3;
   public static final int OE_DEBUG_INITIATE = 4;
   public static final int OE_DEBUG_START = 5;
   public static final int OE_DEBUG_STOP = 6;
   public static final int OE_SAVE = 7;
   public static final int OE_RUN4GL_START = 8;
   public static final int OE_RUNTIME_START = 9;
   public static final int OE_RUNTIME_STOP = 10;
   public static final int OE_DEBUG_LINEBREAKPOINT = 11;
   public static final int OE_PROPATH_CHANGE = 12;
   public static final int OE_RUNTIME_CONNECT = 31;
   public static final int OE_COMPILE_BEFORE = 32;
   public static final int OE_COMPILE_AFTER = 33;
   
   // Attributes of OEEvent, event type and event data
   private int eventtype;
   private Object eventsource;

   // Constructor
   public OEEvent(int type, Object source) {
      // The source is stored as given and may be null. What it holds depends on the event type.
      eventsource = source;
      eventtype = type;
   }

   // Get the event type
   public int getEventType() {
      return eventtype;
   }

   // Get the event data
   public Object getEventSource() {
      return eventsource;
   }
}
