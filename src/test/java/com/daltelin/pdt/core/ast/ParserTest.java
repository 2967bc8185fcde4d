/*
 * Parses ABL text with ASTManager.createAST and walks the tree through getFirstChild1 and
 * getNextSibling1. It checks node types, names and start and end offsets for a two-statement
 * program. It also checks the tree shapes that assignments with qualified references produce,
 * printed by shape as token names with their children.
 */
package com.daltelin.pdt.core.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import org.junit.jupiter.api.Test;

/**
 * Parsing ABL text into an AST through ASTManager.
 */
class ParserTest {

	/**
	 * Fails the test on a null result, and casts to the concrete CompilationUnit so that getType
	 * and the offset getters can be used.
	 */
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
		// The declaration line is 43 characters long, so its '\n' is at index 43; the end offset
		// 43 lies just past the period at index 42.
		assertEquals(text.indexOf('\n'), define.getEndOffset());

		ASTNode display = (ASTNode) define.getNextSibling1();
		assertEquals(83, display.getType());
		assertEquals(text.indexOf("DISPLAY"), display.getStartOffset());
		// The first child of the DISPLAY node is skipped to reach the displayed name.
		ASTNode name = (ASTNode) display.getFirstChild1().getNextSibling1();
		assertEquals("cName", name.getName());
		// lastIndexOf picks the "cName" inside DISPLAY, not the one in the declaration.
		assertEquals(text.lastIndexOf("cName"), name.getStartOffset());
	}

	/** A node as its token name with its children, a leaf as its text. */
	private static String shape(IASTNode node) {
		if (node.getFirstChild1() == null)
			return node.getText();
		// The token name comes from the type used as an index into ProgressParser._tokenNames, and
		// children are separated by single spaces, so a node with leaves a and b prints as NAME(a
		// b).
		StringBuilder s = new StringBuilder(ProgressParser._tokenNames[node.getType()]).append('(');
		for (IASTNode child = node.getFirstChild1(); child != null; child = child.getNextSibling1())
			s.append(child == node.getFirstChild1() ? "" : " ").append(shape(child));
		return s.append(')').toString();
	}

	@Test
	void aDottedClassNameBeforeAColonIsATypeNameAndARecordFieldStaysAColumn() {
		CompilationUnit cu = parse(""
				+ "DEFINE TEMP-TABLE ttItem NO-UNDO FIELD qty AS INTEGER.\n"
				+ "DEFINE VARIABLE c AS CHARACTER NO-UNDO.\n"
				+ "c = System.Windows.Forms.DockStyle:Fill.\n"
				+ "c = ttItem.qty:LABEL.\n"
				+ "c = c:ToString().\n");
		assertTrue(cu.getAllErrors().isEmpty(), cu.getAllErrors().toString());
		// Skips the temp-table and variable definitions to reach the first of the three
		// assignments.
		IASTNode statement = cu.getFirstChild1().getNextSibling1().getNextSibling1();
		String rights = "";
		for (; statement != null; statement = statement.getNextSibling1())
			rights += shape(statement.getFirstChild1().getFirstChild1().getNextSibling1().getNextSibling1()) + "\n";
		// A dotted name before a colon becomes TYPE_NAME, a table.field before a colon stays a
		// COLUMN_REFERENCE with RECORD_NAME, and the call's parentheses stay as leaf tokens.
		assertEquals("EXPRESSION(QUALIFIED_REFERENCE(TYPE_NAME(System.Windows.Forms.DockStyle) MEMBER_NAME(Fill)))\n"
				+ "EXPRESSION(QUALIFIED_REFERENCE(COLUMN_REFERENCE(RECORD_NAME(IDENTIFIER(ttItem)) . IDENTIFIER(qty))"
				+ " MEMBER_NAME(LABEL)))\n"
				+ "EXPRESSION(QUALIFIED_REFERENCE(IDENTIFIER(c) METHOD_CALL(MEMBER_NAME(ToString) PARAMETER_LIST(( )))))\n",
				rights);
	}
}
