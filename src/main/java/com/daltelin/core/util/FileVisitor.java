package com.daltelin.core.util;

/**
 * Visitor called by {@link DirectoryWalker} for each file it finds.
 *
 */
public interface FileVisitor {

	/**
	 * @param file absolute path of the file
	 * @return false to stop the walk
	 */
	public boolean visit(String file);
}
