package com.daltelin.core.util;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Walks a directory tree and hands the files whose extension is in the filter
 * to a {@link FileVisitor}. The walk stops when the visitor returns false or
 * the progress monitor is canceled.
 *
 */
public class DirectoryWalker {

	private final String rootPath;
	private IProgressMonitor progressMonitor;
	private Set<String> extensions;

	public DirectoryWalker(String rootPath) {
		this.rootPath = rootPath;
	}

	public void setProgressMonitor(IProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	/**
	 * @param filter comma separated list of file extensions, i.e. "R,r";
	 *        null visits every file
	 */
	public void setFilter(String filter) {
		extensions = filter == null ? null : new HashSet<String>(Arrays.asList(filter.split(","))); //$NON-NLS-1$
	}

	public void accept(FileVisitor visitor) {
		walk(new File(rootPath), visitor);
	}

	private boolean walk(File dir, FileVisitor visitor) {
		File[] files = dir.listFiles();
		if (files == null)
			return true;
		Arrays.sort(files);
		for (File file : files) {
			if (progressMonitor != null && progressMonitor.isCanceled())
				return false;
			if (file.isDirectory()) {
				if (!walk(file, visitor))
					return false;
			} else if (accepts(file.getName()) && !visitor.visit(file.getAbsolutePath())) {
				return false;
			}
		}
		return true;
	}

	private boolean accepts(String name) {
		if (extensions == null)
			return true;
		int dot = name.lastIndexOf('.');
		return dot >= 0 && extensions.contains(name.substring(dot + 1));
	}
}
