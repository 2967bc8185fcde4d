package com.daltelin.pdt.core.ast;

import antlr.TokenStreamSelector;

/**
 * {@code TokenStreamSelector} reading one lexer whose include references are not
 * expanded: the include tokens (type 22) come in the stream in place of the
 * included text.
 */
public class IncludeSelector extends TokenStreamSelector {

	public IncludeSelector(ProgressLexer lexer) {
		super();
		addInputStream(lexer, "main");
		select("main");
	}
}
