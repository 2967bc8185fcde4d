/*
 * Replays a fixed list of parser tokens as fresh token streams, each with its own cursor starting
 * at the first token.
 */
package com.daltelin.pdt.core.ast;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.List;

public class StreamCache implements IStreamCache {
	
	final private List<Token> tokens;
	final private int len;
	
	List<IncludeToken> includeTokens; // Optional include tokens

	public StreamCache(List<Token> tokens) {

		if (tokens == null) {
			throw new IllegalArgumentException();
		}
		this.tokens = tokens;
    	// Length is fixed here, so streams read only the tokens present at construction.
    	this.len = tokens.size();
	}
	
	public int getLength() {
		return len;
	}
	
	public List<IncludeToken> getIncludeTokens() {
	    return includeTokens;
	}

	@Override
	public TokenStream getTokenStream() {
		return new Stream();
	}


	private class Stream implements TokenStream {

		private int off = 0;
		
		@Override
		public Token nextToken() throws TokenStreamException {
	    	// Once exhausted, every call builds a new EOF token with empty text.
	    	if (off < len) {
	    		return tokens.get(off++);
	    	}
	    	
	    	// Past the cached tokens: return an end-of-file token
	    	return new ProgressHiddenStreamToken(Token.EOF_TYPE, "");
		}
	}

}
