package com.daltelin.pdt.core.ast;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.Iterator;
import java.util.List;

/**
 * This class implements antlr TokenStream-interface over a buffered list of
 * tokens, so it can be used as input for an antlr parser.
 */
public class BufferedTokenStream implements TokenStream {
	/**
	 * The list is used as given. Changing it while iterating can make the iterator throw
	 * ConcurrentModificationException.
	 */
	private List<Token> buffer;
	private Iterator<Token> iterator;

	public BufferedTokenStream(List<Token> buffer) {
		if (buffer == null) {
			throw new IllegalArgumentException("buffer cannot be null.");
		}

		this.buffer = buffer;
		reset();
	}

	public Token nextToken() throws TokenStreamException {
		if (iterator.hasNext()) {
			return iterator.next();
		} else {
			// Returning EOF-token when there's no more tokens
			return new ProgressHiddenStreamToken(Token.EOF_TYPE, "");
		}
	}

	public int getLength() {
		return buffer.size();
	}

	/**
	 * Rewinds to the first token so the same buffer can be parsed again.
	 */
	public void reset() {
		iterator = buffer.iterator();
	}
}
