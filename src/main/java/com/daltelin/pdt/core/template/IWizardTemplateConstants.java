/*
 * Holds the id of the template info extension point.
 */
package com.daltelin.pdt.core.template;

public interface IWizardTemplateConstants {
	
	String TEMPLATE_INFO_EXTENSION_POINT = "com.daltelin.pdt.core.template";

}
