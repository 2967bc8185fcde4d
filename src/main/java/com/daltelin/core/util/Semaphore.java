package com.daltelin.core.util;

/**
 * Semaphore guarding the use of a runtime (AVM) by one request at a time.
 *
 */
public class Semaphore extends java.util.concurrent.Semaphore {

	private static final long serialVersionUID = 1L;

	public Semaphore(int permits) {
		super(permits);
	}
}
