package com.daltelin.pdt.core.ast;

import antlr.TokenStream;
import antlr.TokenStreamSelector;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.preference.CorePreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code TokenStreamSelector} subclass with knowledge about expanded include
 * files (resolved at parser level)
 *
 */
public class ProgressStreamSelector extends TokenStreamSelector {

	/**
	 * Flag to enable/disable AST optimization that models #include behaviors of
	 * the compiler
	 */
	private boolean OPT_INCLUDES = Boolean.parseBoolean(CorePreferences
			.getPreference("astOpt"));
	
	/** Files expanded as part of main token stream */
	private List<String> fExpandedFiles = new ArrayList<>();

	/**
	 * Counts additions per normalized path. removeFile never lowers a count.
	 */
	private Map<String, Integer> filePaths = new HashMap<>();
	
	public ProgressStreamSelector() {
		super();
	}

	/**
	 * Return all files expanded as part of main token stream.
	 * 
	 * @return List of absolute path names as {@link String}
	 */
	public List<String> getExpandedFiles() {
		return fExpandedFiles;
	}

	/**
	 * Add file to the collection
	 * 
	 * @param file
	 */
	public boolean addFile(String file) {

		boolean result = false;
		// Null or empty names are ignored and addFile returns false. The same path may be added
		// more than once.
		if (file != null && !"".equals(file)) {
			String normalizedPath = normalizePath(file);

			Integer count = filePaths.get(normalizedPath);

			if (count == null) {
				count = 1;
			} else {
				count = count + 1;
			}
			filePaths.put(normalizedPath, count);

			return fExpandedFiles.add(normalizedPath);
		}
		return result;
	}

	/**
	 * Remove from collection
	 * 
	 * @param file
	 */
	public void removeFile(String file) {
		if (file != null && !"".equals(file)) {
			// Removes only one occurrence of the normalized path, and leaves its count in
			// filePaths.
			fExpandedFiles.remove(normalizePath(file));
		}
	}

	/**
	 * Check if given file was expanded as part of main input stream
	 * 
	 * @return true if it was, else false
	 */
	public boolean isExpanded(String file) {
		if (file != null && !"".equals(file)) {
			String normalizedPath = normalizePath(file);
	
			Integer count = filePaths.get(normalizedPath);
			// With OPT_INCLUDES on, any file ever added counts as expanded, even after removeFile.
			if (OPT_INCLUDES && count != null) {
	
				return true;
			}
	
			return fExpandedFiles.contains(normalizedPath);
		}
		return false;
	}

	/**
	 * Get {@link TokenStream} for given file
	 *
	 * @param file - path along with file name
	 * @return {@link TokenStream}
	 */
	public TokenStream getTokenStream(String file) {
		if(file != null && !"".equals(file))
		{
			// The name is looked up exactly as given, without normalizePath.
			return (TokenStream)inputStreamNames.get(file);
		}
		return null;
	}
	
	private String normalizePath(String path) {
		
		// If canonicalization fails, the error is logged and the raw path is returned.
		File file = new File(path);
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}
		return path;
	}	
}
