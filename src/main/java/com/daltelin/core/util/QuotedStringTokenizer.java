package com.daltelin.core.util;

import java.util.NoSuchElementException;

/**
 * Splits a string on white space like StringTokenizer, but keeps a run in
 * double or single quotes, white space included, in one token. The quotes
 * stay in the token.
 *
 */
public class QuotedStringTokenizer {

	private final String text;
	private int pos;

	public QuotedStringTokenizer(String text) {
		this.text = text;
	}

	private void skipWhitespace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	public boolean hasMoreElements() {
		skipWhitespace();
		return pos < text.length();
	}

	public String nextToken() {
		if (!hasMoreElements())
			throw new NoSuchElementException();
		int start = pos;
		char quote = 0;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (Character.isWhitespace(c)) {
				break;
			}
			pos++;
		}
		return text.substring(start, pos);
	}
}
