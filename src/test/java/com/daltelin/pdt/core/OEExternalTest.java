/*
 * Checks that OEExternal's shared instance forwards events to an added listener and stops once the
 * listener is removed. Of two events sent on either side of the removal, only the first, with its
 * type and source, must arrive.
 */
package com.daltelin.pdt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * External listeners get the events the IDE sends, until they are removed.
 */
class OEExternalTest {

    @Test
    void listenersGetEventsUntilRemoved() {
        List<OEEvent> events = new ArrayList<OEEvent>();
        // A method reference to add, so each delivered event is recorded in arrival order.
        OEListener listener = events::add;
        OEExternal.getDefault().addOEListener(listener);
        OEExternal.getDefault().sendOEEvent(OEEvent.OE_SAVE, "demo.p");
        // The default instance is shared, so removing the listener here also keeps later events in
        // the JVM out of this list.
        OEExternal.getDefault().removeOEListener(listener);
        OEExternal.getDefault().sendOEEvent(OEEvent.OE_COMPILE_AFTER, "demo.p");

        assertEquals(1, events.size());
        assertEquals(OEEvent.OE_SAVE, events.get(0).getEventType());
        assertEquals("demo.p", events.get(0).getEventSource());
    }
}
