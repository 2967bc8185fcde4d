header {
package com.daltelin.pdt.core.ast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
}

/*
 * The skeletal ABL parser: the declarations of ProgressParser (DEFINE,
 * PROCEDURE, FUNCTION, CLASS, METHOD ... with their nodes), every other
 * statement as a generic statement (type 83) up to its period, a block
 * header up to its END. Built from ProgressParser.g (-glib).
 */
class ProgressLiteParser extends ProgressParser;
options {
	importVocab = ProgressLexer;
	exportVocab = ProgressLiteParser;
}

// the node classes of ProgressParser (a subgrammar does not inherit them)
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
		|	( label_word EOS__COLON ) => block_label
		|	generic_statement
		)
	;
	exception catch [RecognitionException ex] {
		recoverStatement(ex);
	}
