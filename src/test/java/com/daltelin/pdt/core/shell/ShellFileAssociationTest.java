package com.daltelin.pdt.core.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.EarlyStartup;
import com.daltelin.pdt.core.EclipsePlatform;
import com.daltelin.pdt.core.ui.ExternalFileEditorInput;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opening the file named by -Doeide.file at startup: EarlyStartup hands it to ShellFileAssociation, which
 * opens it on the display thread in the workbench's default editor for it, through an editor input of the
 * workspace file or, outside the workspace, of the local file. No workbench runs here: the chain is followed
 * up to the workbench and the editor input.
 */
@Tag("platform")
class ShellFileAssociationTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void plugin() throws Exception {
        EclipsePlatform.plugin();
    }

    @Test
    void earlyStartupOpensTheNamedFileOnTheDisplayThread() throws Exception {
        Path file = Files.writeString(dir.resolve("hello.p"), "DISPLAY \"hello\".\n");
        Display display = Display.getDefault();
        System.setProperty(ShellFileAssociation.OEIDE_FILE, file.toString());
        try {
            new EarlyStartup().earlyStartup();
        } finally {
            System.clearProperty(ShellFileAssociation.OEIDE_FILE);
        }
        RuntimeException noWorkbench = assertThrows(RuntimeException.class, () -> {
            while (display.readAndDispatch()) {
                // runs the posted opening
            }
        });
        assertTrue(String.valueOf(noWorkbench).contains("Workbench has not been created yet"), noWorkbench.toString());

        // extensions that are not supported, or filtered out, are not opened: the workbench is not asked
        ShellFileAssociation pOnly = new ShellFileAssociation("p,cls");
        pOnly.openFileInEditorSync(dir.resolve("readme.txt").toString());
        pOnly.setFilterExtensions("p");
        pOnly.openFileInEditorSync(file.toString());
    }

    @Test
    void editorInputOfWorkspaceOrLocalFile() throws Exception {
        Method inputOf = ShellFileAssociation.class.getDeclaredMethod("getEditorInputFromPath", IPath.class);
        inputOf.setAccessible(true);
        ShellFileAssociation association = new ShellFileAssociation();

        Path file = Files.writeString(dir.resolve("outside.p"), "MESSAGE 1.\n");
        IEditorInput input = (IEditorInput) inputOf.invoke(association, IPath.fromOSString(file.toString()));
        assertTrue(input instanceof ExternalFileEditorInput, String.valueOf(input));
        assertEquals("outside.p", input.getName());
        assertEquals(file.toUri(), ((ExternalFileEditorInput) input).getURI());

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
        project.create(null);
        project.open(null);
        IFile inWorkspace = project.getFile("inside.p");
        inWorkspace.create(new ByteArrayInputStream("MESSAGE 2.\n".getBytes()), true, null);
        input = (IEditorInput) inputOf.invoke(association, inWorkspace.getLocation());
        assertEquals(inWorkspace, ((FileEditorInput) input).getFile());

        assertNull(inputOf.invoke(association, IPath.fromOSString(dir.resolve("missing.p").toString())));
    }
}
