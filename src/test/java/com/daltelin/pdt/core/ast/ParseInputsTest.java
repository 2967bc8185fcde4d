/*
 * Tests how ASTManager parses a File, a platform IDocument and a string with a PROPATH context,
 * and how it keeps an AST in step with an edited document. Each test writes its ABL source into a
 * temporary directory. The document test connects a file buffer, builds ASTs at two dlevel values,
 * and then connects the document to the manager. After that it registers a listener that records
 * every AST the manager announces, and closes both connections in reverse order. The include test
 * checks that a resolvable include is expanded in place while an unresolved one only adds a
 * problem.
 */
package com.daltelin.pdt.core.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.EclipsePlatform;
import com.daltelin.pdt.core.ast.model.IASTListener;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ASTManager on the inputs it takes (File, IDocument), the document-synchronized
 * AST with its listeners, and include files found on the PROPATH. The IDocument
 * comes from the file buffers of a running platform (tag "platform").
 */
class ParseInputsTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards, and the include test also
	 * uses it as the PROPATH entry.
	 */
	@TempDir
	Path dir;

	@Test
	void fileFullAndSkeletal() throws Exception {
		File file = dir.resolve("work.p").toFile();
		Files.writeString(file.toPath(), "PROCEDURE p1:\n  DEFINE VARIABLE i AS INTEGER NO-UNDO.\n  i = 1.\nEND PROCEDURE.\n");
		IASTManager manager = ASTManager.getASTManager();
		// The same file is parsed at dlevel 8 and then 1, and each pass must still find procedure
		// p1.
		for (int dlevel : new int[] {8, 1}) {
			ICompilationUnit cu = manager.createAST(file, null, null, 0, dlevel);
			assertNotNull(cu, "dlevel " + dlevel);
			assertEquals("p1", cu.getProcedures().get(0).getName());
		}
	}

	@Test
	@Tag("platform")
	void documentFullSkeletalAndSynchronized() throws Exception {
		// The platform is started first because FileBuffers and its text file buffer manager work
		// only inside a running platform.
		EclipsePlatform.plugin();
		IPath path = new org.eclipse.core.runtime.Path(dir.resolve("doc.p").toString());
		Files.writeString(dir.resolve("doc.p"), "DEFINE VARIABLE cName AS CHARACTER NO-UNDO.\nPROCEDURE p1:\nEND PROCEDURE.\n");
		ITextFileBufferManager buffers = FileBuffers.getTextFileBufferManager();
		// connect must come before getTextFileBuffer, which returns null for a path that is not
		// connected, and it is paired with the disconnect in finally.
		buffers.connect(path, LocationKind.NORMALIZE, null);
		IASTManager manager = ASTManager.getASTManager();
		try {
			IDocument doc = buffers.getTextFileBuffer(path, LocationKind.NORMALIZE).getDocument();
			for (int dlevel : new int[] {8, 1}) {
				ICompilationUnit cu = manager.createAST(doc, null, null, 0, dlevel);
				assertNotNull(cu, "dlevel " + dlevel);
				assertEquals("p1", cu.getProcedures().get(0).getName());
			}

			assertTrue(manager.connect(doc));
			List<IASTNode> created = new ArrayList<IASTNode>();
			// The listener only collects every unit passed to astCreated, so the list shows how
			// many ASTs were announced and in what order.
			assertTrue(manager.addASTListener(new IASTListener() {
				public void astCreated(IASTNode astNode) {
					created.add(astNode);
				}

				public void aboutToDispose() {
				}
			}, doc));
			ICompilationUnit cu = manager.getDocumentSyncAST(doc, true, new PropathASTContext(null), 0, null);
			assertNotNull(cu);
			assertEquals("cName", cu.getVariables().get(0).getName());
			assertEquals(List.of(cu), created);
			// getAST hands back the very unit just built, so the manager keeps it as the
			// document's current AST.
			assertSame(cu, manager.getAST(doc));

			// an edit of the document gives a new AST
			doc.replace(doc.get().indexOf("cName"), 5, "cCity");
			ICompilationUnit edited = manager.getDocumentSyncAST(doc, true, new PropathASTContext(null), 0, null);
			assertEquals("cCity", edited.getVariables().get(0).getName());
			// The first unit stays in the list and the new one is appended, so the edit caused
			// exactly one further notification.
			assertEquals(List.of(cu, edited), created);
		} finally {
			// The document is fetched again because doc is local to the try, and the manager lets
			// go of it before the buffer connection is closed.
			manager.disconnect(buffers.getTextFileBuffer(path, LocationKind.NORMALIZE).getDocument());
			buffers.disconnect(path, LocationKind.NORMALIZE, null);
		}
	}

	@Test
	void includeOnThePropathIsExpanded() throws Exception {
		Files.writeString(dir.resolve("defs.i"), "DEFINE VARIABLE iInc AS INTEGER NO-UNDO.\n");
		String text = "{defs.i}\n{missing.i}\nDEFINE VARIABLE iMain AS INTEGER NO-UNDO.\n";
		// The PROPATH holds only the temp directory, so defs.i resolves and missing.i does not.
		Propath propath = new Propath(new org.eclipse.core.runtime.Path(dir.toString()),
				new String[] {dir.toString()});
		ICompilationUnit cu = ASTManager.getASTManager().createAST(text, new PropathASTContext(propath), null, 1);
		assertNotNull(cu);
		List<String> names = new ArrayList<String>();
		for (VariableDeclarationStatement v : cu.getVariables()) {
			names.add(v.getName());
		}
		// iInc comes before iMain because the included declarations take the place of {defs.i} in
		// the text.
		assertEquals(List.of("iInc", "iMain"), names);
		VariableDeclarationStatement inc = cu.getVariables().get(0);
		assertTrue(inc.getFileName().endsWith("defs.i"), inc.getFileName());
		assertFalse(cu.getIncludes().isEmpty());
		assertTrue(cu.getIncludes().get(0).getFileName().endsWith("defs.i"));
		// the missing include is a problem of the unit, the parse goes on
		assertEquals(1, cu.getAllErrors().size());
		Problem missing = (Problem) cu.getAllErrors().get(0);
		assertTrue(missing.getMessage().contains("{missing.i}"), missing.getMessage());
		// "{defs.i}\n" is 9 characters, so "{missing.i}" starts at index 9 and the problem's
		// offset is expected to be 10.
		assertEquals(text.indexOf("{missing.i}") + 1, missing.getOffset());
	}
}
