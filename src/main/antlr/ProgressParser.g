header {
package com.daltelin.pdt.core.ast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
}

/*
 * The ABL parser: builds the AST of a compilation unit (CompilationUnit root,
 * type 105). A statement node is an imaginary root whose children are the
 * statement's tokens in source order, with imaginary nodes for its parts.
 * A statement the grammar does not know is kept as a generic statement
 * (type 83) up to its period, so unknown statements never break the parse.
 * Syntax errors are collected (getAllErrors of the CompilationUnit), not thrown.
 */
class ProgressParser extends Parser;
options {
	importVocab = ProgressLexer;
	exportVocab = ProgressParser;
	k = 2;
	buildAST = true;
	defaultErrorHandler = false;
}

tokens {
	STATEMENT<AST=com.daltelin.pdt.core.ast.Statement>;
	ANNOTATION<AST=com.daltelin.pdt.core.ast.Annotation>;
	ARGUMENT<AST=com.daltelin.pdt.core.ast.ArgumentDeclaration>;
	ARGUMENT_LIST<AST=com.daltelin.pdt.core.ast.ArgumentList>;
	ARGUMENT_FIELD<AST=com.daltelin.pdt.core.ast.VariableDeclarationStatement>;
	BLOCK_LABEL<AST=com.daltelin.pdt.core.ast.BlockLabel>;
	COMPILATION_UNIT<AST=com.daltelin.pdt.core.ast.CompilationUnit>;
	CODE_BLOCK<AST=com.daltelin.pdt.core.ast.MethodDeclaration>;
	WIDGET_NAME<AST=com.daltelin.pdt.core.ast.Widget>;
	CAST_TYPE<AST=com.daltelin.pdt.core.ast.Cast>;
	EXPRESSION<AST=com.daltelin.pdt.core.ast.Expression>;
	EXPRESSION_STATEMENT<AST=com.daltelin.pdt.core.ast.Statement>;
	EVENT_LIST<AST=com.daltelin.pdt.core.ast.EventList>;
	EVENT_WIDGET_PAIR<AST=com.daltelin.pdt.core.ast.EventWidgetPair>;
	FIELD<AST=com.daltelin.pdt.core.ast.FieldDeclaration>;
	FIELD_STATEMENT<AST=com.daltelin.pdt.core.ast.FieldStatement>;
	FILE_NAME<AST=com.daltelin.pdt.core.ast.FileName>;
	IDENTIFIER<AST=com.daltelin.pdt.core.ast.Identifier>;
	MEMBER_NAME<AST=com.daltelin.pdt.core.ast.Identifier>;
	INDEX<AST=com.daltelin.pdt.core.ast.IndexDeclaration>;
	INCLUDE_REFERENCE<AST=com.daltelin.pdt.core.ast.IncludeReference>;
	METHOD_CALL<AST=com.daltelin.pdt.core.ast.MethodCall>;
	NEW_INSTANCE<AST=com.daltelin.pdt.core.ast.NewInstance>;
	NUMBER<AST=com.daltelin.pdt.core.ast.Number>;
	PARAMETER_ITEM<AST=com.daltelin.pdt.core.ast.Parameter>;
	PARAMETER_LIST<AST=com.daltelin.pdt.core.ast.ParameterList>;
	PROCEDURE_NAME<AST=com.daltelin.pdt.core.ast.ProcedureName>;
	PROGRAM_NAME<AST=com.daltelin.pdt.core.ast.ProgramName>;
	PROPERTY_ACCESSOR<AST=com.daltelin.pdt.core.ast.PropertyMethod>;
	QUALIFIED_REFERENCE<AST=com.daltelin.pdt.core.ast.QualifiedReference>;
	TABLE_NAME<AST=com.daltelin.pdt.core.ast.TableName>;
	TRIGGER_BLOCK<AST=com.daltelin.pdt.core.ast.TriggerBlock>;
	TYPE_DECLARATION<AST=com.daltelin.pdt.core.ast.TypeDeclaration>;
	TYPE_NAME<AST=com.daltelin.pdt.core.ast.TypeName>;
	DEFINE_STATEMENT<AST=com.daltelin.pdt.core.ast.UIDeclaration>;
	PROCEDURE_DECLARATION<AST=com.daltelin.pdt.core.ast.ProcedureDeclaration>;
	FUNCTION_DECLARATION<AST=com.daltelin.pdt.core.ast.FunctionDeclaration>;
	CONSTRUCTOR_DECLARATION<AST=com.daltelin.pdt.core.ast.ConstructorDeclaration>;
	DESTRUCTOR_DECLARATION<AST=com.daltelin.pdt.core.ast.DestructorDeclaration>;
	PROPERTY_DECLARATION<AST=com.daltelin.pdt.core.ast.PropertyDeclaration>;
	VARIABLE_DECLARATION<AST=com.daltelin.pdt.core.ast.VariableDeclarationStatement>;
	PARAMETER_DECLARATION<AST=com.daltelin.pdt.core.ast.ParameterDeclaration>;
	TEMPTABLE_DECLARATION<AST=com.daltelin.pdt.core.ast.TemptableDeclaration>;
	BUFFER_DECLARATION<AST=com.daltelin.pdt.core.ast.BufferDeclaration>;
	QUERY_DECLARATION<AST=com.daltelin.pdt.core.ast.QueryDeclaration>;
	STREAM_DECLARATION<AST=com.daltelin.pdt.core.ast.StreamDeclaration>;
	DATASET_DECLARATION<AST=com.daltelin.pdt.core.ast.DatasetDeclaration>;
	DATASOURCE_DECLARATION<AST=com.daltelin.pdt.core.ast.DatasourceDeclaration>;
	EVENT_DECLARATION<AST=com.daltelin.pdt.core.ast.EventDeclaration>;
	USING_DECLARATION<AST=com.daltelin.pdt.core.ast.UsingDeclaration>;
	RUN_STATEMENT<AST=com.daltelin.pdt.core.ast.RunStatement>;
	BLOCK_STATEMENT<AST=com.daltelin.pdt.core.ast.BlockStatement>;
	TRIGGER_PHRASE<AST=com.daltelin.pdt.core.ast.TriggerPhrase>;
	FRAME_FIELD<AST=com.daltelin.pdt.core.ast.FrameField>;
	ASSIGNMENT<AST=com.daltelin.pdt.core.ast.Assignment>;
	LABEL_REFERENCE<AST=com.daltelin.pdt.core.ast.LabelReference>;
}

{
	private static final String SIMPLE_TOKEN = "com.daltelin.pdt.core.ast.SimpleToken";

	private IProgressMonitor monitor;

	private final List errors = new ArrayList();

	/** The names of the temp-tables, work-tables and buffers defined so far, in lower case. */
	private final Set records = new HashSet();

	/** The names of the variables and parameters defined so far that are keywords, in lower case. */
	private final Set keywordNames = new HashSet();

	/** Notes a defined variable or parameter named by a keyword. */
	private void addName(AST name) {
		AST first = name.getFirstChild();
		if (first != null && first.getType() != IDENT && first.getNextSibling() == null) {
			keywordNames.add(first.getText().toLowerCase());
		}
	}

	/** True when the next token is a keyword naming a defined variable or parameter, and no call. */
	private boolean isKeywordName() throws TokenStreamException {
		return LA(1) != IDENT && LA(2) != CHR__LPAREN && LT(1).getText() != null
				&& keywordNames.contains(LT(1).getText().toLowerCase());
	}

	/** True while the statement kept generic copies a record TO another (BUFFER-COPY, BUFFER-COMPARE). */
	private boolean recordTo;

	/** Notes a defined record name. */
	private void addRecord(AST name) {
		records.add(((Identifier) name).getName().toLowerCase());
	}

	/** True when the next token is record.field with a defined record. */
	private boolean isColumn() throws TokenStreamException {
		String text = LT(1).getText();
		int dot = text == null ? -1 : text.indexOf('.');
		return LA(1) == IDENT && dot > 0 && dot == text.lastIndexOf('.')
				&& records.contains(text.substring(0, dot).toLowerCase());
	}

	/** True when the next token is a dotted class name whose static member follows the colon, and no record.field. */
	private boolean isStaticType() throws TokenStreamException {
		return LA(1) == IDENT && LA(2) == CHR__COLON && LT(1).getText().indexOf('.') > 0 && !isColumn();
	}

	/** True when the next token is a keyword of a record phrase, which the record follows. */
	private boolean isRecordKeyword() throws TokenStreamException {
		switch (LA(1)) {
		case FIND: case FIRST: case LAST: case NEXT: case PREV: case EACH: case CURRENT: case OF:
		case CREATE: case DELETE: case RELEASE: case BUFFER__COPY: case BUFFER__COMPARE:
			return true;
		default:
			return recordTo && LA(1) == TO;
		}
	}

	/** A plain node for the text of t from begin to end, at its place in the source. */
	private AST part(Token t, int type, int begin, int end) {
		ProgressHiddenStreamToken p = new ProgressHiddenStreamToken(type, t.getText().substring(begin, end));
		p.setLine(t.getLine());
		p.setColumn(t.getColumn() + begin);
		p.setFilename(t.getFilename());
		if (t instanceof ProgressHiddenStreamToken) {
			p.setIncludeToken(((ProgressHiddenStreamToken) t).getIncludeToken());
			p.setPPToken(((ProgressHiddenStreamToken) t).getPPToken());
		}
		return plain(p);
	}

	public void setProgressMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/** True while there is input left and the monitor is not canceled. */
	private boolean more() throws TokenStreamException {
		return LA(1) != Token.EOF_TYPE && (monitor == null || !monitor.isCanceled());
	}

	/** A token set never matches the end of the file (a complement set holds EOF). */
	public void match(BitSet b) throws MismatchedTokenException, TokenStreamException {
		if (LA(1) == Token.EOF_TYPE) {
			throw new MismatchedTokenException(tokenNames, LT(1), b, false, getFilename());
		}
		super.match(b);
	}

	public void reportError(RecognitionException ex) {
		int offset = -1;
		int length = 0;
		if (ex instanceof MismatchedTokenException && ((MismatchedTokenException) ex).token != null) {
			Token t = ((MismatchedTokenException) ex).token;
			offset = t.getColumn();
			length = t.getText() == null ? 0 : t.getText().length();
		} else if (ex instanceof NoViableAltException && ((NoViableAltException) ex).token != null) {
			Token t = ((NoViableAltException) ex).token;
			offset = t.getColumn();
			length = t.getText() == null ? 0 : t.getText().length();
		} else {
			offset = ex.getColumn();
		}
		errors.add(new Problem(ex.getMessage(), offset, length));
	}

	public void reportError(String s) {
		errors.add(new Problem(s, -1, 0));
	}

	/** A token as a plain node, whatever its type maps to. */
	private AST plain(Token t) {
		return astFactory.create(t, SIMPLE_TOKEN);
	}

	/** The operand of an operator, inside an Expression node. */
	private AST operand(AST node) {
		if (node == null || node.getType() == EXPRESSION) {
			return node;
		}
		return astFactory.make(new AST[] {astFactory.create(EXPRESSION, "EXPRESSION"), node});
	}

	/**
	 * Skips to the end of the statement after a syntax error. A block the
	 * statement opens (a colon not after a label) is skipped up to its END, and
	 * the END of an enclosing block is left to it, so blocks stay nested as written.
	 */
	private void recoverStatement(RecognitionException ex) throws TokenStreamException {
		reportError(ex);
		int depth = 0;
		int words = 0;
		int last = 0;
		while (LA(1) != Token.EOF_TYPE && !(depth == 0 && (LA(1) == EOS__DOT || LA(1) == END))) {
			if (LA(1) == EOS__COLON) {
				if (words != 1 || last == DO || last == REPEAT || last == FINALLY) {
					depth++;
				}
				words = 0;
			} else if (LA(1) == EOS__DOT) {
				words = 0;
			} else if (LA(1) == END && words == 0) {
				depth--;
				while (LA(1) != Token.EOF_TYPE && LA(1) != EOS__DOT) {
					consume();
				}
				words = 0;
				if (depth == 0 && LA(1) == EOS__DOT) {
					break;
				}
			} else {
				words++;
			}
			last = LA(1);
			consume();
		}
		if (LA(1) == EOS__DOT) {
			consume();
		}
	}
}

// ---------------------------------------------------------------- unit

openedge__unit
	:	( options { greedy = true; } : {more()}? ( statement | stray_end ) )*
		( options { generateAmbigWarnings = false; } :  EOF! )?
		{
			## = #(#[COMPILATION_UNIT,"COMPILATION_UNIT"], ##);
			((CompilationUnit) ##).setAllErrors(errors);
		}
	;
	exception catch [RecognitionException ex] {
		reportError(ex);
		openedge__unit_AST = (AST) astFactory.make(new AST[] {astFactory.create(COMPILATION_UNIT, "COMPILATION_UNIT"), currentAST.root});
		((CompilationUnit) openedge__unit_AST).setAllErrors(errors);
	}

stray_end!
	{ AST root = astFactory.create(STATEMENT, "STATEMENT"); }
	:	e:END { root.addChild(plain(e)); }
		( options { greedy = true; } : t:~(EOS__DOT|EOF) { root.addChild(plain(t)); } )*
		( options { generateAmbigWarnings = false; } :  d:EOS__DOT { root.addChild(plain(d)); } )?
		{ ## = root; }
	;

statement
	:	(	options { generateAmbigWarnings = false; } :
			EOS__DOT
		|	EOS__COLON
		|	include_reference
		|	annotation
		|	define_statement
		|	procedure_statement
		|	function_statement
		|	class_statement
		|	interface_statement
		|	method_statement
		|	constructor_statement
		|	destructor_statement
		|	using_statement
		|	on_statement
		|	run_statement
		|	find_statement
		|	( label_word EOS__COLON ) =>
			l:block_label b:block_statement
			{ #l.setNextSibling(#b.getFirstChild()); #b.setFirstChild(#l); ## = #b; }
		|	leave_next_statement
		|	block_statement
		|	ifte__stmt
		|	case__block
		|	assign_statement
		|	(assign_target (CHR__EQUAL|CHR__PLUSEQUAL|CHR__MINUSEQUAL|CHR__STAREQUAL|CHR__SLASHEQUAL)) => assignment_statement
		|	(expression (NO__ERROR)? EOS__DOT) => expression_statement
		|	generic_statement
		)
	;
	exception catch [RecognitionException ex] {
		recoverStatement(ex);
	}

/** An include reference left in the stream; one whose file is not found is reported. */
include_reference!
	:	i:INCLUDE_REFERENCE
		{
			if (i instanceof IncludeToken && ((IncludeToken) i).getFilename() == null) {
				errors.add(new Problem("Include file not found: " + i.getText(), i.getColumn(), i.getText().length()));
			}
		}
	;

/** Statements up to END; each failing one is skipped to its period. */
block_body
	:	( options { greedy = true; } : {more()}? statement )*
	;

end_part
	:	END ( options { greedy = true; } : ~(EOS__DOT|EOF) )* EOS__DOT
	;

generic_statement!
	{ AST root = astFactory.create(STATEMENT, "STATEMENT"); }
	:	f:~(EOS__DOT|EOS__COLON|EOF|END)
		{ root.addChild(plain(f)); root.setText(f.getText()); recordTo = f.getType() == BUFFER__COPY || f.getType() == BUFFER__COMPARE; }
		(	options { greedy = true; } :
			{ LA(1) == IDENT && (recordTo || f.getType() == FIND || f.getType() == CREATE || f.getType() == DELETE || f.getType() == RELEASE) }?
			r:record_name { root.addChild(#r); }
		)?
		( options { greedy = true; } : p:generic_part { root.addChild(#p); } )*
		(	d:EOS__DOT { root.addChild(plain(d)); }
		|	c:EOS__COLON { root.addChild(plain(c)); }
			b:block_body { root.addChild(#b); }
			e:END { root.addChild(plain(e)); }
			( options { greedy = true; } : x:~(EOS__DOT|EOF) { root.addChild(plain(x)); } )*
			d2:EOS__DOT { root.addChild(plain(d2)); }
		)
		{ ## = root; }
	;

/** FIND, kept generic, in a rule of its own: content assist offers the table after FIND [FIRST|...]. */
find_statement!
	{ AST root = astFactory.create(STATEMENT, "STATEMENT"); }
	:	f:FIND { root.addChild(plain(f)); root.setText(f.getText()); }
		(	options { greedy = true; } :
			(	w1:FIRST { root.addChild(plain(w1)); } | w2:LAST { root.addChild(plain(w2)); }
			|	w3:NEXT { root.addChild(plain(w3)); } | w4:PREV { root.addChild(plain(w4)); }
			|	w5:CURRENT { root.addChild(plain(w5)); }
			)
		)?
		( options { greedy = true; } : { LA(1) == IDENT }? r:record_name { root.addChild(#r); } )?
		( options { greedy = true; } : p:generic_part { root.addChild(#p); } )*
		d:EOS__DOT { root.addChild(plain(d)); }
		{ ## = root; }
	;

/**
 * A part of a statement kept generic or of a block header: a name that binds
 * (an Identifier, or a COLUMN_REFERENCE of a defined record's field), the
 * record after a keyword of a record phrase (RECORD_NAME), or a token.
 */
generic_part!
	:	(	options { generateAmbigWarnings = false; } :
			{ isColumn() }? c:column_reference { ## = #c; }
		|	{ isKeywordName() }? kn:keyword_name { ## = #kn; }
		|	n:used_name { ## = #n; }
		|	{ isRecordKeyword() }? k:~(EOS__DOT|EOS__COLON|EOF) { ## = plain(k); }
			( options { greedy = true; } : { LA(1) == IDENT }? r:record_name { ##.setNextSibling(#r); } )?
		|	{ LA(1) == USE__INDEX }? u:~(EOS__DOT|EOS__COLON|EOF) { ## = plain(u); }
			( options { greedy = true; } : { LA(1) == IDENT }? ir:index_reference { ##.setNextSibling(#ir); } )?
		|	t:~(EOS__DOT|EOS__COLON|EOF) { ## = plain(t); }
		)
	;

/** A name used in a statement, as an Identifier. */
used_name
	:	IDENT ( options { greedy = true; } : CHR__DOT name_part )*
		( options { greedy = true; } : CHR__LBRACK expression CHR__RBRACK )?
		{ ## = #(#[IDENTIFIER,"IDENTIFIER"], ##); }
	;

/** A buffer, table or temp-table named by a record phrase. */
record_name
	:	IDENT
		{ ## = #(#[RECORD_NAME,""], #(#[IDENTIFIER,"IDENTIFIER"], ##)); }
	;

/** record.field of a defined record: the record and the field, each named. */
column_reference!
	:	r:IDENT
		( options { greedy = true; } : lb:CHR__LBRACK e:expression rb:CHR__RBRACK )?
		{
			int dot = r.getText().indexOf('.');
			AST name = part(r, IDENT, dot + 1, r.getText().length());
			AST field = #(#[IDENTIFIER,"IDENTIFIER"], name);
			if (#e != null) {
				field.addChild(plain(lb));
				field.addChild(#e);
				field.addChild(plain(rb));
			}
			AST record = part(r, IDENT, 0, dot);
			AST point = part(r, CHR__DOT, dot, dot + 1);
			## = #(#[COLUMN_REFERENCE,""], #(#[RECORD_NAME,""], #(#[IDENTIFIER,"IDENTIFIER"], record)), point, field);
		}
	;

id_token
	:	IDENT
	|	ASC | ASCENDING | DESCENDING | KEYS | NESTED | RECURSIVE | SERVER | ASSEMBLY | PROPATH
	|	SERIALIZE__NAME | XML__NODE__NAME | VALIDATE | ERROR | TRIGGER | EVENT | SIGNATURE
	|	DELEGATE | SOURCE | REPOSITION | X | Y | TEXT | TITLE | FILE | KEY | ITEM | ROW | COLUMN
	|	SIZE | WIDTH | HEIGHT | RESULT | STATUS | COUNT | PAGE | PARENT | TARGET | OBJECT | MEMBER
	|	NUMERIC | BOTTOM | TOP | NONE | DIR | DAY | MONTH | YEAR | TIME | USER | WINDOW | WIDGET
	|	OPTION | LOG
	;

identifier
	:	id_token ( options { greedy = true; } : CHR__DOT name_part )*
		{ ## = #(#[IDENTIFIER,"IDENTIFIER"], ##); }
	;

/** The name a declaration gives: any word, as an unreserved keyword may name things. */
declared_name
	:	name_word ( options { greedy = true; } : CHR__DOT name_part )*
		{ ## = #(#[IDENTIFIER,"IDENTIFIER"], ##); }
	;

/** An identifier or a keyword, as a plain node. */
name_word!
	:	t:~(EOF|EOS__DOT|EOS__COLON|CHR__DOT|CHR__COMMA|CHR__LPAREN|CHR__RPAREN|CHR__LBRACK|CHR__RBRACK
			|CHR__EQUAL|DIGITS|QUOTED__STRING|UNKNOWNVALUE)
		{ ## = plain(t); }
	;

type_name
	:	(	CHARACTER | LONGCHAR | INTEGER | INT64 | DECIMAL | LOGICAL | DATE | DATETIME | DATETIME__TZ
		|	HANDLE | WIDGET__HANDLE | COM__HANDLE | RAW | MEMPTR | RECID | ROWID | BLOB | CLOB | VOID
		|	LONG | SHORT | FLOAT | DOUBLE | BYTE | UNSIGNED__SHORT | UNSIGNED__BYTE | UNSIGNED__INTEGER
		|	id_token ( options { greedy = true; } : CHR__DOT name_part )*
			( options { greedy = true; } : LEFTANGLE type_name RIGHTANGLE )?
		|	QUOTED__STRING
		)
		{ ## = #(#[TYPE_NAME,"TYPE_NAME"], ##); }
	;

/** A part of a name after a dot: any word. */
name_part!
	:	t:~(EOS__DOT|EOS__COLON|EOF) { ## = plain(t); }
	;

table_name
	:	identifier
		{ ## = #(#[TABLE_NAME,"TABLE_NAME"], ##); }
	;

field_name
	:	identifier
		{ ## = #(#[FIELD_NAME,"FIELD_NAME"], ##); }
	;

// ---------------------------------------------------------------- expressions

expression
	:	expr_or
		{ if (##.getType() != EXPRESSION) ## = #(#[EXPRESSION,"EXPRESSION"], ##); }
	;

expr_or!
	:	a:expr_and { ## = #a; }
		( options { greedy = true; } : o:OR b:expr_and { ## = #(#o, operand(##), operand(#b)); } )*
	;

expr_and!
	:	a:expr_not { ## = #a; }
		( options { greedy = true; } : o:AND b:expr_not { ## = #(#o, operand(##), operand(#b)); } )*
	;

expr_not
	:	NOT^ expr_not
	|	expr_rel
	;

expr_rel!
	:	a:expr_add { ## = #a; }
		( options { greedy = true; } : o:rel_op b:expr_add { ## = #(#o, operand(##), operand(#b)); } )*
	;

rel_op
	:	CHR__EQUAL | EQ | NE | LT | GT | LE | GE | LEFTANGLE | RIGHTANGLE | BEGINS | MATCHES | CONTAINS
	;

expr_add!
	:	a:expr_mul { ## = #a; }
		( options { greedy = true; } : o:add_op b:expr_mul { ## = #(#o, operand(##), operand(#b)); } )*
	;

add_op
	:	CHR__PLUS | m:MINUS { #m.setType(BINARY_MINUS); }
	;

expr_mul!
	:	a:expr_unary { ## = #a; }
		( options { greedy = true; } : o:mul_op b:expr_unary { ## = #(#o, operand(##), operand(#b)); } )*
	;

mul_op
	:	CHR__STAR | CHR__SLASH | MODULO
	;

expr_unary
	:	MINUS^ expr_unary
	|	CHR__PLUS^ expr_unary
	|	postfix
	;

postfix!
	{ AST chain = null; }
	:	p:primary { ## = #p; }
		(	options { greedy = true; } :
			CHR__COLON m:member
			{
				if (chain == null) {
					chain = #(#[QUALIFIED_REFERENCE,"QUALIFIED_REFERENCE"], ##);
					## = chain;
				}
				chain.addChild(#m);
			}
		)*
	;

member!
	{ AST name = null; }
	:	n:. { name = plain(n); }
		(	options { greedy = true; generateAmbigWarnings = false; } :
			pl:parameter_list
			{ ## = #(#[METHOD_CALL,"METHOD_CALL"], #(#[MEMBER_NAME,"MEMBER_NAME"], name), #pl); }
		|	{ ## = #(#[MEMBER_NAME,"MEMBER_NAME"], name); }
		)
	;

primary
	:	{ isKeywordName() }? keyword_name
	|	constant
	|	CHR__LPAREN expression CHR__RPAREN
		{ ## = #(#[EXPRESSION,"EXPRESSION"], ##); }
	|	NEW type_name parameter_list
		{ ## = #(#[NEW_INSTANCE,"NEW_INSTANCE"], ##); }
	|	CAST CHR__LPAREN expression CHR__COMMA type_name CHR__RPAREN
		{ ## = #(#[CAST_TYPE,"CAST_TYPE"], ##); }
	|	IF^ expression THEN expression ELSE expression
	|	DYNAMIC__NEW^ postfix parameter_list
	|	( AVAILABLE^ | LOCKED^ | AMBIGUOUS^ ) ( CHR__LPAREN record_name CHR__RPAREN | record_name )
	|	CAN__FIND^ CHR__LPAREN
		( options { generateAmbigWarnings = false; } : FIRST | LAST )?
		record_name
		(	WHERE expression
		|	OF record_name
		|	USE__INDEX index_reference
		|	NO__LOCK | SHARE__LOCK | EXCLUSIVE__LOCK | NO__WAIT | NO__PREFETCH
		)*
		CHR__RPAREN
	|	BUFFER^ record_name
	|	DATASET^ dataset_name
	|	(	THIS__OBJECT | SUPER | SESSION | SELF | TARGET__PROCEDURE | THIS__PROCEDURE | SOURCE__PROCEDURE
		|	ERROR__STATUS | ACTIVE__WINDOW | CLIPBOARD | COMPILER | CURRENT__WINDOW | DEFAULT__WINDOW
		|	FILE__INFORMATION | FOCUS | LAST__EVENT | LOG__MANAGER | PROFILER | RCODE__INFORMATION | WEB__CONTEXT
		)
		{ ## = #(#[SYSTEM_HANDLE,"SYSTEM_HANDLE"], ##); }
	|	PREPROCESSOR_REFERENCE
	|	(function_keyword CHR__LPAREN) => function_keyword parameter_list
		{ ## = #(#[METHOD_CALL,"METHOD_CALL"], ##); }
	|	(TODAY | NOW | ETIME | MTIME | OPSYS | PROVERSION | RETURN__VALUE | DBNAME | GUID)
	|	(identifier CHR__LPAREN) => identifier parameter_list
		{ ## = #(#[METHOD_CALL,"METHOD_CALL"], ##); }
	|	{ isColumn() }? column_reference
	|	{ isStaticType() }? IDENT
		{ ## = #(#[TYPE_NAME,"TYPE_NAME"], ##); }
	|	reference
	;

function_keyword
	:	STRING | SUBSTRING | TRIM | VALID__HANDLE | VALID__OBJECT | INTEGER | INT64 | DECIMAL
	|	LOGICAL | DATE | DATETIME | CHARACTER | LENGTH | INDEX
	|	ABSOLUTE | ADD__INTERVAL | BASE64__DECODE | BASE64__ENCODE | CAN__DO | CAN__QUERY | CAN__SET | CAPS | CHR
	|	CODEPAGE__CONVERT | COMPARE | CONNECTED | COUNT__OF | CURRENT__VALUE | DATETIME__TZ | DYNAMIC__CAST
	|	DYNAMIC__ENUM | DYNAMIC__FUNCTION | DYNAMIC__INVOKE | DYNAMIC__PROPERTY | ENCODE | ENCRYPT | ENTRY | ETIME
	|	EXP | FILL | FIRST__OF | LAST__OF | GET__BYTE | GET__CLASS | GET__LONG | GET__INT64 | GET__SIZE | GET__STRING
	|	GENERATE__MD5 | HEX__DECODE | HEX__ENCODE | INTERVAL | ISO__DATE | KEYWORD | LC | LDBNAME | LEFT__TRIM
	|	LIBRARY | LOOKUP | MAXIMUM | MD5__DIGEST | MEMBER | MINIMUM | MTIME | NEXT__VALUE | NUM__ENTRIES | OS__GETENV
	|	OVERLAY | PDBNAME | PROGRAM__NAME | QUOTER | R__INDEX | RANDOM | RECID | REPLACE | RGB__VALUE | RIGHT__TRIM
	|	ROUND | ROWID | SDBNAME | SEARCH | SHA1__DIGEST | SQRT | SUBSTITUTE | TO__ROWID | TRUNCATE | TYPE__OF
	|	UNBOX | VALID__EVENT | WEEKDAY
	;

/** A dataset named in an expression or a parameter. */
dataset_name
	:	IDENT
		{ ## = #(#[DATASET_NAME,""], #(#[IDENTIFIER,"IDENTIFIER"], ##)); }
	;

/** An index named by USE-INDEX. */
index_reference
	:	IDENT
		{ ## = #(#[INDEX_REFERENCE,""], #(#[IDENTIFIER,"IDENTIFIER"], ##)); }
	;

reference
	:	id_token ( options { greedy = true; } : CHR__DOT name_part )*
		( options { greedy = true; } : CHR__LBRACK expression CHR__RBRACK )?
		{ ## = #(#[IDENTIFIER,"IDENTIFIER"], ##); }
	;

constant
	:	(	QUOTED__STRING
		|	number
		|	TRUE | FALSE | YES | NO
		|	UNKNOWNVALUE
		)
		{ ## = #(#[CONSTANT,""], ##); }
	;

number
	:	DIGITS ( options { greedy = true; } : CHR__DOT DIGITS )?
		{ ## = #(#[NUMBER,"NUMBER"], ##); }
	;

parameter_list
	:	CHR__LPAREN
		( parameter ( CHR__COMMA parameter )* )?
		CHR__RPAREN
		{ ## = #(#[PARAMETER_LIST,"PARAMETER_LIST"], ##); }
	;

parameter
	:	( INPUT | OUTPUT | INPUT__OUTPUT )?
		(	TABLE table_name
		|	expression
		)
		( AS type_name )?
		( APPEND | BIND | BY__VALUE | BY__REFERENCE )*
		{ ## = #(#[PARAMETER_ITEM,"PARAMETER_ITEM"], ##); }
	;

// ---------------------------------------------------------------- simple statements

/** The left side of an assignment: an AssignTarget read as an expression (type 121) */
assign_target
	:	(	options { generateAmbigWarnings = false; } :
			postfix
		|	keyword_reference
		)
		{ ## = astFactory.make(new AST[] {astFactory.create(EXPRESSION, "", "com.daltelin.pdt.core.ast.AssignTarget"), ##}); }
	;

/** A variable named by an unreserved keyword, as an Identifier. */
keyword_reference!
	:	t:~(EOF|EOS__DOT|EOS__COLON|CHR__DOT|CHR__COMMA|CHR__LPAREN|CHR__RPAREN|CHR__LBRACK|CHR__RBRACK
			|CHR__EQUAL|DIGITS|QUOTED__STRING|UNKNOWNVALUE|END)
		{ AST name = plain(t); ## = #(#[IDENTIFIER,"IDENTIFIER"], name); }
	;

/** A defined variable or parameter named by a keyword, in an expression: no operator or mode keyword. */
keyword_name!
	:	t:~(EOF|EOS__DOT|EOS__COLON|CHR__DOT|CHR__COMMA|CHR__LPAREN|CHR__RPAREN|CHR__LBRACK|CHR__RBRACK
			|CHR__EQUAL|DIGITS|QUOTED__STRING|UNKNOWNVALUE|END|MINUS|CHR__PLUS|NOT|INPUT|OUTPUT|INPUT__OUTPUT|TABLE
			|WHEN|THEN|ELSE|OR|AND|DO)
		{ AST name = plain(t); ## = #(#[IDENTIFIER,"IDENTIFIER"], name); }
	;

/** ASSIGN: its assignments (each an Assignment) and fields taken from the screen */
assign_statement
	:	ASSIGN
		(	options { greedy = true; generateAmbigWarnings = false; } :
			( assign_target (CHR__EQUAL|CHR__PLUSEQUAL|CHR__MINUSEQUAL|CHR__STAREQUAL|CHR__SLASHEQUAL) ) =>
			assignment ( options { greedy = true; } : WHEN expression )?
		|	reference
		)*
		( NO__ERROR )?
		EOS__DOT
		{ ## = #(#[STATEMENT,"ASSIGN"], ##); }
	;

assignment_statement
	:	assignment ( NO__ERROR )? EOS__DOT
		{ ## = #(#[FIELD_STATEMENT,"FIELD_STATEMENT"], ##); }
	;

assignment
	:	assign_target
		(CHR__EQUAL|CHR__PLUSEQUAL|CHR__MINUSEQUAL|CHR__STAREQUAL|CHR__SLASHEQUAL)
		expression
		{ ## = #(#[ASSIGNMENT,"ASSIGNMENT"], ##); }
	;

expression_statement
	:	expression ( NO__ERROR )? EOS__DOT
		{ ## = #(#[EXPRESSION_STATEMENT,"EXPRESSION_STATEMENT"], ##); }
	;

annotation
	:	annotation_type
		( annotation_args )?
		EOS__DOT
		{ ## = #(#[ANNOTATION,"ANNOTATION"], ##); }
	;

annotation_type
	:	( ATNAME | CHR__AT id_token ) ( options { greedy = true; } : CHR__DOT id_token )*
		{ ## = #(#[ANNOTATION_TYPE,"ANNOTATION_TYPE"], ##); }
	;

annotation_args
	:	CHR__LPAREN
		( annotation_arg ( CHR__COMMA annotation_arg )* )?
		CHR__RPAREN
		{ ## = #(#[ANNOTATION_ARGS,"ANNOTATION_ARGS"], ##); }
	;

annotation_arg!
	:	n:. e:CHR__EQUAL v:QUOTED__STRING
		{
			AST name = plain(n);
			name.setType(PREPROCESSOR_REFERENCE);
			## = #(#[ANNOTATION_ARG,"ANNOTATION_ARG"], name, #e, #v);
		}
	;

using_statement
	:	USING using_name ( FROM ( ASSEMBLY | PROPATH ) )? EOS__DOT
		{ ## = #(#[USING_DECLARATION,"USING"], ##); }
	;

using_name
	:	id_token ( CHR__DOT name_part )*
		{ ## = #(#[USING_NAME,"USING_NAME"], ##); }
	;

run_statement
	:	RUN program_name
		(	options { greedy = true; generateAmbigWarnings = false; } :
			PERSISTENT ( SET field_name )?
		|	( ON ( options { greedy = true; } : SERVER )? expression )
		|	IN expression
		|	ASYNCHRONOUS
		)*
		( parameter_list )?
		( NO__ERROR )?
		EOS__DOT
		{ ## = #(#[RUN_STATEMENT,"RUN"], ##); }
	;

program_name
	:	(	VALUE CHR__LPAREN expression CHR__RPAREN
		|	QUOTED__STRING
		|	file_name
		)
		{ ## = #(#[PROGRAM_NAME,"PROGRAM_NAME"], ##); }
	;

file_name
	:	file_name_part ( options { greedy = true; } : file_name_part )*
		{ ## = #(#[FILE_NAME,"FILE_NAME"], ##); }
	;

file_name_part
	:	id_token | CHR__DOT | CHR__SLASH | CHR__BACKSLASH | DIGITS | MINUS | FILENAME
	;

// ---------------------------------------------------------------- blocks

block_label!
	:	w:label_word c:EOS__COLON
		{
			AST colon = plain(c);
			## = #(#[BLOCK_LABEL,"BLOCK_LABEL"], #(#[IDENTIFIER,"IDENTIFIER"], #w), colon);
		}
	;

block_statement!
	{ AST root = astFactory.create(BLOCK_STATEMENT, "BLOCK"); }
	:	(	k:block_keyword { root.addChild(#k); root.setText(#k.getText()); }
		|	fk:for_keyword { root.addChild(#fk); root.setText(#fk.getText()); }
			(	options { greedy = true; } :
				( w1:EACH { root.addChild(plain(w1)); } | w2:FIRST { root.addChild(plain(w2)); } | w3:LAST { root.addChild(plain(w3)); } )
				( options { greedy = true; } : { LA(1) == IDENT }? r:record_name { root.addChild(#r); } )?
			)?
		)
		( options { greedy = true; } : t:generic_part { root.addChild(#t); } )*
		(	c:EOS__COLON { root.addChild(plain(c)); }
			b:block_body { root.addChild(#b); }
			e:end_part { root.addChild(#e); }
		|	d:EOS__DOT { root.addChild(plain(d)); }
		)
		{ ## = root; }
	;

/** LEAVE or NEXT, with the label of the block it leaves as a LabelReference */
leave_next_statement
	:	( LEAVE | NEXT )
		( label_reference )?
		EOS__DOT
		{ String text = ##.getText(); ## = #(#[STATEMENT,text], ##); }
	;

label_reference
	:	label_word
		{ ## = #(#[LABEL_REFERENCE,""], #(#[IDENTIFIER,"IDENTIFIER"], ##)); }
	;

/** A block label: a word, which may be an unreserved keyword. */
label_word!
	:	t:~(EOF|EOS__DOT|EOS__COLON|END|DO|REPEAT|FINALLY|CHR__DOT|CHR__COMMA|CHR__LPAREN|CHR__RPAREN|CHR__LBRACK
			|CHR__RBRACK|CHR__EQUAL|DIGITS|QUOTED__STRING|UNKNOWNVALUE)
		{ ## = plain(t); }
	;

block_keyword
	:	DO | REPEAT | CATCH | FINALLY
	;

/** FOR, apart from the other block keywords: content assist offers the table after FOR EACH|FIRST|LAST. */
for_keyword
	:	FOR
	;

ifte__stmt
	:	IF expression THEN statement
		( options { greedy = true; } : ELSE statement )?
		{ ## = #(#[STATEMENT,"IF"], ##); }
	;

case__block
	:	CASE expression EOS__COLON
		(	WHEN expression ( OR WHEN expression )* THEN statement )*
		(	OTHERWISE statement )?
		end_part
		{ ## = #(#[STATEMENT,"CASE"], ##); }
	;

// ---------------------------------------------------------------- procedures, functions, classes

procedure_statement
	:	PROCEDURE procedure_name
		( options { greedy = true; } : ~(EOS__COLON|EOS__DOT|EOF) )*
		EOS__COLON
		block_body
		end_part
		{ ## = #(#[PROCEDURE_DECLARATION,"PROCEDURE"], ##); }
	;

procedure_name
	:	(	QUOTED__STRING
		|	name_word ( options { greedy = true; } : ( CHR__DOT | MINUS ) name_word )*
		)
		{ ## = #(#[PROCEDURE_NAME,"PROCEDURE_NAME"], ##); }
	;

function_statement
	:	FUNCTION procedure_name
		( RETURNS | RETURN )? ( CLASS )? type_name
		( EXTENT ( number )? )?
		( PRIVATE )?
		( argument_list )?
		( options { generateAmbigWarnings = false; } : 	FORWARD EOS__DOT
		|	IN ( options { generateAmbigWarnings = false; } : SUPER | expression ) EOS__DOT
		|	MAP ( TO )? identifier ( IN expression )? EOS__DOT
		|	EOS__COLON block_body end_part
		)
		{ ## = #(#[FUNCTION_DECLARATION,"FUNCTION"], ##); }
	;

argument_list
	:	CHR__LPAREN
		( argument ( CHR__COMMA argument )* )?
		CHR__RPAREN
		{ ## = #(#[ARGUMENT_LIST,"ARGUMENT_LIST"], ##); }
	;

argument
	:	( options { generateAmbigWarnings = false; } : INPUT | OUTPUT | INPUT__OUTPUT )?
		argument_field
		( APPEND | BIND | BY__VALUE | BY__REFERENCE )*
		{ ## = #(#[ARGUMENT,"ARGUMENT"], ##); }
	;

/** The field of an argument: its name and type; a TABLE, DATASET, BUFFER or *-HANDLE one is named after its table, buffer or handle */
argument_field
	:	(	options { generateAmbigWarnings = false; } :
			parameter_type ( options { greedy = true; } : FOR )? declared_name ( FOR ( TEMP__TABLE )? table_name )?
		|	declared_name
			(	AS ( CLASS )? type_name
			|	LIKE field_name
			)?
			( extent_option )?
		)
		{ ## = #(#[ARGUMENT_FIELD,"ARGUMENT_FIELD"], ##); }
	;

class_statement
	:	class_header
		EOS__COLON
		block_body
		end_part
		{ ## = #(#[TYPE_DECLARATION,"CLASS"], ##); }
	;

class_header
	:	CLASS^ type_name
		(	inherits_clause
		|	implements_clause
		|	FINAL
		|	ABSTRACT
		|	SERIALIZABLE
		|	USE__WIDGET__POOL
		)*
	;

inherits_clause
	:	INHERITS^ type_name ( CHR__COMMA type_name )*
	;

implements_clause
	:	IMPLEMENTS^ type_name ( CHR__COMMA type_name )*
	;

interface_statement
	:	INTERFACE type_name
		( INHERITS type_name ( CHR__COMMA type_name )* )?
		EOS__COLON
		block_body
		end_part
		{ ## = #(#[TYPE_DECLARATION,"INTERFACE"], ##); }
	;

member_modifier
	:	PRIVATE | PUBLIC | PROTECTED | PACKAGE__PRIVATE | PACKAGE__PROTECTED
	|	STATIC | ABSTRACT | OVERRIDE | FINAL
	;

method_statement
	:	METHOD ( member_modifier )*
		( CLASS )? type_name
		( EXTENT ( number )? )?
		declared_name
		argument_list
		(	EOS__DOT
		|	EOS__COLON block_body end_part
		)
		{ ## = #(#[CODE_BLOCK,"METHOD"], ##); }
	;

constructor_statement
	:	CONSTRUCTOR ( member_modifier )* type_name argument_list
		EOS__COLON block_body end_part
		{ ## = #(#[CONSTRUCTOR_DECLARATION,"CONSTRUCTOR"], ##); }
	;

destructor_statement
	:	DESTRUCTOR ( PUBLIC )? type_name CHR__LPAREN CHR__RPAREN
		EOS__COLON block_body end_part
		{ ## = #(#[DESTRUCTOR_DECLARATION,"DESTRUCTOR"], ##); }
	;

// ---------------------------------------------------------------- triggers

on_statement
	:	ON
		(	( event_list OF ) => event_widget_pair ( options { greedy = true; } : OR event_widget_pair )*
		|	event_list
		)
		( options { generateAmbigWarnings = false; } :  ANYWHERE )?
		( options { generateAmbigWarnings = false; } : 	PERSISTENT RUN program_name ( IN expression )? ( parameter_list )? EOS__DOT
		|	REVERT EOS__DOT
		|	statement
		)
		{ ## = #(#[TRIGGER_BLOCK,"ON"], ##); }
	;

event_widget_pair
	:	event_list OF widget_ref ( options { greedy = true; } : CHR__COMMA widget_ref )*
		{ ## = #(#[EVENT_WIDGET_PAIR,"EVENT_WIDGET_PAIR"], ##); }
	;

event_list
	:	event ( options { greedy = true; } : CHR__COMMA event )*
		{ ## = #(#[EVENT_LIST,"EVENT_LIST"], ##); }
	;

event
	:	(	options { generateAmbigWarnings = false; } :
			QUOTED__STRING
		|	id_token
		|	~(OF|ANYWHERE|PERSISTENT|CHR__COMMA|EOS__DOT|EOS__COLON|EOF|QUOTED__STRING|IDENT|DO|RUN)
		)
	;

widget_ref
	:	( BUTTON | FRAME | BROWSE | MENU | SUB__MENU | MENU__ITEM | IMAGE | RECTANGLE )?
		( identifier | THIS__PROCEDURE | SELF )
		( options { generateAmbigWarnings = false; } :  IN FRAME identifier )?
		{ ## = #(#[WIDGET_NAME,"WIDGET_NAME"], ##); }
	;

triggers_phrase
	:	TRIGGERS EOS__COLON
		( trigger_block )*
		END ( options { generateAmbigWarnings = false; } :  TRIGGERS )?
		{ ## = #(#[TRIGGER_PHRASE,"TRIGGERS"], ##); }
	;

trigger_block
	:	ON event_list ( options { generateAmbigWarnings = false; } :  ANYWHERE )?
		( options { generateAmbigWarnings = false; } : 	PERSISTENT RUN program_name ( IN expression )? ( parameter_list )? EOS__DOT
		|	statement
		)
		{ ## = #(#[TRIGGER_BLOCK,"ON"], ##); }
	;

// ---------------------------------------------------------------- DEFINE

define_statement
	{ int type = STATEMENT; String text = "DEFINE"; }
	:	DEFINE
		( options { generateAmbigWarnings = false; } :  NEW ( options { generateAmbigWarnings = false; } :  GLOBAL )? )?
		( options { generateAmbigWarnings = false; } :  SHARED )?
		( options { greedy = true; } : define_modifier )*
		( options { generateAmbigWarnings = false; } : 	variable_rest { type = VARIABLE_DECLARATION; }
		|	parameter_rest { type = PARAMETER_DECLARATION; }
		|	property_rest { type = PROPERTY_DECLARATION; }
		|	temptable_rest { type = TEMPTABLE_DECLARATION; }
		|	buffer_rest { type = BUFFER_DECLARATION; }
		|	query_rest { type = QUERY_DECLARATION; }
		|	stream_rest { type = STREAM_DECLARATION; }
		|	dataset_rest { type = DATASET_DECLARATION; }
		|	datasource_rest { type = DATASOURCE_DECLARATION; }
		|	event_rest { type = EVENT_DECLARATION; }
		|	widget_rest { type = DEFINE_STATEMENT; }
		|	other_define_rest
		)
		{ ## = #(#[type,text], ##); }
	;

define_modifier
	:	PRIVATE | PUBLIC | PROTECTED | PACKAGE__PRIVATE | PACKAGE__PROTECTED
	|	STATIC | ABSTRACT | OVERRIDE | SERIALIZABLE | NON__SERIALIZABLE
	;

variable_rest
	:	VARIABLE n:declared_name { addName(#n); }
		( AS ( CLASS )? type_name )?
		field_options
		EOS__DOT
	;

like_option
	:	LIKE^ field_name ( VALIDATE )?
	;

/** The options of a variable or field, under a FIELD_OPTIONS node (129). */
field_options
	{ boolean any = false; }
	:	( options { greedy = true; } : field_option { any = true; } )*
		{ if (any) ## = #(#[FIELD_OPTIONS,"FIELD_OPTIONS"], ##); }
	;

field_option
	:	NO__UNDO
	|	like_option
	|	extent_option
	|	FORMAT^ QUOTED__STRING
	|	LABEL^ QUOTED__STRING ( options { greedy = true; } : CHR__COMMA QUOTED__STRING )*
	|	COLUMN__LABEL^ QUOTED__STRING ( options { greedy = true; } : CHR__COMMA QUOTED__STRING )*
	|	DECIMALS^ number
	|	HELP^ QUOTED__STRING
	|	INITIAL^ initial_value
	|	INITIAL_LIST^ initial_value
	|	NOT CASE__SENSITIVE
	|	CASE__SENSITIVE
	|	SERIALIZE__NAME^ QUOTED__STRING
	|	XML__NODE__NAME^ QUOTED__STRING
	|	SERIALIZE__HIDDEN
	|	VIEW__AS^ ( options { greedy = true; } : ~(EOS__DOT|EOS__COLON|EOF|NO__UNDO|FIELD|INDEX|FORMAT|LABEL|INITIAL|INITIAL_LIST|GET|SET|EXTENT|HELP|PRIVATE|PUBLIC|PROTECTED|USE__INDEX|TRIGGERS) )*
	;

extent_option
	:	EXTENT^ ( options { greedy = true; } : number )?
	;

initial_value
	:	CHR__LBRACK initial_constant ( CHR__COMMA initial_constant )* CHR__RBRACK
	|	initial_constant
	;

initial_constant
	:	constant
	|	MINUS constant
	|	(TODAY | NOW)
	|	identifier
	;

parameter_rest
	:	( INPUT | OUTPUT | INPUT__OUTPUT | RETURN )?
		PARAMETER
		(	options { generateAmbigWarnings = false; } : ( TABLE | DATASET ) => parameter_type FOR table_name ( APPEND | BIND | BY__VALUE )*
		|	parameter_type declared_name ( FOR ( TEMP__TABLE )? table_name ( PRESELECT )? )? ( BIND | BY__VALUE )*
		|	n:declared_name { addName(#n); }
			( AS ( CLASS )? type_name )?
			field_options
		)
		EOS__DOT
	;

/** TABLE, TABLE-HANDLE, DATASET, DATASET-HANDLE or BUFFER as the TypeName of a parameter. */
parameter_type
	:	( TABLE | TABLE__HANDLE | DATASET | DATASET__HANDLE | BUFFER )
		{ ## = #(#[TYPE_NAME,"TYPE_NAME"], ##); }
	;

property_rest
	:	PROPERTY declared_name
		AS ( CLASS )? type_name
		field_options
		( options { greedy = true; } : property_accessor )+
	;

/** GET or SET of a property: a PropertyMethod named by its keyword */
property_accessor
	:	( PRIVATE | PUBLIC | PROTECTED )?
		accessor_name
		(	EOS__DOT
		|	( argument_list )? EOS__COLON block_body end_part
		)
		{ ## = #(#[PROPERTY_ACCESSOR,"ACCESSOR"], ##); }
	;

accessor_name
	:	( GET | SET )
		{ ## = #(#[IDENTIFIER,"IDENTIFIER"], ##); }
	;

temptable_rest
	:	( TEMP__TABLE | WORK__TABLE ) n:declared_name { addRecord(#n); }
		(	options { greedy = true; } :
			LIKE table_name ( VALIDATE )?
		|	use_index
		|	NO__UNDO
		|	NAMESPACE__URI QUOTED__STRING
		|	NAMESPACE__PREFIX QUOTED__STRING
		|	REFERENCE__ONLY
		|	BEFORE__TABLE declared_name
		|	SERIALIZE__NAME QUOTED__STRING
		|	XML__NODE__NAME QUOTED__STRING
		|	SERIALIZE__HIDDEN
		|	UNDO
		|	RCODE__INFORMATION
		)*
		( tt_field )*
		( tt_index )*
		EOS__DOT
	;

use_index
	:	USE__INDEX^ identifier ( AS PRIMARY )?
	;

tt_field
	:	FIELD^ declared_name
		( AS ( CLASS )? type_name )?
		field_options
	;

tt_index
	:	INDEX^ declared_name
		( IS )?
		( UNIQUE | PRIMARY | WORD__INDEX )*
		( tt_index_field )*
	;

tt_index_field
	:	identifier ( options { generateAmbigWarnings = false; } :  ASCENDING | ASC | DESCENDING )?
		{ ## = #(#[INDEX_FIELD,"INDEX_FIELD"], ##); }
	;

buffer_rest
	:	BUFFER n:declared_name { addRecord(#n); } FOR ( TEMP__TABLE )? table_name
		( options { greedy = true; } : ~(EOS__DOT|EOF) )*
		EOS__DOT
	;

query_rest
	:	QUERY declared_name FOR table_name ( options { greedy = true; } : CHR__COMMA table_name )*
		( options { greedy = true; } : ~(EOS__DOT|EOF) )*
		EOS__DOT
	;

stream_rest
	:	STREAM declared_name EOS__DOT
	;

dataset_rest
	:	DATASET declared_name
		( options { greedy = true; } : ~(FOR|EOS__DOT|EOF) )*
		FOR table_name ( options { greedy = true; } : CHR__COMMA table_name )*
		( options { greedy = true; } : data_relation )*
		( options { greedy = true; } : ~(EOS__DOT|EOF) )*
		EOS__DOT
	;

data_relation
	:	DATA__RELATION^ ( identifier )? FOR table_name CHR__COMMA table_name
		( options { greedy = true; } : ~(DATA__RELATION|EOS__DOT|EOF) )*
	;

datasource_rest
	:	DATA__SOURCE declared_name FOR
		( options { greedy = true; } : ~(EOS__DOT|EOF) )*
		EOS__DOT
	;

event_rest
	:	EVENT declared_name
		( options { generateAmbigWarnings = false; } : 	SIGNATURE type_name argument_list
		|	( options { greedy = true; } : DELEGATE )? ( CLASS )? type_name
		)
		EOS__DOT
	;

widget_rest
	:	( BUTTON | IMAGE | RECTANGLE | MENU | SUB__MENU | MENU__ITEM | BROWSE ) declared_name
		(	options { greedy = true; } :
			triggers_phrase
		|	~(EOS__DOT|EOF|TRIGGERS)
		)*
		EOS__DOT
	|	FRAME declared_name
		( options { greedy = true; } : frame_field )*
		(	options { greedy = true; } :
			triggers_phrase
		|	~(EOS__DOT|EOF|TRIGGERS)
		)*
		EOS__DOT
	;

frame_field
	:	(	{ isColumn() }? column_reference
		|	reference
		)
		{ ## = #(#[FRAME_FIELD,"FRAME_FIELD"], ##); }
	;

other_define_rest
	:	~(EOS__DOT|EOF) ( options { greedy = true; } : ~(EOS__DOT|EOF) )* EOS__DOT
	;
