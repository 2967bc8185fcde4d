package com.daltelin.pdt.core.template;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the default templates contributed to the extension point
 * {@link IWizardTemplateConstants#TEMPLATE_INFO_EXTENSION_POINT}.
 */
public class WizardTemplateInfoProvider {

	/**
	 * @return the <code>templateInfo</code> elements, never null
	 */
	public WizardTemplateData[] getTemplateData() {
		List<WizardTemplateData> data = new ArrayList<WizardTemplateData>();
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(IWizardTemplateConstants.TEMPLATE_INFO_EXTENSION_POINT);
		for (int i = 0; i < elements.length; i++) {
			if ("templateInfo".equals(elements[i].getName())) { //$NON-NLS-1$
				data.add(new WizardTemplateData(elements[i]));
			}
		}
		return data.toArray(new WizardTemplateData[data.size()]);
	}
}
