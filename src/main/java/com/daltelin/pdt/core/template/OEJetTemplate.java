/*
 * Produces text by loading a generator class named in a configuration element's templateFile
 * attribute and delegating generate to it. The class is first requested from OETemplateFactory. If
 * that yields nothing, getClassLoader builds a URL class loader from preference-selected folders,
 * workspace projects and the contributing bundle. The class is then created through a static
 * create(String) or its no-argument constructor. The line delimiter handed to the generator can be
 * replaced per call by the project's setting.
 */
package com.daltelin.pdt.core.template;

import com.daltelin.pdt.core.preference.CorePreferences;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.BundleProxyClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class OEJetTemplate implements ITemplateGenerator {
		
	private IConfigurationElement configElement;
	private String lineDelimeter;
	
	public OEJetTemplate(IConfigurationElement configurationElement, String lineDelim) {
		configElement = configurationElement;
		lineDelimeter = lineDelim;
	}

	public String generate(ITemplateArgs args) throws TemplateGenerationException {
		
		// An IProject stored under "project" switches the delimiter to that project's setting; the
		// field keeps the new value for later calls.
		IProject project = (IProject)args.getObj("project");
		if (project != null) {
			//set line delimeter according to project preferences
			lineDelimeter = CorePdtUtil.getLineDelimeter(project);
		}
		String templateFilename = configElement.getAttribute("templateFile");
		try {
			if (templateFilename != null && templateFilename.length() != 0) {
				Object generatorInstance = null;
				OETemplateFactory instance = OETemplateFactory.getInstance();
				// Any failure here, such as a missing bundle or class, is swallowed so the
				// class-loader route below gets its turn.
				try {
					if (instance != null) {
						generatorInstance = 
							instance.getTemplateGenerator(configElement, lineDelimeter);					
					}
				} catch (Exception e) {

				}
				if (generatorInstance == null) {
					ClassLoader loader = getClassLoader(project);
					// Loads and initializes the class by its full name; here the templateFile
					// attribute holds a class name, not a file path.
					Class templateClass = Class.forName(templateFilename, true, loader);
					try {
						// Only a create(String) declared on the class itself is tried. If it is
						// missing, not static, or throws, the no-argument constructor is used
						// instead. Reflection ignores the first argument of invoke for a static
						// method.
						Method method = templateClass.getDeclaredMethod("create", new Class[] {String.class} );
						generatorInstance = method.invoke(method, new Object[] {lineDelimeter});
					} catch(Exception e) {
						generatorInstance = templateClass.newInstance();
					}
				} 				
				if (generatorInstance instanceof ITemplateGenerator) {
					ITemplateGenerator template = (ITemplateGenerator)generatorInstance;
					return template.generate(args);		
	
				}
				// throw exception because the class does not follow the contract
				throw new TemplateGenerationException(templateFilename + " is not an instance of type " + ITemplateGenerator.class.getName());
			}
			throw new TemplateGenerationException("Template file name was not provided."); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			throw new TemplateGenerationException("Template File: \"" + templateFilename + "\" could not be found.", e);  //$NON-NLS-1$//$NON-NLS-2$			
		} catch (Exception e) {
			throw new TemplateGenerationException(e.getMessage(), e);
		}
	}
	
	/**
	 * Builds the class path in search order. First comes the templatesearchfolder preference if
	 * that folder exists. Next come bin and root of the given project when templatesearchproject
	 * is "true" in any case, then bin and root of every accessible project when
	 * templatesearchallprojects is "true". Last come the contributing bundle's /bin/ and root
	 * entries. A project may appear twice when both switches are on. URLClassLoader asks its
	 * parent first, so classes visible to the parent win over these folders. A bad URL aborts with
	 * a CoreException, code 20001.
	 */
	private ClassLoader getClassLoader(IProject project) throws CoreException {
		List<URL> fullClasspath = new ArrayList<URL>();
		URL url = null;
		// add configured template search folder
		String templateSearchFolder = CorePreferences.getPreference("templatesearchfolder");
		if (templateSearchFolder != null && templateSearchFolder.length() > 0) {
			File srchFolder = new File(templateSearchFolder);
			if (srchFolder.exists()) {
				try {
					url = srchFolder.toURL();
					fullClasspath.add(url);
				} catch (MalformedURLException e) {
					throw new CoreException(new Status(
							IStatus.ERROR, 
							"com.daltelin.pdt.core",
							20001, 
							e.getLocalizedMessage(),
							e));
				}
			}
		}
		// add current project dir
		boolean searchCurrentProject = "true".equalsIgnoreCase(CorePreferences.getPreference("templatesearchproject"));
		if (searchCurrentProject && project != null && project.isAccessible()) {
			try {
				url = project.getLocation().append("/bin/").toFile().toURL();
				fullClasspath.add(url);
				url = project.getLocation().toFile().toURL();
				fullClasspath.add(url);
			} catch (MalformedURLException e) {
				throw new CoreException(new Status(
						IStatus.ERROR, 
						"com.daltelin.pdt.core",
						20001, 
						e.getLocalizedMessage(),
						e));
			}
		}
		// add all project dirs
		boolean searchAllProjects = "true".equalsIgnoreCase(CorePreferences.getPreference("templatesearchallprojects"));
		if (searchAllProjects) {
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (int i = 0;i < projects.length;i++) {
				IProject proj = projects[i];
				if (proj.isAccessible()) {
					try {
						url = proj.getLocation().append("/bin/").toFile().toURL();
						fullClasspath.add(url);
						url = proj.getLocation().toFile().toURL();
						fullClasspath.add(url);
					} catch (MalformedURLException e) {
						throw new CoreException(new Status(
								IStatus.ERROR, 
								"com.daltelin.pdt.core",
								20001, 
								e.getLocalizedMessage(),
								e));
					}					
				}
			}
		}
				
		// add ./bin and root folders of the bundle containing the configElements to the classpath
		Bundle bundle = Platform.getBundle(configElement.getContributor().getName());
		if (bundle != null) {
			url = FileLocator.find(bundle, new Path("/bin/"), Collections.EMPTY_MAP);
			if (url != null) {
				fullClasspath.add(url);
			}
			url = FileLocator.find(bundle, new Path("/"), Collections.EMPTY_MAP);
			if (url != null) {
				fullClasspath.add(url);
			}			
		}				
		URL[] urls = fullClasspath.toArray(new URL[fullClasspath.size()]);
		URLClassLoader classLoader = null;
		if (bundle != null) {
			BundleProxyClassLoader cl = new BundleProxyClassLoader(bundle, getClass().getClassLoader());
			classLoader = new URLClassLoader(urls, cl);
		} else {
			classLoader = new URLClassLoader(urls, getClass().getClassLoader());			
		}
		return classLoader;
	}

}
