/*
 * Static helpers for preprocessor text: they strip {& } markup, test and normalize pseudo names,
 * split a directive into name and value, lex a string into tokens tied to a source token, drop
 * hidden token types, and find the name around a caret offset. The only shared state is the
 * constant PSEUDO array; each method works on its arguments alone.
 */
package com.daltelin.core.pp;

import antlr.Token;
import antlr.TokenStreamException;
import antlr.TokenStreamHiddenTokenFilter;

import com.daltelin.pdt.core.ast.ASTInfo;
import com.daltelin.pdt.core.ast.BufferedTokenStream;
import com.daltelin.pdt.core.ast.ProgressHiddenStreamToken;
import com.daltelin.pdt.core.ast.ProgressLexer;
import com.daltelin.pdt.core.ast.ProgressStreamSelector;
import com.daltelin.pdt.core.ast.model.IASTToken;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public class PPUtil {

	/**
	 * Suffixes matched by isPseudo against an already lowercased value.
	 */
	public static final String[] PSEUDO = new String[] {
			"\\set",
			"\\get",
			"\\fn",
			"\\fnarg"
	};

	/**
	 * Trims, then removes a leading "{&" and trailing "}" only when both are present, so "{&x}"
	 * gives "x" and "{&x" is returned unchanged.
	 */
	public static final String stripMarkup(String value) {
		if (value == null)
			return null;

		value = value.trim();
		if (value.startsWith("{&") && value.endsWith("}")) {

			value = value.substring(2);
			value = value.substring(0, value.length() - 1);
		}

		return value;
	}

	public static final boolean isPseudo(String val) {
		if (val == null)
			return false;

		// Lowercasing makes the suffix test case-insensitive, e.g. "A\GET" ends with "\get" and is
		// pseudo.
		val = val.toLowerCase();

		for (String name : PSEUDO)
			if (val.endsWith(name))
				return true;

		return false;
	}

	public static final String normalize(String val) {
		if (val == null)
			return null;

		// Forward slashes become backslashes so both separators compare equal with PSEUDO, e.g.
		// "A/Set" becomes "a\set".
		val = val.toLowerCase();
		if (val.contains("/"))
			val = val.replace('/', '\\');

		return val;
	}

	/**
	 * For "&scoped-define FOO 1 2" this returns name "FOO" and value "1 2"; trailing whitespace
	 * stays in the value.
	 */
	public static String[] splitPPValue(String txt) {
		// Skip the directive keyword
		int i = 0;
		while (i < txt.length() && !Character.isWhitespace(txt.charAt(i))) {
			i++;
		}
		// Find start of name
		while (i < txt.length() && Character.isWhitespace(txt.charAt(i))) {
			i++;
		}

		int o1 = i;
		// Find end of name
		while (i < txt.length() && !Character.isWhitespace(txt.charAt(i))) {
			i++;
		}
		int o2 = i;

		// Find start of value
		String name = txt.substring(o1, o2);
		while (i < txt.length() && Character.isWhitespace(txt.charAt(i))) {
			i++;
		}

		int o3 = i;
		String value = txt.substring(o3);

		return new String[] { name, value };
	}

	public static List<Token> filterPPTokens(List<Token> tokens, ASTInfo astInfo) {

		List<Token> filteredTokens = new ArrayList<Token>();

		// Hidden types come from astInfo, so the filter skips exactly the token types that the AST
		// setup marks as hidden.
		TokenStreamHiddenTokenFilter filter = new TokenStreamHiddenTokenFilter(new BufferedTokenStream(tokens));
		for (Integer ttype : astInfo.getHiddenTokens()) {
			filter.hide(ttype);
		}

		Token tok;

		try {

			while ((tok = filter.nextToken()) != null) {

				// The EOF token is added before the loop stops, so the result ends with it.
				filteredTokens.add(tok);
				
				if (tok.getType() == Token.EOF_TYPE)
					break;
			}

		} catch (TokenStreamException e) {
			// Ignore
		}

		return filteredTokens;
	}

	public static Token[] createTokens(String content, IASTToken token, ASTInfo astinfo) throws TokenStreamException {

		if (astinfo == null) {
			astinfo = new ASTInfo(content);
			astinfo.setMonitor(new NullProgressMonitor());
		}

		ProgressLexer lexer = new ProgressLexer(new StringReader(content));
		lexer.setASTInfo(astinfo);
		// A tab size of one makes columns count characters, which keeps the later column shift
		// exact.
		lexer.setTabSize(1);
		lexer.setTokenObjectClass(ProgressHiddenStreamToken.class.getName());

		ProgressStreamSelector selector = new ProgressStreamSelector();
		selector.addInputStream(lexer, "main");
		selector.select("main");
		lexer.setStreamSelector(selector);

		List<Token> tempBuffer = new ArrayList<Token>();

		ProgressHiddenStreamToken tok;

		while ((tok = (ProgressHiddenStreamToken) selector.nextToken()) != null) {

			// EOF is left out, so the array holds only real tokens.
			if (tok.getType() == Token.EOF_TYPE)
				break;

			// Shifting by the source token's column places the new tokens at their position inside
			// that token; they also inherit its include token and inactive flag.
			if (token != null) {
				tok.setColumn(tok.getColumn() + token.getColumn());
				tok.setPPToken(token);
				tok.setIncludeToken(token.getIncludeToken());
				tok.setPPInactive(token.isPPInactive());
			}

			tempBuffer.add(tok);

		}

		return tempBuffer.toArray(new Token[tempBuffer.size()]);
	}

	public static boolean isPreprocessorTokenWithContent(IASTToken token) {
		// Include and define token types of the Progress lexer
		switch (token.getType()) {
		case 24:
		case 25:
		case 29:
		case 30:
		case 31:
		case 32:
			return true;

		default:
			return false;
		}
	}

	public static String findPPNameAt(String text, int index) {

		IRegion region = findPPNameRange(text, index);
		if (region != null)
			return text.substring(region.getOffset(), region.getOffset() + region.getLength());

		return null;
	}

	public static Region findPPNameRange(String text, int index) {
		if (text == null || index < 1 || index >= text.length())
			return null;

		// Walks left from the char before index until whitespace or a bracket, then steps back
		// onto the first name char.
		int start = index - 1;
		while (start > 0) {

			char c = text.charAt(start);
			if (Character.isWhitespace(c) || c == ')' || c == '(' || c == '{') {
				start++;
				break;
			}
			start--;
		}

		// Skips any "{" and a single "&", so in "x {&abc} y" with index 5 the start moves from 3
		// to 4.
		while (start > 0 && start < text.length()) {
			char c = text.charAt(start);
			if (c == '{')
				start++;
			else if (c == '&') {
				start++;
				break;
			} else if (Character.isWhitespace(c)) {
				return null;
			} else
				break;
		}

		// If the caret sits just after "}", end steps back so the scan starts inside the name.
		int end = index;
		if (end > 1) {
			char c = text.charAt(end - 1);
			if (c == '}') {
				end--;
			}
		}

		// Continuing the example, end stops at the "}" at 7, giving Region(4, 3), i.e. "abc".
		for (; end < text.length(); end++) {
			char c = text.charAt(end);
			if (Character.isWhitespace(c) || c == '}' || c == ')' || c == '(')
				break;
		}

		if ((end - start > 0) && (end < text.length()))
			return new Region(start, end - start);

		return null;
	}

}
