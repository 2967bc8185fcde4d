header {
package com.daltelin.pdt.core.ast;

import java.util.ArrayList;
import java.util.List;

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

statement
	:	(	options { generateAmbigWarnings = false; } :
			EOS__DOT
		|	EOS__COLON
		|	INCLUDE_REFERENCE!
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
		|	generic_statement
		)
	;
	exception catch [RecognitionException ex] {
		recoverStatement(ex);
	}
