/*
 * Runs one BgJob and one FgJob and records the thread each task runs on. The background job is
 * awaited with join, and its task must run off the test thread. The foreground job is posted to
 * the display, so the test pumps that display's event loop itself until a result appears, for at
 * most ten seconds. Its task must then have run on the display thread.
 */
package com.daltelin.pdt.core.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * Background jobs run their task in a worker thread, UI jobs on the display thread.
 */
class JobsTest {

    @Test
    void bgJobRunsInTheBackground() throws Exception {
        AtomicReference<Thread> ran = new AtomicReference<Thread>();
        BgJob job = new BgJob("background", () -> ran.set(Thread.currentThread()));
        job.schedule();
        job.join();
        assertEquals(IStatus.OK, job.getResult().getSeverity());
        assertNotSame(Thread.currentThread(), ran.get());
        // The job must also expose a progress monitor once it has run.
        assertNotNull(job.getMonitor());
    }

    @Test
    void fgJobRunsOnTheDisplayThread() throws Exception {
        Display display = Display.getDefault();
        AtomicReference<Thread> ran = new AtomicReference<Thread>();
        FgJob job = new FgJob("foreground", () -> ran.set(Thread.currentThread()));
        job.setDisplay(display);
        job.schedule();
        long end = System.currentTimeMillis() + 10000;
        // join could not serve here, since the job needs this display's events dispatched.
        // getResult stays null until the job ends, and when readAndDispatch finds nothing to do
        // the loop sleeps 10 ms instead of spinning.
        while (job.getResult() == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch())
                Thread.sleep(10);
        }
        assertEquals(IStatus.OK, job.getResult().getSeverity());
        assertSame(display.getThread(), ran.get());
    }
}
