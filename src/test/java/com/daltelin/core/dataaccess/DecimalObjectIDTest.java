/*
 * Checks that DecimalObjectID draws new values from the database sequences PUB.seq_Part_1..5
 * through a connector. The tests show that values grow with each draw and that a first part
 * starting at 0 carries into the next part. They also show that isSet is false for a zero or null
 * value and true for any other value, however large.
 */
package com.daltelin.core.dataaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * New object ids built from the sequences PUB.seq_Part_1..5.
 */
class DecimalObjectIDTest {

    /**
     * Closing the pool after each test keeps connections, and any locks they hold, from reaching
     * the next test.
     */
    @AfterEach
    void closePool() {
        TestDatabase.closePool();
    }

    @Test
    void newIdsAreDistinctAndIncreasing() throws Exception {
        TestDatabase.setUp();
        TestDatabase.Connector connector = new TestDatabase.Connector();
        BigDecimal previous = BigDecimal.ZERO;
        for (int i = 0; i < 3; i++) {
            DecimalObjectID id = new DecimalObjectID(connector);
            assertFalse(id.isSet());
            // retrieveValue fills the id from the sequences; before the call, isSet is false.
            assertTrue(id.retrieveValue());
            BigDecimal value = (BigDecimal) id.getValue();
            assertTrue(value.compareTo(previous) > 0, value + " after " + previous);
            previous = value;
        }
        // seq_Part_1 is the least significant part, ten digits wide
        assertEquals(new BigDecimal("3.0"), previous);
        // Nothing stays connected after the ids have been drawn.
        assertFalse(connector.isConnected());
    }

    @Test
    void aWrappedFirstPartCarriesIntoTheSecond() throws Exception {
        // Restarting seq_Part_1 at 0 makes the first draw take the wrap case this test is named
        // for.
        TestDatabase.setUp("CREATE OR REPLACE SEQUENCE PUB.seq_Part_1 START WITH 0 MINVALUE 0");
        DecimalObjectID id = new DecimalObjectID(new TestDatabase.Connector());
        // The preemptive 20-second limit turns a hang inside retrieveValue into a test failure
        // instead of a stalled run.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(20), id::retrieveValue));
        // With part one ten digits wide, the expected 10000000000.0 is 1 carried into the second
        // part with part one at zero.
        assertEquals(new BigDecimal("10000000000.0"), id.getValue());
    }

    @Test
    void idIsSetWhateverItsSize() {
        // 4294967296 is 2^32, just past the unsigned 32-bit range, and it still counts as set.
        assertTrue(new DecimalObjectID(new BigDecimal("4294967296.0")).isSet());
        assertFalse(new DecimalObjectID(new BigDecimal("0.0")).isSet());
        // The cast selects the BigDecimal constructor for the null argument.
        assertFalse(new DecimalObjectID((BigDecimal) null).isSet());
    }
}
