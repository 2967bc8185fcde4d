header {
package com.daltelin.pdt.core.ast;

import antlr.Token;
import antlr.TokenStreamException;


import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
}

/**
 * ABL lexer. Emits whitespace (WS) and comments (COMMENT) as tokens, preprocessor
 * directives as whole tokens (text = the directive), {&amp;name} as PREPROCESSOR_REFERENCE
 * and {file args} as an {@link IncludeToken}. With {@link #fExpandIncludes} set and a
 * stream selector, an include file found on the PROPATH is read by a nested lexer that
 * the selector switches to until its end. Keywords are recognized case-insensitively,
 * abbreviations included (see {@link Keywords}). The column of a token is its 1-based
 * character offset in its file.
 */
class ProgressLexer extends Lexer;

options {
	importVocab = ProgressParser;
	exportVocab = ProgressLexer;
	k = 2;
	charVocabulary = '\u0000'..'\uFFFE';
	testLiterals = false;
}

{
	/** Selector of the main stream and of the nested include lexers */
	public ProgressStreamSelector selector;

	/** Read the include files met (true), or emit them as include tokens only (false) */
	public boolean fExpandIncludes = true;

	/** Selector reading this lexer with includes not expanded */
	public IncludeSelector abselector;

	/** This lexer reads an include file */
	public boolean includeLexer;

	private ASTInfo info;

	private ITextFileBufferManager fileManager;

	private List<Token> includeFiles = new ArrayList<Token>();

	/** Include token that made this lexer, null for a main lexer */
	private IncludeToken parentInclude;

	public void setASTInfo(ASTInfo info) {
		this.info = info;
	}

	public void setFileManager(ITextFileBufferManager fileManager) {
		this.fileManager = fileManager;
	}

	public void setStreamSelector(ProgressStreamSelector selector) {
		this.selector = selector;
	}

	/**
	 * @return the include tokens met in this lexer's input, in source order
	 */
	public List<Token> getIncludeFiles() {
		return includeFiles;
	}

	/** A tab is one character: the column counts characters */
	public void tab() {
		setColumn(getColumn() + 1);
	}

	public Token makeToken(int t) {
		Token tok = super.makeToken(t);
		if (parentInclude != null && tok instanceof ProgressHiddenStreamToken)
			((ProgressHiddenStreamToken) tok).setIncludeToken(parentInclude);
		return tok;
	}

	/** At the end of an expanded include file, return to the including stream */
	public void uponEOF() throws TokenStreamException, CharStreamException {
		if (parentInclude != null && selector != null) {
			selector.pop();
			selector.removeFile(parentInclude.getFilename());
			selector.retry();
		}
	}

	/** Lines are counted without resetting the column (it is the offset in the file) */
	private void nl() {
		setLine(getLine() + 1);
	}

	private void eat() throws CharStreamException {
		if (LA(1) == '\n')
			nl();
		consume();
	}

	private static boolean isIdStart(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || (c >= 128 && c != EOF_CHAR);
	}

	private static boolean isIdChar(char c) {
		return isIdStart(c) || isDigit(c) || c == '-' || c == '#' || c == '$' || c == '%';
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isSpace(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == EOF_CHAR;
	}

	private static boolean isStringAttribute(char c) {
		return "rRlLcCtTuU".indexOf(c) >= 0;
	}

	private int ident() throws CharStreamException {
		while (true) {
			char c = LA(1);
			if (isIdChar(c))
				consume();
			else if (c == '.' && (isIdStart(LA(2)) || LA(2) == '*'))
				consume();
			else if (c == '*' && text.charAt(text.length() - 1) == '.') {
				consume();
				break;
			} else
				break;
		}
		String word = text.toString();
		if (word.indexOf('.') < 0 && Keywords.isKeyword(word)) {
			Integer type = Keywords.getTokenType(word);
			if (type != null)
				return type.intValue();
		}
		return IDENT;
	}

	private void digits() throws CharStreamException {
		while (isDigit(LA(1)))
			consume();
	}

	private int number() throws CharStreamException {
		digits();
		if (LA(1) == '.' && isDigit(LA(2))) {
			consume();
			digits();
		}
		return DIGITS;
	}

	private int string(char quote) throws CharStreamException {
		while (LA(1) != EOF_CHAR) {
			char c = LA(1);
			if (c == '~') {
				consume();
				if (LA(1) != EOF_CHAR)
					eat();
			} else if (c == quote) {
				consume();
				if (LA(1) != quote)
					break;
				consume();
			} else
				eat();
		}
		// string attributes such as "text":U or "text":R10
		if (LA(1) == ':' && isStringAttribute(LA(2))) {
			int k = 3;
			while (isStringAttribute(LA(k)) || isDigit(LA(k)))
				k++;
			if (!isIdChar(LA(k)))
				for (int i = 1; i < k; i++)
					consume();
		}
		return QUOTED__STRING;
	}

	private int dot() throws CharStreamException {
		if (isDigit(LA(1))) {
			digits();
			return DIGITS;
		}
		if (isSpace(LA(1)) || (LA(1) == '/' && LA(2) == '*'))
			return EOS__DOT;
		return CHR__DOT;
	}

	private int colon() throws CharStreamException {
		if (LA(1) == ':') {
			consume();
			return CHR__DOUBLECOLON;
		}
		if (isSpace(LA(1)))
			return EOS__COLON;
		return CHR__COLON;
	}

	private int slash() throws CharStreamException {
		if (LA(1) == '*') {
			consume();
			int depth = 1;
			while (depth > 0 && LA(1) != EOF_CHAR) {
				if (LA(1) == '/' && LA(2) == '*') {
					consume();
					depth++;
				} else if (LA(1) == '*' && LA(2) == '/') {
					consume();
					depth--;
				}
				eat();
			}
			return COMMENT;
		}
		if (LA(1) == '/') {
			while (LA(1) != '\n' && LA(1) != '\r' && LA(1) != EOF_CHAR)
				consume();
			return COMMENT;
		}
		if (LA(1) == '=') {
			consume();
			return CHR__SLASHEQUAL;
		}
		return CHR__SLASH;
	}

	private int punct(char c) throws CharStreamException {
		switch (c) {
		case '(': return CHR__LPAREN;
		case ')': return CHR__RPAREN;
		case '[': return CHR__LBRACK;
		case ']': return CHR__RBRACK;
		case ',': return CHR__COMMA;
		case '=': return CHR__EQUAL;
		case '@': return CHR__AT;
		case '^': return CHR__CARET;
		case ';': return CHR__SEMICOLON;
		case '|': return CHR__BAR;
		case '!': return CHR__EXCLAM;
		case '\\': return CHR__BACKSLASH;
		case '~': return CHR__TILDE;
		case '?': return UNKNOWNVALUE;
		case '}': return CHR__RCURLY;
		case '+': return LA(1) == '=' ? consumed(CHR__PLUSEQUAL) : CHR__PLUS;
		case '-': return LA(1) == '=' ? consumed(CHR__MINUSEQUAL) : MINUS;
		case '*': return LA(1) == '=' ? consumed(CHR__STAREQUAL) : CHR__STAR;
		case '<': return LA(1) == '>' ? consumed(NE) : LA(1) == '=' ? consumed(LE) : LT;
		case '>': return LA(1) == '=' ? consumed(GE) : GT;
		default: return IDENT;
		}
	}

	private int consumed(int type) throws CharStreamException {
		consume();
		return type;
	}

	/** Consumes up to the end of the line; a ~ before the line end continues the line */
	private void restOfLine() throws CharStreamException {
		while (LA(1) != EOF_CHAR && LA(1) != '\n') {
			if (LA(1) == '~' && (LA(2) == '\n' || LA(2) == '\r')) {
				consume();
				if (LA(1) == '\r')
					consume();
				eat();
			} else if (LA(1) == '/' && LA(2) == '*') {
				consume();
				slash();
			} else if (LA(1) == '\r' && LA(2) == '\n') {
				break;
			} else
				eat();
		}
	}

	private int directive() throws CharStreamException {
		while (isIdChar(LA(1)))
			consume();
		String word = text.toString().toUpperCase();
		if (word.equals("&IF") || word.equals("&ELSEIF")) {
			// the expression up to &THEN
			while (LA(1) != EOF_CHAR) {
				if (LA(1) == '&') {
					int mark = text.length();
					consume();
					while (isIdChar(LA(1)))
						consume();
					if (text.toString().substring(mark).equalsIgnoreCase("&THEN"))
						break;
				} else if (LA(1) == '"' || LA(1) == '\'') {
					char q = LA(1);
					consume();
					string(q);
				} else
					eat();
			}
			return word.equals("&IF") ? AMPIF : AMPELSEIF;
		}
		if (word.equals("&ELSE"))
			return AMPELSE;
		if (word.equals("&ENDIF"))
			return AMPENDIF;
		int type = 0;
		if (isAbbreviation(word, "&GLOBAL-DEFINE", 5))
			type = AMPGLOBAL__DEFINE;
		else if (isAbbreviation(word, "&SCOPED-DEFINE", 5))
			type = AMPSCOPED__DEFINE;
		else if (isAbbreviation(word, "&UNDEFINE", 6))
			type = AMPUNDEFINE;
		else if (word.equals("&MESSAGE"))
			type = AMPMESSAGE;
		else if (word.startsWith("&ANALYZE-"))
			type = AMPANALYZE;
		else
			return CHR__AMP;
		restOfLine();
		return type;
	}

	private static boolean isAbbreviation(String word, String keyword, int min) {
		return word.length() >= min && keyword.startsWith(word);
	}

	/** Include token made by the last {@link #brace()} */
	private IncludeToken include;

	private int brace() throws CharStreamException, TokenStreamException {
		int depth = 1;
		while (depth > 0 && LA(1) != EOF_CHAR) {
			if (LA(1) == '{')
				depth++;
			else if (LA(1) == '}')
				depth--;
			eat();
		}
		String ref = text.toString();
		String inner = ref.substring(1, ref.length() - (depth == 0 ? 1 : 0)).trim();
		if (inner.length() == 0 || inner.charAt(0) == '&' || inner.charAt(0) == '*' || isDigit(inner.charAt(0)))
			return PREPROCESSOR_REFERENCE;

		IncludeToken token = new IncludeToken();
		token.setType(INCLUDE_REFERENCE);
		token.setText(ref);
		token.setLine(inputState.getTokenStartLine());
		token.setColumn(inputState.getTokenStartColumn());
		token.setIncludeToken(parentInclude);
		token.setFilename(resolve(includeName(inner)));
		includeFiles.add(token);
		if (!fExpandIncludes || selector == null || token.getFilename() == null) {
			include = token;
			return INCLUDE_REFERENCE;
		}
		expand(token);
		return Token.SKIP;
	}

	/** The file name of an include reference: its first word, or a quoted name */
	private static String includeName(String inner) {
		char q = inner.charAt(0);
		if (q == '"' || q == '\'') {
			int end = inner.indexOf(q, 1);
			return inner.substring(1, end > 0 ? end : inner.length());
		}
		int end = 0;
		while (end < inner.length() && !Character.isWhitespace(inner.charAt(end)))
			end++;
		return inner.substring(0, end);
	}

	/** @return the absolute path of an include file found on the PROPATH, or null */
	private String resolve(String name) {
		if (name.length() == 0 || name.indexOf('{') >= 0)
			return null;
		IPath path = null;
		if (info != null)
			path = info.getPropath().search(name, false);
		else if (new File(name).isFile())
			path = new Path(new File(name).getAbsolutePath());
		return path == null ? null : path.toOSString();
	}

	/** Reads the include file with a nested lexer that the selector reads until its end */
	private void expand(IncludeToken token) throws TokenStreamException {
		String file = token.getFilename();
		if (file == null || selector.isExpanded(file))
			return;
		Reader reader;
		try {
			reader = open(file);
		} catch (IOException e) {
			return;
		}
		ProgressLexer nested = new ProgressLexer(reader);
		nested.info = info;
		nested.fileManager = fileManager;
		nested.tokenObjectClass = tokenObjectClass;
		nested.selector = selector;
		nested.includeLexer = true;
		nested.parentInclude = token;
		selector.addFile(file);
		selector.addInputStream(nested, file);
		selector.push(nested);
		selector.retry();
	}

	/** The text of an open editor buffer of the file if there is one, else the file itself */
	private Reader open(String file) throws IOException {
		if (fileManager != null) {
			ITextFileBuffer buffer = fileManager.getTextFileBuffer(new Path(file), LocationKind.NORMALIZE);
			if (buffer != null)
				return new StringReader(buffer.getDocument().get());
		}
		return new FileReader(file);
	}
}

WS
	:	( ' ' | '\t' | '\f' | '\r' | '\n' { nl(); } | '\u0000'..'\u0008' | '\u000B' | '\u000E'..'\u001F' | '\u007F' )+
	;

IDENT
	:	( 'a'..'z' | 'A'..'Z' | '_' | '\u0080'..'\uFFFE' ) { $setType(ident()); }
	;

DIGITS
	:	'0'..'9' { $setType(number()); }
	;

QUOTED__STRING
	:	{ char q = LA(1); } ( '"' | '\'' ) { string(q); }
	;

CHR__DOT
	:	'.' { $setType(dot()); }
	;

CHR__COLON
	:	':' { $setType(colon()); }
	;

// comments, "/" and "/="
CHR__SLASH
	:	'/' { $setType(slash()); }
	;

// preprocessor directives
CHR__AMP
	:	'&' { $setType(directive()); }
	;

// {&name}, {1}, {*} and include references
CHR__LCURLY
	:	'{' { int t = brace(); if (t == INCLUDE_REFERENCE) $setToken(include); else $setType(t); }
	;

// the other punctuation and operators
CHR__COMMA
	:	{ char c = LA(1); }
		( '(' | ')' | '[' | ']' | ',' | '=' | '@' | '+' | '-' | '*' | '^' | ';' | '|' | '!' | '\\' | '~' | '?'
		| '<' | '>' | '}' | '#' | '$' | '%' | '`' )
		{ $setType(punct(c)); }
	;
