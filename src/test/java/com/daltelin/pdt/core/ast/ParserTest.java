package com.daltelin.pdt.core.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import org.junit.jupiter.api.Test;

/**
 * Parsing ABL text into an AST through ASTManager.
 */
class ParserTest {

	private static CompilationUnit parse(String text) {
		ICompilationUnit cu = ASTManager.getASTManager().createAST(text, null, null, 0);
		assertNotNull(cu, "createAST returned null");
		return (CompilationUnit) cu;
	}

	@Test
	void twoStatementProcedure() {
		String text = "DEFINE VARIABLE cName AS CHARACTER NO-UNDO.\nDISPLAY cName.\n";
		CompilationUnit cu = parse(text);
		assertEquals(105, cu.getType());
		assertTrue(cu.getAllErrors().isEmpty(), cu.getAllErrors().toString());

		ASTNode define = (ASTNode) cu.getFirstChild1();
		assertTrue(define instanceof VariableDeclarationStatement);
		assertEquals("cName", ((VariableDeclarationStatement) define).getName());
		assertEquals(0, define.getStartOffset());
		assertEquals(text.indexOf('\n'), define.getEndOffset());

		ASTNode display = (ASTNode) define.getNextSibling1();
		assertEquals(83, display.getType());
		assertEquals(text.indexOf("DISPLAY"), display.getStartOffset());
		ASTNode name = (ASTNode) display.getFirstChild1().getNextSibling1();
		assertEquals("cName", name.getName());
		assertEquals(text.lastIndexOf("cName"), name.getStartOffset());
	}
}
