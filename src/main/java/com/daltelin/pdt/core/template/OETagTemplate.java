/*
 * Generates text from a plain template file by literal tag substitution. generate looks for the
 * file named by the configuration element's templateFile attribute inside the contributing bundle,
 * or else on a search path from getPropath. It reads the file whole with readFile and replaces
 * each tag name set in the arguments with its value through replaceStringInStrBuf. Finally it
 * rewrites every line ending to the configured delimiter.
 */
package com.daltelin.pdt.core.template;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.preference.CorePreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class OETagTemplate implements ITemplateGenerator {
	
	private IConfigurationElement configElement;
	private String lineDelimeter;
	
	public OETagTemplate(IConfigurationElement configurationElement, String lineDelim) {
		configElement = configurationElement;		
		lineDelimeter = lineDelim;
	}

	public String generate(ITemplateArgs args) throws TemplateGenerationException {

		String templateName = configElement.getAttribute("templateFile");
		Bundle pluginBundle = Platform.getBundle(configElement.getContributor().getName());		
		URL templateurl = FileLocator.find(pluginBundle, new Path(templateName), Collections.EMPTY_MAP);
		URL file = null;
		try {
			// A missing entry or unresolvable URL is swallowed; file stays null and the search
			// path is tried instead.
			file = FileLocator.resolve(templateurl);
		} catch (Exception e) {
			// suppress				
		}
		File templateFile = null;
		if (file == null) {
			IPropath propath = this.getPropath();
			IPath templatePath = propath.search(templateName, false);
			if (templatePath != null) {
				templateFile = templatePath.toFile();
			}
		} else {
			templateFile = new File(file.getFile());
		}				
		StringBuffer buf = new StringBuffer(1000);
		if (templateFile != null && templateFile.isFile()) {
			InputStreamReader reader = null; 
			try {			
				reader = new InputStreamReader(new FileInputStream(templateFile));
				buf = readFile(reader);
				// substitute all tags with their value
				Iterator iter = args.getTagNames().iterator();
				while (iter.hasNext()) {
					String key = (String)iter.next();
					String value = args.get(key);
					replaceStringInStrBuf(buf, key, value);		
				}	
			} catch (IOException e) {
				throw new TemplateGenerationException("Template file \""	+ templateName + "\" cannot be read.", null); //$NON-NLS-1$ //$NON-NLS-2$
			} finally {
			    if (reader != null) {
			        try {
			            reader.close();
			        } catch (IOException e) {			            
			        }
			    }
			}
			return replaceLineDelimeter(buf.toString());
		}		
		throw new TemplateGenerationException("Template file \""	+ templateName + "\" could not be found."); //$NON-NLS-1$ //$NON-NLS-2$
	}
    /**
     * will replace all \n, \r with desired line delimeter for the file
     * @param buffer
     */
    private String replaceLineDelimeter(String buffer) {
    	// CRLF is folded first so it becomes one newline rather than two. Example: a\r\nb\rc
    	// becomes a\nb\nc, then a\r\nb\r\nc for a CRLF delimiter.
    	buffer = buffer.replaceAll("\r\n", "\n");
    	buffer = buffer.replaceAll("\r", "\n");
    	if (!"\n".equals(lineDelimeter)) {
    		buffer = buffer.replaceAll("\n", lineDelimeter);
    	}
    	return buffer;
    }  	
    
    /**
     * replace all occurrences of the the given string by the new one
     */
    protected void replaceStringInStrBuf(StringBuffer buf, String pattern, String replaceString) {
    	// Scans left to right and resumes after each inserted value, so a value containing the
    	// pattern is not rescanned. Example: pattern "%n%" with value "x%n%" turns "%n%-%n%" into
    	// "x%n%-x%n%" after two replacements, then stops at position 9.
    	int pos = 0;
    	while(pos != -1) {
    		pos = buf.indexOf(pattern, pos);
    		if (pos != -1) {
    			buf.replace( pos,  pos + pattern.length(), replaceString);
    			pos += replaceString.length();
    		}    		
    	}
    }
    protected StringBuffer readFile(Reader in) throws IOException {
		StringBuffer buf = new StringBuffer(4096);
		char[] tmpBuf = new char[4096];
		int bytesRead = -1;
		do {
			// Reads up to 4096 chars per pass until end of stream; the caller closes the reader.
			bytesRead = in.read(tmpBuf);
			if (bytesRead != -1) {
			    buf.append(tmpBuf, 0, bytesRead);
			}		
		} while (bytesRead != -1);
		buf.append("");
		return buf;
	}		
	/**
	 * Search roots are the templatesearchfolder preference when that folder exists, followed by
	 * every accessible project's location, listed in that order.
	 */
	protected IPropath getPropath() {
		List paths = new ArrayList();		
		// add configured template search folder
		String templateSearchFolder = CorePreferences.getPreference("templatesearchfolder");
		if (templateSearchFolder != null && templateSearchFolder.length() > 0) {
			File srchFolder = new File(templateSearchFolder);
			if (srchFolder.exists()) {
				paths.add(new Path(templateSearchFolder));
			}
		}		
		// add all project dirs		
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0;i < projects.length;i++) {
			IProject project = projects[i];
			if (project.isAccessible()) {
				paths.add(project.getLocation());
			}
		}								
		return new Propath(new Path(new File("c:/").getAbsolutePath()), (IPath[]) paths.toArray(new IPath[paths.size()]));
	}
}
