package com.daltelin.pdt.core.template;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * One <code>templateInfo</code> element of the extension point
 * {@link IWizardTemplateConstants#TEMPLATE_INFO_EXTENSION_POINT}: a template id and its file.
 */
public class WizardTemplateData {

	private IConfigurationElement configElement;

	public WizardTemplateData(IConfigurationElement configElement) {
		this.configElement = configElement;
	}

	public String getTemplateId() {
		return configElement.getAttribute("templateId"); //$NON-NLS-1$
	}

	/**
	 * @return the <code>templateFile</code> attribute: a .template file or a generator class name
	 */
	public String getFileName() {
		return configElement.getAttribute("templateFile"); //$NON-NLS-1$
	}

	public IConfigurationElement getConfigElement() {
		return configElement;
	}
}
