/*
 * Runs DirectoryWalker over a temporary tree. createFiles builds one-byte files, the walker hands
 * each matching file's path to a visitor, and relative turns those paths into root-relative names
 * so the visit order can be compared as a list. Both the visitor's boolean result and the progress
 * monitor's cancel flag end a walk early.
 */
package com.daltelin.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Walking a folder tree for the files of some extensions.
 */
class DirectoryWalkerTest {

    @TempDir
    Path root;

    /**
     * The visitors fill this list in visiting order, so the assertions check the order as well as
     * which files were found.
     */
    private final List<String> visited = new ArrayList<String>();

    private void createFiles(String... names) throws Exception {
        for (String name : names) {
            Path file = root.resolve(name);
            // Creates any sub-folders named in the path, such as sub/deeper, before the file is
            // written.
            Files.createDirectories(file.getParent());
            Files.write(file, new byte[] { 1 });
        }
    }

    private String relative(String file) {
        // The walker hands over plain path strings. Relativizing them against the same root gives
        // names such as sub/d.r.
        return root.relativize(new File(file).toPath()).toString();
    }

    @Test
    void visitsTheFilteredFilesOfAllSubFolders() throws Exception {
        // The filter "R,r" is expected to match the extension in both cases given. The file named
        // r has no extension, and c.p and f.cls have other extensions, so none of the three are
        // visited.
        createFiles("a.r", "b.R", "c.p", "r", "sub/d.r", "sub/deeper/e.r", "sub/f.cls");
        DirectoryWalker walker = new DirectoryWalker(root.toString());
        // A null monitor is accepted, and the walk then runs without one.
        walker.setProgressMonitor(null);
        walker.setFilter("R,r");
        walker.accept(file -> visited.add(relative(file)));
        assertEquals(List.of("a.r", "b.R", "sub/d.r", "sub/deeper/e.r"), visited);
    }

    @Test
    void stopsWhenTheVisitorSaysSoOrTheMonitorIsCanceled() throws Exception {
        createFiles("a.r", "sub/b.r", "sub/c.r", "z.r");
        DirectoryWalker walker = new DirectoryWalker(root.toString());
        walker.setFilter("r");
        // add returns true, so the visitor returns true after the first file and false after the
        // second, which ends the walk after two visits.
        walker.accept(file -> visited.add(relative(file)) && visited.size() < 2);
        assertEquals(List.of("a.r", "sub/b.r"), visited);

        visited.clear();
        NullProgressMonitor monitor = new NullProgressMonitor();
        // A monitor that is already canceled before the walk starts gives no visits at all.
        monitor.setCanceled(true);
        walker.setProgressMonitor(monitor);
        walker.accept(file -> visited.add(file));
        assertEquals(List.of(), visited);
    }
}
