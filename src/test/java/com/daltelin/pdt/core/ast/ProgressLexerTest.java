/*
 * Tests the ABL lexer at the token level: keyword lookups with abbreviations and alternative
 * spellings, token types, and the line and position carried by each token. It also covers
 * preprocessor directives and references that stay single tokens, and include files that OELexer
 * reads from a PROPATH through nested lexers. The lex helper loads text into an OELexer and reads
 * its unfilteredTokens list, so comments stay in the results.
 */
package com.daltelin.pdt.core.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import antlr.Token;

import com.daltelin.core.pp.PPUtil;
import com.daltelin.core.runtime.Propath;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgressLexerTest {

	@TempDir
	Path dir;

	/** The tokens the lexer gives OELexer, whitespace left out */
	private static List<Token> lex(OELexer lexer, String text) throws Exception {
		// load reads the whole text at once, so unfilteredTokens is complete by the time it is
		// walked.
		lexer.load(new StringReader(text));
		List<Token> tokens = new ArrayList<Token>();
		for (Token t : lexer.unfilteredTokens)
			if (t.getType() != 38)
				tokens.add(t);
		return tokens;
	}

	@Test
	void keywordsAreKnownWithTheirAbbreviations() {
		// "DEF" expands to DEFINE and "defi" gives the same type, so lookups are case-insensitive
		// and accept abbreviations, while "DE" is not a keyword.
		assertEquals(Integer.valueOf(507), Keywords.getTokenType("DEFINE"));
		assertEquals("DEFINE", Keywords.getExpandedKeyword("DEF"));
		assertEquals(Integer.valueOf(507), Keywords.getTokenType("defi"));
		assertEquals(Integer.valueOf(1083), Keywords.getTokenType("COMPONENT-HANDLE"));
		// COMPONENT-HANDLE shares its type with COM-HANDLE, and getKeyword returns the latter
		// spelling.
		assertEquals("COM-HANDLE", Keywords.getKeyword(1083));
		assertFalse(Keywords.isKeyword("DE"));
		assertEquals("myvar", Keywords.getExpandedKeyword("myvar"));
	}

	@Test
	void tokensCarryTheirTypeAndOffsetInTheFile() throws Exception {
		String text = "def var x as char no-undo.\r\n/* a /* nested */ */\tx = \"a~\"b\":U + 'c'.\n"
				+ "obj:m(1.5) <> ? . DO:\nEND.";
		List<Token> tokens = lex(new OELexer(new ASTInfo(text)), text);
		int[] types = { 507, 509, 4, 505, 502, 506, 40, 41, 4, 75, 49, 77, 49, 40, 4, 9, 4, 50, 5, 70, 770, 65, 40,
				430, 39, 325, 40, 1 };
		assertEquals(types.length, tokens.size());
		for (int i = 0; i < types.length; i++) {
			Token t = tokens.get(i);
			assertEquals(types[i], t.getType(), "token " + i + " " + t.getText());
			// getColumn is a 1-based offset into the whole text rather than into the line: "x"
			// sits at index 8 and so has column 9.
			if (t.getType() != 1)
				assertEquals(t.getText(), text.substring(t.getColumn() - 1, t.getColumn() - 1 + t.getText().length()));
		}
		// The string with its tilde escape and :U suffix is one token.
		assertEquals("\"a~\"b\":U", tokens.get(10).getText());
		assertEquals(2, tokens.get(7).getLine());
		assertEquals(4, tokens.get(25).getLine());
	}

	@Test
	void preprocessorDirectivesAndReferencesAreWholeTokens() throws Exception {
		String text = "&GLOBAL-DEFINE x 1 + ~\n  2\n&IF {&x} > 2 &THEN\nMESSAGE {&x} {1}.\n&ELSE\n&ENDIF\n"
				+ "&SCOP y /* c */ 3\n&UNDEFINE x\n";
		List<Token> tokens = lex(new OELexer(new ASTInfo(text)), text);
		int[] types = { 30, 24, 751, 44, 44, 40, 26, 27, 29, 32, 1 };
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], tokens.get(i).getType(), "token " + i + " " + tokens.get(i).getText());
		// The tilde before the newline continues the directive, so the next line's text belongs to
		// the same token.
		assertEquals("&GLOBAL-DEFINE x 1 + ~\n  2", tokens.get(0).getText());
		// The second part of splitPPValue is the value after the defined name, with the
		// continuation left as written.
		assertEquals("1 + ~\n  2", PPUtil.splitPPValue(tokens.get(0).getText())[1]);
		assertEquals("&IF {&x} > 2 &THEN", tokens.get(1).getText());
		assertEquals(3, tokens.get(1).getLine());
		assertEquals("{&x}", tokens.get(3).getText());
		// A comment inside a &SCOP directive stays part of the directive's text.
		assertEquals("&SCOP y /* c */ 3", tokens.get(8).getText());
	}

	@Test
	void includeFilesAreReadFromThePropathByNestedLexers() throws Exception {
		// a.i includes b.i, and b.i includes a.i again, which makes a cycle.
		Path a = Files.writeString(dir.resolve("a.i"), "DEFINE VARIABLE i AS INTEGER.\n{b.i}\n");
		Files.writeString(dir.resolve("b.i"), "MESSAGE i.\n{a.i}\n");
		String text = "{a.i}\nDISPLAY i.\n{missing.i}";
		ASTInfo info = new ASTInfo(text);
		info.setASTContext(new PropathASTContext(new Propath(new org.eclipse.core.runtime.Path(dir.toString()),
				new String[] { dir.toString() })));
		OELexer oe = new OELexer(info);
		List<Token> tokens = lex(oe, text);

		// a.i, then b.i inside it (whose {a.i} is not expanded again), then the main file; the missing include is left in
		int[] types = { 507, 509, 4, 505, 11, 40, 751, 4, 40, 427, 4, 40, 22, 1 };
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], tokens.get(i).getType(), "token " + i + " " + tokens.get(i).getText());
		ProgressHiddenStreamToken define = (ProgressHiddenStreamToken) tokens.get(0);
		ProgressHiddenStreamToken message = (ProgressHiddenStreamToken) tokens.get(6);
		ProgressHiddenStreamToken display = (ProgressHiddenStreamToken) tokens.get(9);
		// Tokens from an include carry positions within their own file, so DEFINE at the start of
		// a.i has column 1.
		assertEquals(1, define.getColumn());
		assertEquals(a.toString(), define.getIncludeToken().getFileName());
		// MESSAGE comes from b.i, whose include token is nested under a.i's, so the chain leads
		// back to the outer include.
		assertSame(define.getIncludeToken(), message.getIncludeToken().getIncludeToken());
		assertNull(display.getIncludeToken());
		// "{a.i}\n" takes 6 characters, so DISPLAY has column 7 in the main text no matter how
		// much a.i expands to.
		assertEquals(7, display.getColumn());

		List<Token> includes = oe.lexer.getIncludeFiles();
		// The main lexer lists only its own includes, {a.i} and {missing.i}, and the unresolved
		// one has no file name.
		assertEquals(2, includes.size());
		assertEquals("{missing.i}", includes.get(1).getText());
		assertNull(includes.get(1).getFilename());
		// The selector keeps a nested lexer under each include's path, and a.i's lexer recorded
		// its own {b.i}.
		ProgressLexer nested = (ProgressLexer) oe.lexer.selector.getTokenStream(a.toString());
		assertEquals("{b.i}", nested.getIncludeFiles().get(0).getText());
	}
}
