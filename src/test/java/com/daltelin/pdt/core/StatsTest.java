/*
 * Checks performance logging end to end. The log-level property is set to 4 before the plug-in is
 * fetched, which turns Stats.PERF on. A workspace file is opened through the file-buffer manager
 * to get a document tied to a path. Stats.log buffers one entry for that document, and
 * persistBuffer moves it into the plug-in's log, where a listener captures it.
 */
package com.daltelin.pdt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IDocument;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Performance logging, turned on by -Doeide.logging=4 when the plug-in starts: entries are buffered (with the
 * location of the document's file) and written to the plug-in's log when the buffer is persisted.
 */
@Tag("platform")
class StatsTest {

    @Test
    void performanceEntriesGoToTheLogWhenPersisted() throws Exception {
        // Must be set before EclipsePlatform.plugin(), because the level is read when the plug-in
        // starts.
        System.setProperty(OECommonServicesPlugin.LOG_LEVEL_ARGUMENT, "4");
        OECommonServicesPlugin plugin = EclipsePlatform.plugin();
        EclipseWorkbench.display();
        assertTrue(Stats.PERF);

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("stats");
        // Created and opened with no progress monitor. The project name becomes the first segment
        // of the path in the expected message.
        project.create(null);
        project.open(null);
        IFile file = project.getFile("a.p");
        file.create(new ByteArrayInputStream("MESSAGE 1.\n".getBytes()), true, null);
        ITextFileBufferManager manager = ITextFileBufferManager.DEFAULT;
        // Connecting makes the buffer manager hold the file's document. The document is used only
        // while connected, and disconnect in finally releases it.
        manager.connect(file.getFullPath(), LocationKind.IFILE, null);
        try {
            IDocument doc = manager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE).getDocument();
            // The expected message below shows the duration 2500 as Duration:2 and the 42 as
            // TimeStamp:42, along with the file's workspace path.
            Stats.log(Stats.Activity.LEXING, 2500, 42, doc);
        } finally {
            manager.disconnect(file.getFullPath(), LocationKind.IFILE, null);
        }
        // The entry waits in the static buffer until it is persisted.
        assertEquals(1, Stats.statusBuffer.size());

        List<IStatus> logged = new ArrayList<IStatus>();
        ILogListener listener = (status, id) -> logged.add(status);
        plugin.getLog().addLogListener(listener);
        try {
            // The listener is attached only for this call, so the single status it sees is the
            // persisted entry.
            Stats.persistBuffer();
        } finally {
            plugin.getLog().removeLogListener(listener);
        }
        // Persisting empties the buffer and writes exactly one status.
        assertTrue(Stats.statusBuffer.isEmpty());
        assertEquals(1, logged.size());
        assertEquals("[PERF-lexing] \t\tDuration:2 \t\tTimeStamp:42 \t\t[Path:/stats/a.p] \t\t[Description:Lexing time.] ",
                logged.get(0).getMessage());
    }
}
