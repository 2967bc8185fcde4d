/*
 * Maps a template id to an ITemplateGenerator. getTemplate first looks under the wizard extension
 * point for a templateOverride or templateInfo element with that id, and picks a tag or Jet
 * template by the templateFile suffix. Without such an element, it falls back to the default
 * template data read from WizardTemplateInfoProvider when the factory is built.
 * getTemplateGenerator loads a generator class from an element's bundle and also serves
 * OEJetTemplate.
 */
package com.daltelin.pdt.core.template;

import com.daltelin.pdt.platform.BundleProxyClassLoader;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class OETemplateFactory {
			
	private WizardTemplateData[] templateData;
	
	private OETemplateFactory() {
		WizardTemplateInfoProvider provider = new WizardTemplateInfoProvider();
		templateData = provider.getTemplateData();						
	}
	
	/**
	 * Returns a new factory on every call, so the default template data is read again each time.
	 */
	public static OETemplateFactory getInstance() {
		return new OETemplateFactory();
	}
	
	/**
	 *  gets reference to template based on template id.
	 *  First the factory looks for a wizard extension that corresponds
	 *  to the id;
	 *  if none is found then the default template data for the id is used.
	 *  
	 * @param templateId  id corresponding to which template to use.
	 * @param lineDelemeter char that specifies how lines are separated        
	 * @return reference to ITemplateGenerator
	 */
	public ITemplateGenerator getTemplate(String templateId, String lineDelemeter) throws TemplateGenerationException {
							
		ITemplateGenerator templateGenerator = null;
		
		if (templateId == null || templateId.length() == 0) {
			throw new IllegalArgumentException("template id must not be null or blank"); //$NON-NLS-1$
		}
		IConfigurationElement configElement = getTemplateExtension(templateId);
		if (configElement != null) {
			templateGenerator = getTemplateFromPlugin(configElement, lineDelemeter);
		} else {
			templateGenerator = getDefaultTemplate(templateId, lineDelemeter);
		}
		
		return templateGenerator;
	}
	
	private ITemplateGenerator getDefaultTemplate(String templateId, String lineDelemter) throws TemplateGenerationException {
		
		ITemplateGenerator templateGenerator = null;
		WizardTemplateData wizardData = getTemplateDataById(templateId);
		
		if (wizardData != null) {
			if (wizardData.getFileName() != null && wizardData.getFileName().length() > 0) {
				IPath templatePath = new Path(wizardData.getFileName());				
				// This suffix check ignores case, while the one in getTemplateFromPlugin does not:
				// "a.TEMPLATE" is a tag template here but a Jet template there.
				if ("template".equalsIgnoreCase(templatePath.getFileExtension())) {
					templateGenerator = new OETagTemplate(wizardData.getConfigElement(), lineDelemter);
				} else {
					Object templateClass = null;
					// Returns null only when the element's bundle is not installed, which ends in
					// the exception below; load and create failures surface directly as
					// TemplateGenerationException.
					templateClass = this.getTemplateGenerator(wizardData.getConfigElement(), lineDelemter);
					if (templateClass != null) {
						if (!(templateClass instanceof ITemplateGenerator)) {
							//throw exception because the class does not follow the a contract
							throw new TemplateGenerationException("template class specified was not of type " //$NON-NLS-1$
								+ ITemplateGenerator.class.getName());
						}
						templateGenerator = (ITemplateGenerator)templateClass;
					}					
				}									
			} else {
				throw new TemplateGenerationException("template file was not specified in extension point"); //$NON-NLS-1$				
			}
		}		
		// Also reached when no default data has this id.
		if (templateGenerator == null) {
			throw new TemplateGenerationException("Default template information was not configured correctly for template: "	//$NON-NLS-1$
					+ templateId, null); 
		}
		return templateGenerator;
	}
	
	private WizardTemplateData getTemplateDataById(String templateId) {
		
		for (int i = 0; i < templateData.length; i++) {
			// Ids are matched ignoring case, and the first match wins.
			if (templateData[i].getTemplateId().equalsIgnoreCase(templateId)) {
				return templateData[i];
			}
		}
		return null;
	}
	/**
	 * for a given template (specified in extension point), resolve and instantiate the template implementation
	 * 
	 * @param configElement
	 * @param lineDelimeter
	 * @return
	 */
	private ITemplateGenerator getTemplateFromPlugin(IConfigurationElement configElement, String lineDelimeter) throws TemplateGenerationException {
		
		String templateFilename = null;
		ITemplateGenerator templateGenerator = null;
				
		//First check if it is a jet or tag template
		templateFilename = configElement.getAttribute("templateFile");
		if (templateFilename != null && templateFilename.length() != 0) {
			if (templateFilename.endsWith(".template")) {
				templateGenerator = new OETagTemplate(configElement, lineDelimeter);				
			} else {
				templateGenerator = new OEJetTemplate(configElement, lineDelimeter);
			}
			return templateGenerator;			
		} 
		throw new TemplateGenerationException("No template filename was provided for this wizard.", null);					
	}
	
	/**
	 * Returns the first element of either name whose templateId equals the given id exactly, in
	 * registry order, or null for a null id or no match.
	 */
	public IConfigurationElement getTemplateExtension(String templateId) {
		
		if (templateId != null) {	
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] configurations = 
				registry.getConfigurationElementsFor(IExtensionPointConstants.WIZARD_EXT);
			for (int j = 0; j < configurations.length; j++) {
				if ("templateOverride".equals(configurations[j].getName()) 
					|| "templateInfo".equals(configurations[j].getName())) {
					String extTemplateId = configurations[j].getAttribute("templateId");
					if (extTemplateId.equals(templateId)) {
						return configurations[j];
					}
				}
			}
			return null;
		}			
		return null;
	}

	public ITemplateGenerator getTemplateGenerator(IConfigurationElement element, String lineDelimeter) throws TemplateGenerationException {
		try {
			// The bundle comes from the element's namespace, and the class name from its
			// templateFile attribute.
			Bundle bundle = Platform.getBundle(element.getNamespaceIdentifier());
			if (bundle == null) {
				return null;
			}
			BundleProxyClassLoader bundleProxyClassLoader = new BundleProxyClassLoader(bundle, getClass().getClassLoader());
			Class template;
			template = bundleProxyClassLoader.findClass(element
					.getAttribute("templateFile"));
			// Requires a public create(String), possibly inherited. Its result is cast to
			// ITemplateGenerator, and any failure, a failed cast included, is wrapped.
			Method method = template.getMethod("create", new Class[] { String.class });
			return (ITemplateGenerator) method.invoke(method, new Object[] { lineDelimeter });
		} catch (Exception e) {
			throw new TemplateGenerationException(e);
		}
	}
}
