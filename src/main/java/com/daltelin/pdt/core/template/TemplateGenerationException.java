/*
 * Checked exception for template generation failures; the constructor taking only an Exception
 * uses the cause's toString as its message.
 */
package com.daltelin.pdt.core.template;

public class TemplateGenerationException extends Exception {

	private static final long serialVersionUID = 1249284L;

	public TemplateGenerationException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public TemplateGenerationException(String message) {
		super(message);
	}	
	
	public TemplateGenerationException(Exception e) {
		super(e);
	}

}
