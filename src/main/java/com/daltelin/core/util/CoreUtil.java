package com.daltelin.core.util;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Provides a set of utility methods for accessing the core Eclipse runtime.
 */
public class CoreUtil
{
	/**
	 * Returns a File representing the specified relative path within the specified plugin
	 * if the path can be resolved to a file in the local filesystem, otherwise returns null.
	 * 
	 * @param pluginId The unique ID of the plugin from which a file is required
	 * @param relativePath The relative path expressed using forward slash ("/") as separator
	 * @return A File representing  the specified relative path within the specified plugin, or null.
	 */
	public static File getPluginFile(String pluginId, String relativePath)
	{
		return getPluginFile(pluginId, relativePath, false);
	}
	
	/**
	 * Returns a File representing the specified relative path within the specified plugin,
	 * if the boolean extract parameter is true and the specified plugin file is not already resolvable
	 * in the local filesystem it will be copied to under a directory dedicated to this plugin. Otherwise, if
	 * the plugin file is not already resolvable in the local file system then null is returned.
	 * 
	 * @param pluginId The unique ID of the plugin from which a file is required
	 * @param relativePath The relative path expressed using forward slash ("/") as separator
	 * @param extract whether or not to extract the file
	 * @return A File representing  the specified relative path within the specified plugin, or null.
	 */
	public static File getPluginFile(String pluginId, String relativePath, boolean extract)
	{
	    // Null arguments, a missing bundle or entry, and an IOException while resolving all lead
	    // to null.
	    if (pluginId != null && relativePath != null)
	    {
	        try
	        {
	            Bundle bundle = Platform.getBundle(pluginId);
	            if (bundle != null) 
                {
	            	URL url = bundle.getEntry(relativePath);
	                if (url != null)
	                {
	                	URL resolveUrl = FileLocator.resolve(url);
	                	// Only a file: URL can be used in place. For any other protocol, the entry
	                	// is extracted when extract is true; otherwise null is returned.
	                	if (resolveUrl != null && "file".equals(resolveUrl.getProtocol()))
	                		return new File(resolveUrl.getFile());
	                	else if (extract)
	                		return extractPluginFile(bundle, relativePath, url);
	                }
                }
	        }
	        catch (IOException e)
	        {
	            // Ignore
	        }
	    }
	    return null;
	}
	
	/**
	 * Extracts the specified relative path within the specified plugin to
	 * a dedicated directory for extracted modules, ensuring that all 
	 * parent directories are created.
	 * 
	 * @param bundle The plugin from which the file is required
	 * @param relativePath The relative path expressed using forward slash ("/") as separator
	 * @param url the bundle entry URL of the relative path
	 * @return A File representing  the specified relative path within the specified plugin, or null.
	 * @throws IOException if we were unable to extract
	 */
	private static File extractPluginFile(Bundle bundle, String relativePath, URL url) throws IOException
	{
		// Extracts go to <state location>/.runtime/<bundle symbolic name>/<relativePath>. For
		// example, bundle a.b with "lib/x.jar" gives <state>/.runtime/a.b/lib/x.jar. An existing
		// file there is overwritten on every call.
		IPath extracts = OECommonServicesPlugin.getDefault().getStateLocation();           
        extracts = extracts.append(".runtime");
        extracts = extracts.append(bundle.getSymbolicName());
        extracts = extracts.append(relativePath);
        
        File file = extracts.toFile();
    
        // return a directory, no need to copy
        if (extracts.hasTrailingSeparator())
        {                   
            file.mkdirs();
            return file;
        } else {
			InputStream in = null;
			try {
				in = url.openStream();
				
				if (in == null)
	                return null;                    

	            File parent = file.getParentFile();
	            // A failed mkdirs shows up as the FileNotFoundException from FileOutputStream.
	            parent.mkdirs();    
	            
	            OutputStream out = null;
	            try {
		            out = new BufferedOutputStream(new FileOutputStream(file));
		            
		            // Copies one byte at a time; the buffered stream keeps the writes cheap.
		            int c = in.read();
		            while (c != -1)
		            {
		                out.write(c);
		                c = in.read();
		            }
		            return file;
	            } finally {
	            	// A failing close here throws instead of returning the file, even after a full
	            	// copy.
	            	if (out != null)
	            		out.close();
	            }
			} finally {
				if (in != null)
					in.close();
			}
        }
	}
	
	/**
	 * @param fileName the name of the file
	 * @param fileExtension fileExtension without any dot ("."), so is "p" in a filename like "myProcedure.p"
	 * @param caseSensitive if true computation is case sensitive
	 * @return whether or not we have the specified File extension as ending
	 */
	public static boolean isEndWithExtension (String fileName, String fileExtension, boolean caseSensitive) {
		if (fileName == null || fileExtension == null 
				|| "".equals(fileName) || "".equals(fileExtension)) {
		    
			return false;
		}
		
		// The extension is the text after the last dot of the last segment. So "a.tar.gz" matches
		// "gz" but not "tar.gz", and a name with no dot never matches.
		IPath fileIPath = new Path(fileName);
		String tempFileExt = fileIPath.getFileExtension();
		
		if ( tempFileExt != null ) {
			return (caseSensitive ? tempFileExt.equals(fileExtension) :
						tempFileExt.equalsIgnoreCase(fileExtension));
		}
		return false;
	}
	
	/**
	 * @param fileName the name of the file
	 * @throws CoreException if file could not be deleted
	 */
	public static void deleteFile (String fileName) throws CoreException {
		
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(new Path(fileName));
		// Deleting a store that does not exist has no effect; a directory is deleted with its
		// contents.
		fileStore.delete(EFS.NONE, new NullProgressMonitor());		
	}
	
	/**
	 * @param fileName the name of the file
	 * @return true if file exists
	 * @throws CoreException if fetch info failed
	 */
	public static boolean doesFileExists (String fileName) throws CoreException {
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(new Path(fileName));
		return fileStore.fetchInfo().exists();
	}
	
	
	/**
	 * @return Returns the value of the osgi.framework.version system property
	 */
	public static String getEclipseVersion() {
		
		// Returns null when the property is not set.
		return System.getProperty("osgi.framework.version");
	}
	
	/**
	 * Deletes the path and, for a directory, its content recursively.
	 * 
	 * @return true if the path itself was deleted
	 */
	public static boolean deleteDirectory(File path) 
	{
		if( path.isDirectory() ) 
		{
		    // Results of child deletions are ignored. A child that stays behind leaves the
		    // directory non-empty, so the final delete returns false.
		    for(File f : path.listFiles()) {
		        if( f.isDirectory() ) {
		            deleteDirectory( f );
		        } else {
		            f.delete();
		        }
		    }
		}
		return( path.delete() );
	}

}
