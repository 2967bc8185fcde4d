/*
 * Checks that NamePool hands back one shared instance for equal strings, through both a thread's
 * pool and the static cache. It also checks that getInstance gives each thread its own pool and
 * the same pool on every call within that thread.
 */
package com.daltelin.pdt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * Interning strings in the per-thread and the shared name pools.
 */
class NamePoolTest {

    @Test
    void equalStringsComeBackAsOneInstance() throws Exception {
        NamePool pool = NamePool.getInstance();
        // new String makes a distinct object each time, so assertSame passes only if lookup
        // returns a pooled instance instead of its argument.
        String first = pool.lookup(new String("Customer"));
        assertSame(first, pool.lookup(new String("Customer")));
        // For "CHARACTER" the expected result is the literal instance itself, not just an equal
        // string.
        assertSame("CHARACTER", pool.lookup(new String("CHARACTER")));

        String cached = NamePool.getCachedValue(new String("Order"));
        assertSame(cached, NamePool.getCachedValue(new String("Order")));

        // each thread has its own pool
        NamePool[] other = new NamePool[1];
        // The other thread stores its pool in an array slot, and join makes that write visible
        // here before the comparison.
        Thread thread = new Thread(() -> other[0] = NamePool.getInstance());
        thread.start();
        thread.join();
        assertSame(pool, NamePool.getInstance());
        assertEquals(false, pool == other[0]);
    }
}
