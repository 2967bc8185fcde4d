package com.daltelin.pdt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Performance logging in the running plug-in: off unless the log level asks for it; the location logged
 * for a document is that of its file buffer.
 */
@Tag("platform")
class StatsTest {

    @Test
    void performanceLogOffAndDocumentLocations() throws Exception {
        EclipsePlatform.plugin();
        assertFalse(Stats.PERF);
        Stats.log(Stats.Activity.LEXING, 1000, System.currentTimeMillis());
        assertTrue(Stats.statusBuffer.isEmpty());

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("stats");
        project.create(null);
        project.open(null);
        IFile file = project.getFile("a.p");
        file.create(new ByteArrayInputStream("MESSAGE 1.\n".getBytes()), true, null);
        ITextFileBufferManager manager = ITextFileBufferManager.DEFAULT;
        manager.connect(file.getFullPath(), LocationKind.IFILE, null);
        try {
            IDocument doc = manager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE).getDocument();
            assertEquals(file.getFullPath(), Stats.getLocation(doc));
        } finally {
            manager.disconnect(file.getFullPath(), LocationKind.IFILE, null);
        }
        assertNull(Stats.getLocation(new Document("MESSAGE 2.")));
    }
}
