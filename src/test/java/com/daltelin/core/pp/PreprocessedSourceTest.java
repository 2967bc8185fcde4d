/*
 * Tests how preprocessing results line up with the lexer's tokens. A helper lexes a temporary file
 * with a propath whose include folder is inc, marks a fixed set of token types hidden, then loads
 * the text and preprocesses it. Tests read the PreprocessorBlock's inactive regions and its
 * defines by offset, the expanded token texts, the AST's inactive flags, and PPUtil's string
 * helpers.
 */
package com.daltelin.core.pp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import antlr.Token;
import antlr.TokenStream;
import antlr.collections.AST;

import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.ast.ASTInfo;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.OELexer;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preprocessor's results related to the lexer's tokens: PreprocessedSource (through OELexer, which
 * runs it), PreprocessorBlock, PPUtil, and the AST built with preprocessing.
 */
class PreprocessedSourceTest {

	static {
		// Runs when the test class loads, so Install.Dir is set before the preprocessor is first
		// used; a value given on the command line is kept.
		if (System.getProperty("Install.Dir") == null)
			System.setProperty("Install.Dir", Paths.get("target", "dlc").toAbsolutePath().toString());
	}

	@TempDir
	Path dir;

	private File write(String name, String text) throws Exception {
		Path file = dir.resolve(name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
		return file.toFile();
	}

	/**
	 * The propath base is the temporary folder, and inc is its only search entry, so {names.i}
	 * resolves to inc/names.i.
	 */
	private PropathASTContext context() {
		return new PropathASTContext(new Propath(new org.eclipse.core.runtime.Path(dir.toString()),
				new String[] { dir.resolve("inc").toString() }));
	}

	/**
	 * The token types are added to the hidden set before the lexer is built from the ASTInfo. load
	 * must read the text before preprocess runs.
	 */
	private OELexer lex(File file) throws Exception {
		ASTInfo info = new ASTInfo(file);
		info.setASTContext(context());
		for (int type : new int[] { 38, 41, 24, 25, 26, 27, 28, 29, 30, 31, 32 })
			info.getHiddenTokens().add(type);
		OELexer lexer = new OELexer(info);
		try (FileReader reader = new FileReader(file)) {
			lexer.load(reader);
		}
		lexer.preprocess();
		return lexer;
	}

	/**
	 * Collects token texts until the stream returns null or the EOF token, so EOF itself is never
	 * included.
	 */
	private static List<String> texts(TokenStream stream) throws Exception {
		List<String> texts = new ArrayList<>();
		for (Token t = stream.nextToken(); t != null && t.getType() != Token.EOF_TYPE; t = stream.nextToken())
			texts.add(t.getText());
		return texts;
	}

	@Test
	void blockGivesInactiveRegionsDefinesInForceAndExpansions() throws Exception {
		write("inc/names.i", "&GLOBAL-DEFINE table customer\nFIND {&tbl}.\n");
		String source = "&SCOPED-DEFINE mode fast\n"
				+ "{names.i &tbl=\"item\"}\n"
				+ "&IF \"{&mode}\" = \"slow\" &THEN\n"
				+ "MESSAGE \"slow\".\n"
				+ "&ELSE\n"
				+ "MESSAGE \"quick\".\n"
				+ "&ENDIF\n"
				+ "DISPLAY {&table} {&BATCH-MODE} {&LINE-NUMBER}.\n";
		OELexer lexer = lex(write("main.p", source));
		PreprocessorBlock block = lexer.getPPBlock();

		assertFalse(block.isError());
		List<IRegion> inactive = block.getInactiveRegions();
		assertEquals(1, inactive.size());
		int start = source.indexOf("&THEN") + "&THEN".length();
		assertEquals(start, inactive.get(0).getOffset());
		assertEquals(source.indexOf("&ELSE") - start, inactive.get(0).getLength());

		assertNull(block.getValue("mode", 0));
		int end = source.length();
		assertEquals("fast", block.getValue("mode", end));
		assertEquals("customer", block.getValue("TABLE", end));

		List<String> texts = texts(lexer.getTokenStream());
		assertEquals(List.of("FIND", "item", "."), texts.subList(0, 3));
		assertEquals(List.of("DISPLAY", "customer", "true", "1", "."), texts.subList(texts.size() - 5, texts.size()));
	}

	@Test
	void brokenDirectiveMarksTheBlockInError() throws Exception {
		// A stray &ELSE marks the block as being in error.
		assertTrue(lex(write("broken.p", "MESSAGE 1.\n&ELSE\nMESSAGE 2.\n")).getPPBlock().isError());
	}

	@Test
	void astMarksTokensOfTheFalseBranchInactive() throws Exception {
		File file = write("ast.p", "&GLOBAL-DEFINE vname custName\n"
				+ "&IF DEFINED(vname) = 0 &THEN\n"
				+ "DEFINE VARIABLE never AS INTEGER NO-UNDO.\n"
				+ "&ELSE\n"
				+ "DEFINE VARIABLE {&vname} AS CHARACTER NO-UNDO.\n"
				+ "&ENDIF\n");
		ICompilationUnit cu = ASTManager.getASTManager().createAST(file, context(), new NullProgressMonitor(), 1, 8);

		assertTrue(find((AST) cu, "never").isPPInactive());
		assertFalse(find((AST) cu, "custName").isPPInactive());
	}

	/**
	 * Depth-first search in preorder: each node is checked, then its children, then the next
	 * sibling. It returns the first node whose text matches, or null.
	 */
	private static ASTNode find(AST node, String text) {
		for (; node != null; node = node.getNextSibling()) {
			if (text.equals(node.getText()))
				return (ASTNode) node;
			ASTNode found = find(node.getFirstChild(), text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void ppUtilFindsNamesAndSplitsDirectives() {
		assertEquals("table", PPUtil.stripMarkup(" {&table} "));
		String[] split = PPUtil.splitPPValue("&GLOBAL-DEFINE  name   the value");
		assertEquals("name", split[0]);
		assertEquals("the value", split[1]);
		String text = "DISPLAY {&table} x.";
		assertEquals("table", PPUtil.findPPNameAt(text, text.indexOf("ble")));
		assertNull(PPUtil.findPPNameAt(text, 0));
	}
}
