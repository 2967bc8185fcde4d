/*
 * Turns template arguments into generated text, failing with TemplateGenerationException.
 */
package com.daltelin.pdt.core.template;

public interface ITemplateGenerator {
	
	String generate(ITemplateArgs params)throws TemplateGenerationException;
	
}
