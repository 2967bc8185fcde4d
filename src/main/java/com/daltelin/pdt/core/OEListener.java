package com.daltelin.pdt.core;

/**
 * OEEvent can be sent to a listener. The listener allows to access the external libraries.
 */
public interface OEListener {
	
	// Action for each event
	public void handleEvent(OEEvent ev);
}
