package com.daltelin.core.runtime;

import com.daltelin.core.reflect.LibraryEntry;
import com.daltelin.core.reflect.LibraryReadException;
import com.daltelin.core.reflect.ProgressLibrary;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Implementation of Propath
 * 
 * 
 */
public class Propath implements IPropath {

	/** Absolute Path used to indicate working directory */
	private final IPath workingDirectory;
	/**
	 * Kept as given, so getPaths can return the unexpanded entries.
	 */
	private final String[] paths;
	/**
	 * Same length and order as paths. Invalid entries stay null so indexes line up, because
	 * "library:N" paths use N as an index into this array.
	 */
	private final IPath[] ipaths;

	public Propath(IPath workingDirectory, String[] paths) {
		this(workingDirectory, paths, true);
	}

	public Propath(IPath workingDirectory, IPath[] ipaths) {
		this(workingDirectory, ipaths, true);
	}

	/**
	 * Create a Propath instance
	 * 
	 * @param workingDirectory
	 *            --MUST BE ABSOLUTE PATH
	 * @param paths
	 */
	public Propath(IPath workingDirectory, String[] paths, boolean expandRelativePaths) {
		this.workingDirectory = workingDirectory;
		if (!this.workingDirectory.isAbsolute()) {
			throw new IllegalArgumentException("Working directory must be full absolute path");
		}

		if (paths == null) {
			throw new IllegalArgumentException("Path list must not be null");
		}
		this.paths = paths; // Save unexpanded paths
		this.ipaths = convertPaths(paths, expandRelativePaths);
	}

	/**
	 * Create a Propath instance
	 * 
	 * @param workingDirectory
	 *            --MUST BE ABSOLUTE
	 * @param ipaths
	 * @param expandRelativePaths
	 *            if TRUE and a path is found to be relative, prefix it with the
	 *            bases path
	 */
	public Propath(IPath workingDirectory, IPath[] ipaths, boolean expandRelativePaths) {
		this(workingDirectory, ipaths, expandRelativePaths, true);
	}

	/**
	 * Create a Propath instance
	 * 
	 * @param workingDirectory
	 *            --MUST BE ABSOLUTE
	 * @param ipaths
	 * @param expandRelativePaths
	 *            if TRUE and a path is found to be relative, prefix it with the
	 *            bases path
	 */
	public Propath(IPath workingDirectory, IPath[] ipaths, boolean expandRelativePaths, boolean checkPathIsAbsolute) {
		this.workingDirectory = workingDirectory;
		if (checkPathIsAbsolute && !this.workingDirectory.isAbsolute()) {
			throw new IllegalArgumentException("Working directory must be full absolute path");
		}

		if (ipaths == null) {
			throw new IllegalArgumentException("Path list must not be null");
		}

		// Converted to OS strings so both constructor styles go through the same convertPaths
		// rules.
		String[] paths = new String[ipaths.length];
		for (int i = 0; i < ipaths.length; i++) {
			paths[i] = ipaths[i].toOSString();
		}
		this.paths = paths;
		this.ipaths = convertPaths(paths, expandRelativePaths);
	}

	@Override
	public IPath search(String fileName, boolean searchLibraries) throws IllegalArgumentException {
		if (fileName == null) {
			throw new IllegalArgumentException("Search filename cannot be null");
		} else if (fileName.equals("")) {
			throw new IllegalArgumentException("Search filename cannot be blank");
		}

		IPath filePath = new Path(fileName);
		IPath resolvedPath = null;
		if (!filePath.isAbsolute()) {
			for (int i = 0; i < ipaths.length; i++) {
				if (ipaths[i] != null) {
					String ext = ipaths[i].getFileExtension();
					if (ext != null && ext.equals("pl") && searchLibraries) {
						// Gives a device-style path "library:N/name" that resolve accepts, where N
						// is the entry index.
						resolvedPath = searchPLFile(ipaths[i], filePath, i);
					} else {
						IPath full = ipaths[i].append(filePath);
						if (full.toFile().exists()) {
							resolvedPath = full;
						}
					}
				} // else we skip it

				if (resolvedPath != null) {
					// pick the first one found
					break;
				}
			}
		} else {
			// if path is absolute, simply check existence
			File absFile = new File(filePath.toOSString());
			if (absFile.exists()) {
				resolvedPath = filePath;
			}
		}
		return resolvedPath;
	}

	/**
	 * Given an absolute path and a containing propath, return the equivalent
	 * relative path.
	 * 
	 * @param absolutePath
	 * @return
	 */
	@Override
	public IPath searchRelative(String absolutePath, boolean mustExist) throws IllegalArgumentException {
		if (absolutePath == null) {
			throw new IllegalArgumentException("Search filename cannot be null");
		} else if (absolutePath.equals("")) {
			throw new IllegalArgumentException("Search filename cannot be blank");
		}

		IPath filePath = new Path(absolutePath);
		if (!filePath.isAbsolute()) {
			throw new IllegalArgumentException("Search filename must be absolute");
		}

		File absoluteFile = new File(absolutePath);
		if (mustExist && !absoluteFile.exists()) {
			throw new IllegalArgumentException("Search filename must exist");
		}

		int longest = 0;
		IPath relative = null;
		for (int i = 0; i < ipaths.length; i++) {
			// An entry equal to the file itself is skipped, since it would give an empty relative
			// path.
			if (ipaths[i] != null && ipaths[i].isPrefixOf(filePath) && !ipaths[i].equals(filePath)) {
				if (ipaths[i].segmentCount() > longest) {
					longest = ipaths[i].segmentCount();
					relative = filePath.removeFirstSegments(longest);
				}
			}
		} // else we skip it

		if (relative != null) {
			// removeFirstSegments keeps the device (such as a drive letter), so it is cleared to
			// leave a purely relative path.
			relative = relative.setDevice(null);
		}

		return relative;
	}

	/**
	 * Resolve a library entry suitable for passage to OE runtime. The library
	 * entry could be obtaining using the search method above.
	 */
	@Override
	public LibraryEntry resolve(IPath libraryEntry) throws IllegalArgumentException {

		LibraryEntry libEntry = null;
		if (libraryEntry == null) {
			throw new IllegalArgumentException("IPath must not be null");
		} else if (!"library:".equals(libraryEntry.getDevice())) {
			throw new IllegalArgumentException("IPath does not indicate the proper device");
		}

		// Segment 0 is the library index. A non-numeric segment throws NumberFormatException,
		// which is an IllegalArgumentException.
		int lib = Integer.parseInt(libraryEntry.segment(0));

		if (lib >= ipaths.length) {
			return null;
		}

		IPath plLibrary = ipaths[lib];

		if (plLibrary == null) {
			return null;
		}

		File library = plLibrary.toFile();
		if (library.exists()) {
			ProgressLibrary pl = null;
			try {
				pl = new ProgressLibrary(library);
				pl.open(); // may throw IOException
				List libraryEntries = pl.list();
				LibraryEntry entry = null;
				IPath entryPath = null;
				IPath iEntry;
				Iterator iter = libraryEntries.iterator();
				while (iter.hasNext()) {
					entry = (LibraryEntry) iter.next();
					entryPath = new Path(entry.getName());
					// Must build paths exactly as searchPLFile does, or equals never matches.
					iEntry = new Path("library:",
							Integer.toString(lib) + entryPath.makeAbsolute());
					if (iEntry.equals(libraryEntry)) {
						libEntry = entry;
						break;
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (LibraryReadException e) {
				e.printStackTrace();
			} finally {
				// Closes the library on every path, including read failures.
				if (pl != null) {
					pl.close();
				}
			}
		}

		return libEntry;
	}

	/**
	 * Internal convenience method-- takes raw path list and converts any
	 * relative paths found to qualified absolute paths
	 * 
	 * Also this method currently ignores any entries that are NOT VALID PATHS
	 * according to the Eclipse SDK.
	 * 
	 * @param paths
	 * @param expandRelativePaths
	 * @return
	 */
	private IPath[] convertPaths(String[] paths, boolean expandRelativePaths) {
		// Null or invalid entries stay null at their index, not removed, so positions are kept.
		// Validity is checked before trimming.
		IPath[] ipaths = new IPath[paths.length];
		IPath newPath = null;
		for (int i = 0; i < paths.length; i++) {
			// Discard null elements and those that aren't valid
			// paths on the current OS
			if (paths[i] != null && workingDirectory.isValidPath(paths[i])) {

				newPath = new Path(paths[i].trim());

				if (newPath.isAbsolute()) {
					ipaths[i] = newPath;
				} else {
					if (!expandRelativePaths) {
						// keep it relative
						ipaths[i] = newPath;
					} else {
						// prepend base path to yield fully qualified
						ipaths[i] = workingDirectory.append(newPath);
					}
				}
			}
		}
		return ipaths;
	}

	/**
	 * Internal convenience method. Searches for a file in a library and
	 * constructs a Path that can later be resolved into a name suitable to
	 * passage to the progress runtime.
	 * 
	 * @param plLibrary
	 * @param filePath
	 * @param libNumber
	 * @return
	 */
	private IPath searchPLFile(IPath plLibrary, IPath filePath, int libNumber) {
		String fileString = filePath.toString();
		File library = plLibrary.toFile();
		IPath plPath = null;
		if (library.exists()) {
			ProgressLibrary pl = null;
			// errors that occur are likely to be directed at the library file
			// and not any entry it contains-- so it seems sufficient to catch
			// these here and not need to handle them anywhere else
			try {
				pl = new ProgressLibrary(library);
				pl.open(); // may throw IOException
				List<LibraryEntry> libraryEntries = pl.list();
				if (libraryEntries != null) {
					Iterator iterator = libraryEntries.iterator();
					while (iterator.hasNext()) {
						LibraryEntry entry = (LibraryEntry) iterator.next();
						if (entry.getName().equals(fileString)) {
							// return a path which represents this entry
							// and which can be resolved later
							plPath = new Path("library:",
									Integer.toString(libNumber) + filePath.makeAbsolute());
							break;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (LibraryReadException e) {
				e.printStackTrace();
			} finally {
				// Closes the library on every path, including read failures.
				if (pl != null) {
					pl.close();
				}
			}
		}

		return plPath;
	}

	public static void main(String args[]) {
		String[] paths = { "c:/progress/openedge101a/gui/adecomp.pl",
				"c:/progress/openedge101a/gui/adecomm.pl", "test 101", "c:/progress/",
				"c:/progress/openedge101a", "c:/progress/openedge101a/gui" };

		IPropath p = new Propath(new Path("C:\\eclipse\\runtime-workbench-workspace"), paths);
		try {
			System.out.println("Test Search "
					+ p.search("C:\\eclipse/runtime-workbench-workspace/test 101/test.p", true));
			System.out.println("Test Search " + p.search("test.p", true));
			System.out.println("Test Search " + p.search("adecomm/_pwin.r", true));
			System.out.println("Test Search " + p.search("b", true));
			System.out.println("Test Resolve " + p.resolve(p.search("adecomm/_pwin.r", true)));
			System.out.println("Relative search "
					+ p.searchRelative("c:/progress/openedge101a/gui/adecomp.pl", false));

			String absolutePath = "c:/progress/openedge101a/gui/adecomp.pl";
			System.out.println("Round trip search " + absolutePath + " = "
					+ p.search(p.searchRelative(absolutePath, false).toString(), false));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Propath [");
		for (int i = 0; i < ipaths.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			// Null entries print as "null".
			buf.append(ipaths[i] == null ? null : ipaths[i].toOSString());
		}
		buf.append("] ");
		return buf.toString();
	}

	public IPath getWorkingDirectory() {
		return workingDirectory;
	}

	@Override
	public IPath[] getPropathEntries() {
		// Shallow copy, so callers cannot replace entries in this propath.
		return (IPath[]) ipaths.clone();
	}

	/**
	 * Return a copy of the propath as it was passed in.
	 * 
	 * @return
	 */
	public IPath[] getPaths() {
		IPath[] origPaths = new IPath[paths.length];
		for (int i = 0; i < paths.length; i++) {
			origPaths[i] = new Path(paths[i]);
		}
		return origPaths;
	}

	@Override
	public String toRuntimeString() {
		// Comma-separated. Null entries become empty items so positions are kept. Example: [/a,
		// null, /b] gives "/a,,/b".
		StringBuffer buf = new StringBuffer(500);
		for (int i = 0; i < ipaths.length; i++) {
			buf.append(ipaths[i] == null ? "" : ipaths[i].toOSString());
			if (i != ipaths.length - 1) {
				buf.append(",");
			}
		}
		return buf.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof IPropath) {
			IPropath propath = (IPropath) o;
			IPath[] entries = propath.getPropathEntries();
			if (entries != null) {
				if (entries.length == ipaths.length) {
					for (int i = 0; i < entries.length; i++) {
						if (!java.util.Objects.equals(entries[i], ipaths[i])) {
							return false;
						} // else on to the next one
					}
				} // else unequal length
				else {
					return false; // cannot be equal
				}
			} // else entries is null
			else {
				return false; // cannot be equal
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Sum of entry hashes. This is order-independent but still consistent with equals.
		int code = 0;
		for (IPath path : this.ipaths) {
			code += java.util.Objects.hashCode(path);
		}
		return code;
	}

	/**
	 * Uses "/" so the absolute working directory check passes with no entries.
	 */
	public static IPropath EMPTY_PROPATH = new Propath(new Path("/"), new IPath[0]);
	/**
	 * search and resolve always return null here. searchRelative returns its argument as a path
	 * unchanged.
	 */
	public static IPropath NULL_PROPATH = new IPropath() {

		@Override
		public IPath[] getPropathEntries() {
			return new IPath[0];
		}

		@Override
		public LibraryEntry resolve(IPath libraryEntry) throws IllegalArgumentException {
			return null;
		}

		@Override
		public IPath search(String fileName, boolean searchLibraries) throws IllegalArgumentException {
			return null;
		}

		@Override
		public IPath searchRelative(String absolutePath, boolean mustExist) throws IllegalArgumentException {
			return new Path(absolutePath);
		}

		@Override
		public String toRuntimeString() {
			return "";
		}
	};
}
