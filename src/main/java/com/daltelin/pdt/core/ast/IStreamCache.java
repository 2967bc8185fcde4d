package com.daltelin.pdt.core.ast;

import antlr.TokenStream;

/**
 * A cached token stream that can be read again from its start.
 */
public interface IStreamCache {

	public TokenStream getTokenStream();
}
