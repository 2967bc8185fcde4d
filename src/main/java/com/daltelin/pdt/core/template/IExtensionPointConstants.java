/*
 * Holds the id of the wizard extension point searched by OETemplateFactory.
 */
package com.daltelin.pdt.core.template;

public interface IExtensionPointConstants {
	
	String WIZARD_EXT = "com.daltelin.pdt.text.wizard"; //$NON-NLS-1$

}
