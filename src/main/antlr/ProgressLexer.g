header { package com.daltelin.pdt.core.ast; }
// first skeleton (whitespace only); the ABL lexer follows
class ProgressLexer extends Lexer;
options { importVocab=ProgressParser; exportVocab=ProgressLexer; k=2; }
WS : (' '|'\t'|'\n'|'\r')+ ;
