package com.daltelin.pdt.core.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltelin.pdt.core.EarlyStartup;
import com.daltelin.pdt.core.EclipseWorkbench;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ui.ExternalFileEditorInput;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opening the file named by -Doeide.file at startup: EarlyStartup hands it to ShellFileAssociation, which
 * opens it on the display thread in the workbench's default editor for it, through an editor input of the
 * workspace file or, outside the workspace, of the local file. (The text editor's own class cannot be made in
 * the test JVM: the signed jars of org.eclipse.text and org.eclipse.jface.text share a package on its flat class
 * path; the workbench shows an error part for it, with the editor's id and input.)
 */
@Tag("platform")
class ShellFileAssociationTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void workbench() throws Exception {
        // The workbench and its display are started once for all tests, because editors open on
        // the display thread.
        EclipseWorkbench.display();
    }

    @Test
    void earlyStartupOpensTheNamedFileInAnEditor() throws Exception {
        Path file = Files.writeString(dir.resolve("hello.p"), "DISPLAY \"hello\".\n");
        int before = editors();
        // The property is read during earlyStartup. It is cleared in finally so that a later
        // startup does not reopen the file, even if earlyStartup throws.
        System.setProperty(ShellFileAssociation.OEIDE_FILE, file.toString());
        try {
            new EarlyStartup().earlyStartup();
        } finally {
            System.clearProperty(ShellFileAssociation.OEIDE_FILE);
        }
        // The editor opens asynchronously, so poll for up to 500 × 10 ms = 5 s until the editor
        // count changes.
        for (int i = 0; i < 500 && editors() == before; i++)
            Thread.sleep(10);
        IEditorPart editor = activeEditor();
        // The site keeps the default text editor's id even when the workbench shows an error part
        // in its place.
        assertEquals(ShellFileAssociation.DEFAULT_TEXT_EDITOR, editor.getSite().getId());
        // A file outside the workspace is opened through an ExternalFileEditorInput of its local
        // URI.
        assertEquals(file.toUri(), ((ExternalFileEditorInput) editor.getEditorInput()).getURI());
    }

    @Test
    void workspaceFilesUnsupportedExtensionsAndMissingFiles() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
        project.create(null);
        project.open(null);
        IFile inWorkspace = project.getFile("inside.p");
        inWorkspace.create(new ByteArrayInputStream("MESSAGE 2.\n".getBytes()), true, null);
        // A path that lies inside the workspace is opened through the workspace IFile, not the
        // local file.
        new ShellFileAssociation().openFileInEditorSync(inWorkspace.getLocation().toOSString());
        assertEquals(inWorkspace, ((FileEditorInput) activeEditor().getEditorInput()).getFile());

        int before = editors();
        // With the filter "p,cls", readme.txt is refused for its extension and missing.p because
        // it does not exist.
        ShellFileAssociation pOnly = new ShellFileAssociation("p,cls");
        pOnly.openFileInEditorSync(Files.writeString(dir.resolve("readme.txt"), "text").toString());
        pOnly.openFileInEditorSync(dir.resolve("missing.p").toString());
        pOnly.setFilterExtensions("p");
        pOnly.openFileInEditorSync(Files.writeString(dir.resolve("other.p"), "MESSAGE 3.").toString());
        // None of the three calls may add an editor.
        assertEquals(before, editors());
    }

    private static int editors() throws Exception {
        AtomicInteger count = new AtomicInteger();
        // The workbench page is read only on the display thread, hence syncExec.
        EclipseWorkbench.syncExec(() -> count.set(OECommonServicesPlugin.getActivePage().getEditorReferences().length));
        return count.get();
    }

    private static IEditorPart activeEditor() throws Exception {
        AtomicReference<IEditorPart> editor = new AtomicReference<IEditorPart>();
        EclipseWorkbench.syncExec(() -> editor.set(OECommonServicesPlugin.getActivePage().getActiveEditor()));
        return editor.get();
    }
}
