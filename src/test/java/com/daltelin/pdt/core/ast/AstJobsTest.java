/*
 * Parses ABL source with ASTManager and checks what the resulting tree offers. That covers
 * declaration lists of procedures and classes, method signatures, bindings from names to
 * declarations, the symbol table, node lookup by position, XML output, references, comments and
 * annotations, and recovery from errors. Most tests go through parse, which fails on any parse
 * error and casts to CompilationUnit, while the recovery tests call createAST directly because
 * they expect errors. Positions passed to and read from the tree are 1-based, so string indexes
 * get 1 added. Bindings are checked only after computeBindings has run.
 */
package com.daltelin.pdt.core.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.metadata.ParameterType;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.model.IIndex;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.FindLeastEnclosingNodeVisitor;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;
import com.daltelin.pdt.core.ast.visitor.VisitorSerializeToXML;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The jobs of the AST on parsed ABL: outline and members, bindings, symbol
 * table, node lookup, XML, references, comments and annotations, signatures.
 */
class AstJobsTest {

	/**
	 * A procedure file with one of each kind of top-level definition, a function with both a
	 * FORWARD prototype and a body, an internal procedure with its own parameter and variable, and
	 * a trigger. Several tests parse it.
	 */
	static final String PROC = ""
			+ "DEFINE TEMP-TABLE ttCust NO-UNDO\n"
			+ "  FIELD CustNum AS INTEGER FORMAT \">>>9\" LABEL \"Number\"\n"
			+ "  FIELD CustName AS CHARACTER EXTENT 3\n"
			+ "  INDEX idxNum IS UNIQUE PRIMARY CustNum.\n"
			+ "DEFINE TEMP-TABLE ttOrder NO-UNDO FIELD CustNum LIKE ttCust.CustNum.\n"
			+ "DEFINE BUFFER bCust FOR ttCust.\n"
			+ "DEFINE QUERY qCust FOR ttCust.\n"
			+ "DEFINE STREAM sOut.\n"
			+ "DEFINE DATASET dsCust FOR ttCust.\n"
			+ "DEFINE DATA-SOURCE srcCust FOR QUERY qCust.\n"
			+ "DEFINE BUTTON btnOk LABEL \"OK\".\n"
			+ "/* the counter */\n"
			+ "DEFINE VARIABLE iCount AS INTEGER INITIAL 5 NO-UNDO.\n"
			+ "DEFINE INPUT PARAMETER pName AS CHARACTER NO-UNDO.\n"
			+ "FUNCTION addOne RETURNS INTEGER (INPUT piValue AS INTEGER) FORWARD.\n"
			+ "FUNCTION addOne RETURNS INTEGER (INPUT piValue AS INTEGER):\n"
			+ "  RETURN piValue + 1.\n"
			+ "END FUNCTION.\n"
			+ "PROCEDURE doWork:\n"
			+ "  DEFINE INPUT PARAMETER pcWhat AS CHARACTER NO-UNDO.\n"
			+ "  DEFINE VARIABLE iLocal AS INTEGER NO-UNDO.\n"
			+ "  iLocal = addOne(iCount) * 2.\n"
			+ "  FOR EACH bCust NO-LOCK:\n"
			+ "    DISPLAY bCust.CustName.\n"
			+ "  END.\n"
			+ "END PROCEDURE.\n"
			+ "ON CHOOSE OF btnOk DO:\n"
			+ "  RUN doWork (\"x\").\n"
			+ "END.\n";

	/**
	 * A class with INHERITS, IMPLEMENTS and FINAL, a USING, one of each member kind, and an
	 * annotation on the method. The class tests share it.
	 */
	static final String CLS = ""
			+ "USING Progress.Lang.*.\n"
			+ "CLASS acme.Sample INHERITS acme.Base IMPLEMENTS acme.IRun FINAL:\n"
			+ "  DEFINE PRIVATE VARIABLE cName AS CHARACTER NO-UNDO.\n"
			+ "  DEFINE PUBLIC PROPERTY Count AS INTEGER NO-UNDO GET. PRIVATE SET.\n"
			+ "  DEFINE PUBLIC EVENT Changed SIGNATURE VOID (INPUT pcWhat AS CHARACTER).\n"
			+ "  CONSTRUCTOR PUBLIC Sample ( ):\n"
			+ "    cName = \"x\".\n"
			+ "  END CONSTRUCTOR.\n"
			+ "  @Deprecated(since=\"11\").\n"
			+ "  METHOD PUBLIC OVERRIDE CHARACTER getName (INPUT piLen AS INTEGER):\n"
			+ "    THIS-OBJECT:cName = NEW acme.Other():ToString().\n"
			+ "    RETURN cName.\n"
			+ "  END METHOD.\n"
			+ "  DESTRUCTOR PUBLIC Sample ( ):\n"
			+ "  END DESTRUCTOR.\n"
			+ "END CLASS.\n";

	/**
	 * dlevel is passed through as the parse depth: 8 for a full parse, 1 for a skeletal one. Any
	 * error fails the test, with the error list as the message.
	 */
	static CompilationUnit parse(String text, int dlevel) {
		ICompilationUnit cu = ASTManager.getASTManager().createAST(text, null, null, 0, dlevel);
		assertNotNull(cu, "createAST returned null");
		assertTrue(cu.getAllErrors().isEmpty(), cu.getAllErrors().toString());
		return (CompilationUnit) cu;
	}

	/**
	 * Maps declarations to their names, keeping the list's order.
	 */
	private static List<String> names(List<?> decls) {
		List<String> names = new ArrayList<String>();
		for (Object d : decls) {
			names.add(((ISymbolDeclaration) d).getName());
		}
		return names;
	}

	@Test
	void outlineOfAProcedure() {
		CompilationUnit cu = parse(PROC, 8);
		assertEquals(List.of("doWork"), names(cu.getProcedures()));
		// The FORWARD prototype and the body both count as functions, one of each kind.
		assertEquals(2, cu.getFunctions().size());
		assertEquals(1, cu.getFunctionPrototypes().size());
		assertEquals(1, cu.getFunctionImpls().size());
		assertEquals(List.of("iCount"), names(cu.getVariables()));
		assertEquals(List.of("pName"), names(cu.getParameters()));
		assertEquals(List.of("bCust"), names(cu.getBuffers()));
		assertEquals(List.of("qCust"), names(cu.getQueries()));
		assertEquals(List.of("sOut"), names(cu.getStreams()));
		assertEquals(List.of("dsCust"), names(cu.getDatasets()));
		assertEquals(List.of("srcCust"), names(cu.getDatasources()));
		assertEquals(List.of("btnOk"), names(cu.getWidgets()));
		assertEquals(1, cu.getTriggers().size());

		TemptableDeclaration tt = cu.getTempTables().get(0);
		assertEquals("ttCust", tt.getTableName());
		List<IField> columns = tt.getColumns();
		// Columns keep definition order, CustNum then CustName, so index 1 is the EXTENT 3 field.
		assertEquals(2, columns.size());
		assertEquals(">>>9", columns.get(0).getFormat());
		assertEquals("Number", columns.get(0).getLabel());
		assertEquals(3, columns.get(1).getExtent());
		IIndex index = tt.getIndexes().get(0);
		assertEquals("idxNum", index.getName());
		assertTrue(index.isUnique() && index.isPrimary());
		// The index's column list names its columns, here only CustNum.
		assertEquals("[CustNum]", index.getColumnList().toString());

		ProcedureDeclaration proc = cu.getProcedures().get(0);
		// The internal procedure's variables and parameters belong to it, not to the unit, and the
		// procedure is also one of the folding blocks.
		assertTrue(proc.isSupportedInOutline());
		assertEquals(List.of("iLocal"), names(proc.getVariables()));
		assertEquals(List.of("pcWhat"), names(proc.getParameters()));
		assertTrue(cu.getFoldingBlocks().contains(proc));
	}

	@Test
	void membersOfAClass() {
		CompilationUnit cu = parse(CLS, 8);
		TypeDeclaration type = cu.getTypeDeclaration();
		assertEquals("acme.Sample", type.getName());
		assertEquals("acme.Base", type.getInherits().getName());
		assertTrue(type.isFinal());
		assertEquals("Progress.Lang.*", cu.getUsingDeclarations().get(0).getName());
		assertEquals(List.of("getName"), names(cu.getMethods()));
		assertEquals(1, cu.getConstructors().size());
		assertEquals(1, cu.getDestructor().size());
		assertEquals(List.of("Count"), names(cu.getProperties()));
		assertEquals(List.of("Changed"), names(cu.getEvents()));
		assertEquals(List.of("cName"), names(cu.getVariables()));

		MethodDeclaration method = cu.getMethods().get(0);
		assertEquals("CHARACTER", method.getReturnType());
		assertEquals(295, method.getAccessModifier());
		assertTrue(method.isOverride());
		assertEquals("OVERRIDE", method.getOverride().getText());
		List<IParameter> params = method.getParameters();
		assertEquals(1, params.size());
		// A signature has the form name(MODE:type,...):return type, with parameter types in lower
		// case and the return type as written, so INPUT piLen AS INTEGER becomes INPUT:integer.
		assertEquals("getName(INPUT:integer):CHARACTER", method.getSignature());
	}

	@Test
	void propertyAccessorsParameterFormsAndKeywordsAsNames() {
		CompilationUnit cu = parse(""
				+ "CLASS acme.Store:\n"
				+ "  DEFINE PUBLIC PROPERTY Value AS CHARACTER NO-UNDO GET. PRIVATE SET.\n"
				+ "  DEFINE PUBLIC PROPERTY Total AS INTEGER NO-UNDO\n"
				+ "    GET():\n      RETURN 1.\n    END GET.\n"
				+ "  METHOD PUBLIC VOID Clear (INPUT piSize AS INTEGER EXTENT 3, INPUT pcName AS CHARACTER,\n"
				+ "      OUTPUT TABLE-HANDLE phTable, INPUT-OUTPUT DATASET dsOrder, TABLE FOR ttItem BY-REFERENCE, BUFFER bItem FOR ttItem):\n"
				+ "  END METHOD.\n"
				+ "END CLASS.\n", 8);
		// Properties come back in name order, Total before Value, so index 1 is Value.
		assertEquals(List.of("Total", "Value"), names(cu.getProperties()));
		// Value has GET and a PRIVATE SET, and Total has only a GET block. Both are expected
		// readable but not writable. null is passed as getProperty's second argument.
		IPropertyInfo value = OOABLUtil.getProperty(cu.getProperties().get(1), null);
		assertTrue(value.canRead());
		assertFalse(value.canWrite());
		IPropertyInfo total = OOABLUtil.getProperty(cu.getProperties().get(0), null);
		assertTrue(total.canRead());
		assertFalse(total.canWrite());

		MethodDeclaration clear = cu.getMethods().get(0);
		// Table and dataset parameters show their kind as the type. TABLE-HANDLE gives
		// table-handle, TABLE FOR gives INPUT:table, and the BUFFER parameter gives INPUT:BUFFER.
		// EXTENT 3 adds [3], and a parameter with no mode is INPUT.
		assertEquals("Clear(INPUT:integer[3],INPUT:character,OUTPUT:table-handle,INPUT-OUTPUT:dataset,INPUT:table,INPUT:BUFFER):VOID",
				clear.getSignature());
		IParameterInfo[] parameters = OOABLUtil.getMethod(clear, null).getParameters();
		// The CHARACTER parameter has no extent, so 0. The TABLE-HANDLE parameter is of TABLE kind
		// with the HANDLE data type. The TABLE FOR parameter takes its table's name, ttItem.
		assertEquals(0, parameters[1].getExtent());
		assertEquals(ParameterType.TABLE, parameters[2].getParameterType());
		assertSame(DataTypes.HANDLE, parameters[2].getDataType());
		assertEquals("ttItem", parameters[4].getName());
		assertEquals(ParameterType.BUFFER, parameters[5].getParameterType());
	}

	@Test
	void bindingsLinkReferencesToDeclarations() {
		CompilationUnit cu = parse(PROC, 8);
		// References are linked to declarations only once computeBindings has run.
		cu.computeBindings();
		VariableDeclarationStatement iCount = cu.getVariables().get(0);
		List<String> refs = new ArrayList<String>();
		for (IASTNode ref : iCount.getReferencingNodes()) {
			refs.add(ref.getName());
		}
		// the declaration's own name and the reference in doWork
		assertEquals(2, refs.size());

		// positions are 1-based
		int position = PROC.indexOf("iLocal =") + 1;
		// The identifier found at the start of "iLocal =" resolves to the variable declared inside
		// doWork, whose scope is owned by the procedure node.
		Identifier local = (Identifier) cu.locateNode(position, 1);
		assertEquals("iLocal", local.getName());
		ISymbolDeclaration decl = local.getDeclaration();
		assertNotNull(decl);
		assertSame(cu.getProcedures().get(0), ((IASTNode) decl).getContainingScope().getScopeOwner());

		// LIKE ttCust.CustNum resolves through the temp-table
		FieldDeclaration other = (FieldDeclaration) cu.getTempTables().get(1).getColumns().get(0);
		assertEquals("INTEGER", other.getResolvedTypeName());
	}

	@Test
	void symbolTableFindsSymbolsByName() {
		CompilationUnit cu = parse(PROC, 8);
		SymbolTable symbols = cu.getSymbolTable();
		// findSymbol ignores case by default, as "icount" shows. With true it matches case
		// exactly, so "ICOUNT" gives null.
		assertEquals(Symbol.KIND_DB_TEMP_TABLE, symbols.findSymbol("ttCust").getKind());
		assertEquals(Symbol.KIND_PROCEDURE, symbols.findSymbol("doWork").getKind());
		assertEquals("INTEGER", symbols.findSymbol("icount").getType());
		assertEquals("iCount", symbols.findSymbol("iCount", true).getName());
		assertNull(symbols.findSymbol("ICOUNT", true));
	}

	@Test
	void locateNodeAndToken() {
		CompilationUnit cu = parse(PROC, 8);
		// The position lies on doWork in the trigger's RUN statement, and the node found there
		// reports that name.
		IASTNode node = cu.locateNode(PROC.indexOf("doWork (") + 1, 2);
		assertEquals("doWork", node.getName());
		// The visitor finds the innermost node at the position: the token for CustName, inside its
		// identifier, inside the field declaration.
		FindLeastEnclosingNodeVisitor finder = new FindLeastEnclosingNodeVisitor(PROC.indexOf("CustName AS") + 1, 2);
		cu.accept(finder);
		IASTNode found = (IASTNode) finder.getFoundNode();
		assertEquals("SimpleToken CustName in Identifier in FieldDeclaration", found.getClass().getSimpleName() + " "
				+ found.getName() + " in " + found.getParent().getClass().getSimpleName()
				+ " in " + found.getParent().getParent().getClass().getSimpleName());
	}

	@Test
	void serializeToXml() {
		CompilationUnit cu = parse(PROC, 8);
		VisitorSerializeToXML xml = new VisitorSerializeToXML(3);
		cu.accept(xml);
		String text = xml.getXml();
		// The check is on a substring, so the nesting and attributes around the variable's element
		// do not matter.
		assertTrue(text.contains("VariableDeclarationStatement name=\"iCount\" type=\"INTEGER\""), text);
	}

	@Test
	void referencesOfProceduresAndFunctions() {
		CompilationUnit cu = parse(PROC, 8);
		// Each name appears once in the expected list, in this order: addOne from the call in
		// doWork, then doWork from the RUN in the trigger.
		VisitorReference refs = new VisitorReference(true);
		cu.accept(refs);
		assertEquals(List.of("addOne", "doWork"), refs.getReferenceNames());
	}

	@Test
	void commentsAndAnnotations() {
		CompilationUnit cu = parse(PROC, 8);
		VariableDeclarationStatement iCount = cu.getVariables().get(0);
		// The block comment just above the definition is attached to it, and trim removes the
		// spaces inside the comment markers.
		assertEquals("the counter", iCount.getComments().trim());

		CompilationUnit cls = parse(CLS, 8);
		MethodDeclaration method = cls.getMethods().get(0);
		List<Annotation> annotations = method.getAnnotations();
		assertEquals(1, annotations.size());
		assertEquals("Deprecated", annotations.get(0).getName());
		// Attribute values are expected without their quotes, so since="11" gives 11.
		assertEquals("11", annotations.get(0).getAttribute("since"));
		assertEquals(237, annotations.get(0).getScopeType());
		// no policy given: the default one
		assertEquals(238, annotations.get(0).getPolicy());
	}

	@Test
	void skeletalParseKeepsDeclarations() {
		// At depth 1 the declarations are still collected, and function bodies still count as
		// implementations.
		CompilationUnit cu = parse(PROC, 1);
		assertEquals(1, cu.getDLevel());
		assertEquals(List.of("doWork"), names(cu.getProcedures()));
		assertEquals(List.of("iCount"), names(cu.getVariables()));
		assertFalse(cu.getFunctionImpls().isEmpty());
	}

	@Test
	void unknownStatementsAndErrorsDoNotBreakTheParse() {
		// Uses createAST directly because an error is expected. Exactly one error must come from
		// the unknown statement and the definition with no type, and of the two definitions only
		// x2 comes out as a variable.
		ICompilationUnit cu = ASTManager.getASTManager().createAST(
				"FROB THE WIDGET.\nDEFINE VARIABLE x1 AS.\nDEFINE VARIABLE x2 AS CHARACTER.\n", null, null, 0);
		assertEquals(1, cu.getAllErrors().size());
		assertEquals(List.of("x2"), names(cu.getVariables()));
	}

	@Test
	void argumentsAreNotVariables() {
		CompilationUnit cu = parse(""
				+ "CLASS acme.Orders:\n"
				+ "  DEFINE PRIVATE VARIABLE iCount AS INTEGER NO-UNDO.\n"
				+ "  DEFINE PUBLIC EVENT Changed SIGNATURE VOID (INPUT pcWhat AS CHARACTER).\n"
				+ "  METHOD PUBLIC INTEGER PlaceOrder (INPUT piCust AS INTEGER, OUTPUT pdTotal AS DECIMAL):\n"
				+ "    DEFINE VARIABLE iNew AS INTEGER NO-UNDO.\n"
				+ "    RETURN iNew.\n"
				+ "  END METHOD.\n"
				+ "END CLASS.\n", 8);
		// Method and event parameters stay out of the unit's variables. The method's local
		// variable belongs to the method, and its parameters keep source order.
		assertEquals(List.of("iCount"), names(cu.getVariables()));
		MethodDeclaration method = cu.getMethods().get(0);
		assertEquals(List.of("iNew"), names(method.getVariables()));
		assertEquals(List.of("piCust", "pdTotal"), names(method.getParameters()));
	}

	@Test
	void assignmentsBuildAssignmentNodes() {
		CompilationUnit cu = parse(""
				+ "DEFINE VARIABLE cA AS CHARACTER NO-UNDO.\n"
				+ "DEFINE VARIABLE cB AS CHARACTER NO-UNDO.\n"
				+ "ASSIGN cA = cB cB = cA.\n"
				+ "cA = cB.\n", 8);
		// With argument 0 the whole output is compared. Each node is an element named by its fully
		// qualified class, indented two spaces per level.
		VisitorSerializeToXML xml = new VisitorSerializeToXML(0);
		cu.accept(xml);
		String p = "com.daltelin.pdt.core.ast.";
		String assignment = "  <" + p + "Assignment>\n"
				+ "    <" + p + "AssignTarget>\n"
				+ "      <" + p + "Identifier name=\"%s\"/>\n"
				+ "    </" + p + "AssignTarget>\n"
				+ "    <" + p + "Expression value=\"%s\"/>\n"
				+ "  </" + p + "Assignment>\n";
		// The two assignments in the ASSIGN statement and the plain one each give one Assignment
		// node of the same shape: the target identifier, then the right side as an Expression.
		assertEquals("<" + p + "CompilationUnit>\n"
				+ "  <" + p + "VariableDeclarationStatement name=\"cA\" type=\"CHARACTER\"/>\n"
				+ "  <" + p + "VariableDeclarationStatement name=\"cB\" type=\"CHARACTER\"/>\n"
				+ String.format(assignment, "cA", "cB")
				+ String.format(assignment, "cB", "cA")
				+ String.format(assignment, "cA", "cB")
				+ "</" + p + "CompilationUnit>\n", xml.getXml());
	}

	@Test
	void expressionXmlHoldsSourceText() {
		CompilationUnit cu = parse(""
				+ "DEFINE VARIABLE cA AS CHARACTER NO-UNDO.\n"
				+ "cA = \"x\" + STRING(1.5).\n"
				+ "NEW acme.Logger(\"orders\", TRUE).\n", 8);
		VisitorSerializeToXML xml = new VisitorSerializeToXML(0);
		cu.accept(xml);
		String p = "com.daltelin.pdt.core.ast.";
		// An Expression's value is its tokens joined without spaces, operator first, so "x" +
		// STRING(1.5) becomes +"x"STRING(1.5), with quotes escaped as &quot;. A NEW statement on
		// its own is a bare Expression.
		assertEquals("<" + p + "CompilationUnit>\n"
				+ "  <" + p + "VariableDeclarationStatement name=\"cA\" type=\"CHARACTER\"/>\n"
				+ "  <" + p + "Assignment>\n"
				+ "    <" + p + "AssignTarget>\n"
				+ "      <" + p + "Identifier name=\"cA\"/>\n"
				+ "    </" + p + "AssignTarget>\n"
				+ "    <" + p + "Expression value=\"+&quot;x&quot;STRING(1.5)\"/>\n"
				+ "  </" + p + "Assignment>\n"
				+ "  <" + p + "Expression value=\"NEWacme.Logger(&quot;orders&quot;,TRUE)\"/>\n"
				+ "</" + p + "CompilationUnit>\n", xml.getXml());
	}

	/** The 1-based start positions of every whole-word occurrence of name in text. */
	private static List<Integer> occurrences(String text, String name) {
		List<Integer> positions = new ArrayList<Integer>();
		// Matching ignores case. The lookbehind rejects a match preceded by a word character, dot
		// or hyphen, and the lookahead rejects one followed by a word character or hyphen. So
		// "ttOrder.Qty" counts for ttOrder, but its Qty would not count. Adding 1 turns the
		// 0-based match start into the tree's 1-based position.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)(?<![\\w.-])" + name + "(?![\\w-])").matcher(text);
		while (m.find()) {
			positions.add(m.start() + 1);
		}
		return positions;
	}

	private static List<Integer> references(ISymbolDeclaration decl) {
		List<Integer> positions = new ArrayList<Integer>();
		for (IASTNode ref : decl.getReferencingNodes()) {
			positions.add(ref.getStartPosition());
		}
		// Sorted, so the comparison with occurrences does not depend on the order
		// getReferencingNodes returns.
		java.util.Collections.sort(positions);
		return positions;
	}

	/**
	 * Uses of a variable and a parameter in a WHILE condition, assignments, DISPLAY, MESSAGE and a
	 * function argument, each of which must bind to its declaration.
	 */
	static final String USES = ""
			+ "DEFINE VARIABLE iLines AS INTEGER NO-UNDO.\n"
			+ "PROCEDURE count:\n"
			+ "  DEFINE INPUT PARAMETER piMax AS INTEGER NO-UNDO.\n"
			+ "  REPEAT WHILE iLines < piMax:\n"
			+ "    iLines = iLines + 1.\n"
			+ "  END.\n"
			+ "  DO WHILE iLines > 0: iLines = iLines - 1. END.\n"
			+ "  DISPLAY iLines piMax.\n"
			+ "  MESSAGE \"lines\" iLines.\n"
			+ "  RETURN STRING(iLines).\n"
			+ "END PROCEDURE.\n";

	@Test
	void usesInEveryStatementBindToTheirDeclaration() {
		CompilationUnit cu = parse(USES, 8);
		cu.computeBindings();
		// Every whole-word occurrence, the declaration's own name included, must be a reference at
		// the same 1-based position.
		assertEquals(occurrences(USES, "iLines"), references(cu.getVariables().get(0)));
		ParameterDeclaration piMax = (ParameterDeclaration) cu.getProcedures().get(0).getParameters().get(0);
		assertEquals(occurrences(USES, "piMax"), references(piMax));
	}

	static final String RECORDS = ""
			+ "DEFINE TEMP-TABLE ttOrder NO-UNDO FIELD OrderNum AS INTEGER FIELD Qty AS INTEGER.\n"
			+ "DEFINE BUFFER bOrder FOR ttOrder.\n"
			+ "DEFINE QUERY qOrder FOR ttOrder.\n"
			+ "DEFINE FRAME fOrder ttOrder.Qty.\n"
			+ "DEFINE DATASET dsOrder FOR ttOrder.\n"
			+ "RUN fillOrders.p (OUTPUT DATASET dsOrder BY-REFERENCE).\n"
			+ "CREATE ttOrder.\n"
			+ "ASSIGN ttOrder.OrderNum = 1 ttOrder.Qty = 2.\n"
			+ "FIND FIRST bOrder WHERE bOrder.Qty = 2 NO-ERROR.\n"
			+ "FOR EACH ttOrder WHERE ttOrder.OrderNum > 0:\n"
			+ "  DISPLAY ttOrder.Qty.\n"
			+ "END.\n"
			+ "BUFFER-COPY ttOrder TO bOrder.\n"
			+ "OPEN QUERY qOrder FOR EACH ttOrder NO-LOCK.\n"
			+ "DELETE bOrder.\n"
			+ "DEFINE TEMP-TABLE ttLine NO-UNDO FIELD Qty AS INTEGER.\n"
			+ "DISPLAY ttLine.Qty.\n";

	@Test
	void recordsAndColumnsBindAndGiveSymbols() {
		CompilationUnit cu = parse(RECORDS, 8);
		cu.computeBindings();
		// temp-tables by name: ttLine, ttOrder
		TemptableDeclaration tt = cu.getTempTables().get(1);
		// ttOrder's references cover its name in the BUFFER, QUERY, FRAME and DATASET definitions,
		// CREATE, the field qualifiers, FOR EACH, BUFFER-COPY and OPEN QUERY.
		assertEquals(occurrences(RECORDS, "ttOrder"), references(tt));
		assertEquals(occurrences(RECORDS, "bOrder"), references(cu.getBuffers().get(0)));
		assertEquals(occurrences(RECORDS, "qOrder"), references(cu.getQueries().get(0)));
		assertEquals(occurrences(RECORDS, "dsOrder"), references(cu.getDatasets().get(0)));
		// the field's own name and each record.Qty of ttOrder or its buffer, not ttLine's
		int lineTable = RECORDS.indexOf("DEFINE TEMP-TABLE ttLine");
		List<Integer> orderQty = new ArrayList<Integer>();
		List<Integer> lineQty = new ArrayList<Integer>();
		// Collects the 1-based start of every Qty and splits them at ttLine's definition: those
		// before belong to ttOrder's field, those after to ttLine's. indexOf is used instead of
		// occurrences because most Qty uses follow a dot.
		for (int at = RECORDS.indexOf("Qty"); at >= 0; at = RECORDS.indexOf("Qty", at + 1)) {
			(at < lineTable ? orderQty : lineQty).add(at + 1);
		}
		// Column 1 of ttOrder is Qty, after OrderNum.
		assertEquals(orderQty, references((ISymbolDeclaration) tt.getColumns().get(1)));
		assertEquals(lineQty, references((ISymbolDeclaration) cu.getTempTables().get(0).getColumns().get(0)));

		SymbolTable symbols = cu.getSymbolTable();
		assertEquals(Symbol.KIND_BUFFER, symbols.findSymbol("bOrder").getKind());
		// A buffer's symbol type is the word Buffer, not the name of its table.
		assertEquals("Buffer", symbols.findSymbol("bOrder").getType());
	}

	@Test
	void recoveryKeepsBlocksNested() {
		// The two IF statements with a missing right-hand side give the two errors. The checks
		// show that the DO blocks and the labelled REPEAT still close at their END, so iCount
		// stays inside p and iTop stays at unit level.
		ICompilationUnit cu = ASTManager.getASTManager().createAST(""
				+ "PROCEDURE p:\n"
				+ "  DEFINE VARIABLE x AS LOGICAL NO-UNDO.\n"
				+ "  IF x = THEN DO:\n"
				+ "    x = FALSE.\n"
				+ "  END.\n"
				+ "  IF x = THEN\n"
				+ "  DO:\n"
				+ "    outer: REPEAT:\n"
				+ "      LEAVE outer.\n"
				+ "    END.\n"
				+ "  END.\n"
				+ "  DEFINE VARIABLE iCount AS INTEGER NO-UNDO.\n"
				+ "END PROCEDURE.\n"
				+ "DEFINE VARIABLE iTop AS INTEGER NO-UNDO.\n", null, null, 0);
		assertEquals(2, cu.getAllErrors().size());
		assertEquals(List.of("iTop"), names(cu.getVariables()));
		assertEquals(List.of("p"), names(cu.getProcedures()));
		// Procedure variables also come back in name order, iCount before x.
		assertEquals(List.of("iCount", "x"), names(cu.getProcedures().get(0).getVariables()));
	}

	@Test
	void labelsMayBeKeywordsAndLeaveNextReferToThem() {
		CompilationUnit cu = parse(""
				+ "DEFINE TEMP-TABLE ttOrder NO-UNDO FIELD OrderNum AS INTEGER.\n"
				+ "outer:\n"
				+ "FOR EACH ttOrder:\n"
				+ "  inner: DO WHILE TRUE:\n"
				+ "    IF ttOrder.OrderNum = 0 THEN NEXT outer.\n"
				+ "    LEAVE inner.\n"
				+ "  END.\n"
				+ "  LEAVE outer.\n"
				+ "END.\n", 8);
		cu.computeBindings();
		// The FOR EACH block is the unit's second child, after the temp-table definition, and the
		// DO block is its first child statement.
		BlockStatement outer = (BlockStatement) cu.getFirstChild1().getNextSibling1();
		BlockStatement inner = (BlockStatement) outer.getFirstChildStatement();
		assertEquals("outer", outer.getLabel());
		assertEquals("inner", inner.getLabel());
		List<String> resolved = new ArrayList<String>();
		cu.accept(new com.daltelin.pdt.core.ast.visitor.ASTVisitor() {
			@Override
			public boolean visit(LabelReference node) {
				BlockLabel label = node.getLabel();
				resolved.add(node.getName() + "->" + (label == null ? null : ((BlockStatement) label.getParent()).getLabel()));
				return false;
			}
		});
		// In source order: NEXT outer, LEAVE inner, LEAVE outer.
		assertEquals(List.of("outer->outer", "inner->inner", "outer->outer"), resolved);

		// the skeletal parse keeps a labelled block's END to the block
		CompilationUnit lite = parse(""
				+ "outer:\n"
				+ "FOR EACH ttOrder:\n"
				+ "  LEAVE outer.\n"
				+ "END.\n"
				+ "PROCEDURE p:\n"
				+ "  DEFINE VARIABLE iIn AS INTEGER NO-UNDO.\n"
				+ "END PROCEDURE.\n"
				+ "DEFINE VARIABLE iTop AS INTEGER NO-UNDO.\n", 1);
		// At depth 1 the labelled FOR EACH must end at its own END, so p, iTop and iIn each land
		// in their own scope.
		assertEquals(List.of("p"), names(lite.getProcedures()));
		assertEquals(List.of("iTop"), names(lite.getVariables()));
		assertEquals(List.of("iIn"), names(lite.getProcedures().get(0).getVariables()));
	}

	@Test
	void everydayExpressionsAndStatementsParse() {
		// Everyday expressions, built-in functions, system handles and an external procedure with
		// its own parameter types must all parse without errors.
		CompilationUnit cu = parse(""
				+ "DEFINE TEMP-TABLE ttOrder NO-UNDO FIELD OrderNum AS INTEGER INDEX idxOrder OrderNum.\n"
				+ "DEFINE VARIABLE iMax AS INTEGER NO-UNDO.\n"
				+ "DEFINE VARIABLE cx AS CHARACTER NO-UNDO.\n"
				+ "DEFINE VARIABLE hB AS HANDLE NO-UNDO.\n"
				+ "DEFINE VARIABLE oObj AS Progress.Lang.Object NO-UNDO.\n"
				+ "DEFINE VARIABLE lFound AS LOGICAL NO-UNDO.\n"
				+ "DEFINE VARIABLE total AS INTEGER NO-UNDO.\n"
				+ "DEFINE VARIABLE ok AS LOGICAL NO-UNDO.\n"
				+ "iMax = IF iMax > 2 THEN iMax ELSE 2.\n"
				+ "oObj = DYNAMIC-NEW \"acme.Order\" (1).\n"
				+ "IF NOT AVAILABLE ttOrder THEN RETURN.\n"
				+ "IF AVAILABLE ttOrder OR LOCKED ttOrder OR NOT AMBIGUOUS(ttOrder) THEN RETURN.\n"
				+ "lFound = CAN-FIND(FIRST ttOrder WHERE ttOrder.OrderNum = 1 USE-INDEX idxOrder NO-LOCK).\n"
				+ "cx = ENTRY(1, \"a,b\") + REPLACE(CAPS(cx), \"A\", LC(\"B\")).\n"
				+ "iMax = NUM-ENTRIES(cx) + LOOKUP(\"a\", cx) + ROUND(1.5, 0) + MAXIMUM(1, 2).\n"
				+ "hB = BUFFER ttOrder:HANDLE.\n"
				+ "cx = ERROR-STATUS:GET-MESSAGE(1).\n"
				+ "hB = THIS-PROCEDURE.\n"
				+ "hB = SOURCE-PROCEDURE:NEXT-SIBLING.\n"
				+ "total = 5.\n"
				+ "ok = TRUE.\n"
				+ "iMax = total + 1.\n"
				+ "ok = NOT ok AND total > 1.\n"
				+ "PROCEDURE GetTick EXTERNAL \"kernel32.dll\":\n"
				+ "  DEFINE INPUT PARAMETER pl AS LONG.\n"
				+ "  DEFINE INPUT PARAMETER ps AS SHORT.\n"
				+ "  DEFINE INPUT PARAMETER pf AS FLOAT.\n"
				+ "  DEFINE INPUT PARAMETER pd AS DOUBLE.\n"
				+ "  DEFINE INPUT PARAMETER pb AS BYTE.\n"
				+ "  DEFINE INPUT PARAMETER pu AS UNSIGNED-SHORT.\n"
				+ "END PROCEDURE.\n", 8);
		// Variables are listed by name ignoring case, not in source order, so cx comes before hB
		// and ok before oObj.
		assertEquals(List.of("cx", "hB", "iMax", "lFound", "ok", "oObj", "total"), names(cu.getVariables()));
		List<String> parameters = new ArrayList<String>();
		for (IParameter parameter : cu.getProcedures().get(0).getParameters()) {
			parameters.add(((ISymbolDeclaration) parameter).getName() + ":" + ((IField) parameter).getDataType().getName());
		}
		// Parameters keep source order, each with its data type name as written.
		assertEquals(List.of("pl:LONG", "ps:SHORT", "pf:FLOAT", "pd:DOUBLE", "pb:BYTE", "pu:UNSIGNED-SHORT"), parameters);
	}
}
