/*
 * Keeps an in-memory index of one code library rooted at a path: class types grouped by package
 * name, procedures grouped by relative folder path, and nested procedure libraries keyed by
 * relative path. The add methods find or create the per-key list under the map's lock, append or
 * replace the entry under the list's own lock, and set the modified flag. While that flag is set,
 * the package and procedure-folder views are rebuilt on every call instead of being reused.
 * Lookups copy a per-key list under its lock and then scan the copy, and removal by file path
 * either clears one of an entry's two file paths or drops the entry. Library equality and hashing
 * depend only on the normalized full path.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICacheableElement;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeFolderInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IPackageInfo;
import com.daltelin.core.metadata.IProcedureFolderInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.NamePool;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class LibraryInfo implements ILibraryInfo, ICacheableElement {

	private static final long serialVersionUID = 1L;
	private LibraryType libraryType = null;

	private String libraryPath = null;
	/**
	 * Transient, so it is null after deserialization; getFullIPath rebuilds it from libraryPath on
	 * first use.
	 */
	private transient IPath libraryIPath = null;
	private String fullName = null;

	/**
	 * Procedures keyed by folder path relative to the library root, with "" for the root itself;
	 * each value is a plain ArrayList guarded by synchronizing on the list.
	 */
	private Map<String, List<IProcedureInfo>> procedureRelativePathsMap = null;
	/**
	 * Maps a type name to package names; in this class it is only read and pruned by removeType.
	 */
	private Map<String, List<String>> classMap = null;
	/**
	 * Types keyed by exact-case package name, with "" for the default package; each value list is
	 * locked on itself like the procedure lists.
	 */
	private Map<String, List<ITypeInfo>> packagesMap = null;

	// 0 - Relative path, 1 - PL library info
	private Map<String, LibraryInfo> pllibraryInfoMap = null;

	/**
	 * Cached views derived from the map keys, rebuilt when they are null or the library is marked
	 * modified.
	 */
	private List<IPackageInfo> packages = null;
	private List<IProcedureFolderInfo> procedureFolders = null;

	/**
	 * Set by every add and by each successful removal, and cleared only through setModified; until
	 * then both cached views are rebuilt on each request.
	 */
	private transient boolean isModified = false;
	private transient ICodeElementInfo parentCodeElementInfo = null;
	private transient boolean isCompleteBuilt = false;

	/**
	 * Not transient, so the stamp survives serialization, unlike the flags above.
	 */
	private long modificationStamp;

	/**
	 * fullPath must not be null because toString is called on it. Every map is a synchronized
	 * wrapper, so its lock is the map itself, which the add methods hold for their get-then-put
	 * step.
	 */
	public LibraryInfo(LibraryType resourceType, IPath fullPath,
			String fullName) {
		this.libraryType = resourceType;
		this.libraryIPath = fullPath;
		this.libraryPath = fullPath.toString();
		this.fullName = fullName;
		this.procedureRelativePathsMap = Collections
				.synchronizedMap(new HashMap<String, List<IProcedureInfo>>());
		this.packagesMap = Collections
				.synchronizedMap(new HashMap<String, List<ITypeInfo>>());
		this.classMap = Collections
				.synchronizedMap(new HashMap<String, List<String>>());

		this.pllibraryInfoMap = Collections
				.synchronizedMap(new HashMap<String, LibraryInfo>());
	}

	public String getFullName() {
		return this.fullName;
	}

	/**
	 * Never returns null, so equals, hashCode and toString can use the result directly.
	 */
	public String getFullPath() {
		if (this.libraryPath != null) {
			return this.libraryPath;
		}

		return "";
	}

	public IPath getFullIPath() {
		if (this.libraryIPath == null) {
			this.libraryIPath = new Path(this.libraryPath);
		}
		return this.libraryIPath;
	}

	public LibraryType getLibraryType() {
		return this.libraryType;
	}

	public String getName() {
		return this.fullName;
	}

	/**
	 * Returns the cached list itself, not a copy. An empty package map yields an immutable empty
	 * list and leaves the cache untouched, and package order follows the hash map's key order.
	 */
	public List<IPackageInfo> getPackages() {

		if (!this.packagesMap.isEmpty()) {
			String[] packageNames = this.packagesMap.keySet().toArray(
					new String[0]);

			if ((this.packages == null || isModified())
					&& packageNames.length > 0)
				this.packages = this.getPackages(packageNames);
			return this.packages;
		}

		return Collections.emptyList();
	}

	/**
	 * A valid cache is returned at once; otherwise a fresh list is filled with sorted folders for
	 * the non-root procedure paths and then one folder for each nested library key. For example,
	 * keys "", "util" and "a/b" with a nested key "lib.pl" give "a/b", "util", "lib.pl".
	 */
	public List<IProcedureFolderInfo> getProcedureFolders() {
		if (this.procedureFolders == null || isModified()) {
			this.procedureFolders = new ArrayList<IProcedureFolderInfo>();
		} else if (!isModified()) {
			return this.procedureFolders;
		}

		if (this.procedureRelativePathsMap != null
				&& !this.procedureRelativePathsMap.isEmpty()) {
			String[] procedurePaths = this.procedureRelativePathsMap.keySet()
					.toArray(new String[0]);
			Set<String> procedurePathsSet = new TreeSet<String>(
					Arrays.asList(procedurePaths));
			// Root-level procedures are not in a folder, so the "" key would produce a folder
			// without a name.
			procedurePathsSet.remove("");

			if (!procedurePathsSet.isEmpty()) {
				this.procedureFolders = this.getProcedureFolders(procedurePathsSet);
			}
		}

		if (!this.pllibraryInfoMap.isEmpty()) {
			String[] packageNames = this.pllibraryInfoMap.keySet().toArray(
					new String[0]);
			Set<String> procedurePathsSet = new TreeSet<String>(
					Arrays.asList(packageNames));
			List<IProcedureFolderInfo> newProcedureFolders = this
					.getProcedureFolders(procedurePathsSet);

			synchronized (this.procedureFolders) {
				this.procedureFolders.addAll(newProcedureFolders);
			}

		}

		return this.procedureFolders;
	}

	public boolean isAvailable() {
		return true;
	}

	/**
	 * Returns false for a null type or one whose path does not fit this library (see
	 * isValidTypeInfoForThisLibrary); otherwise it always stores the type and returns true.
	 */
	public boolean addClassEntry(ITypeInfo newInfo, boolean updateifExists) {
		if (newInfo == null)
			return false;

		if (!isValidTypeInfoForThisLibrary(newInfo))
			return false;

		List<ITypeInfo> classList = null;
		String fullPath;

		// The get-or-create runs under the map lock so two threads adding to the same new package
		// share one list.
		synchronized (this.packagesMap) {
			classList = this.packagesMap.get(newInfo.getPackageName());

			if (classList == null) {
				classList = new ArrayList<ITypeInfo>();
				this.packagesMap.put(newInfo.getPackageName(), classList);
			}
		}

		// An entry matches when its full name is equal or when the file paths match per
		// equals(src, dest); only the first match is replaced. Without this flag the type is
		// appended, so duplicates can build up.
		if (updateifExists) {
			boolean found = false;
			synchronized (classList) {
				ITypeInfo existingType;
				fullPath = newInfo.getFullName();

				for (int i = 0; i < classList.size(); i++) {
					existingType = (ITypeInfo) classList.get(i);
					if (existingType.getFullName().equals(fullPath)
							|| equals(existingType, newInfo)) {
						classList.set(i, newInfo);

						// The new entry keeps the old source path if it lacks one, or else the old
						// r-file path; the two carry-overs never happen in the same call. The cast
						// requires newInfo to be a TypeInfo when either carry-over runs.
						if (newInfo.getSourceFilePath() == null
								&& existingType.getSourceFilePath() != null) {
							((TypeInfo) newInfo).setSourceFilePath(existingType
									.getSourceFilePath());
						} else if (newInfo.getRfilePath() == null
								&& existingType.getRfilePath() != null) {
							((TypeInfo) newInfo).setRfilePath(existingType
									.getRfilePath());
						}

						found = true;
						break;
					}
				}

				if (!found)
					classList.add(newInfo);
			}

		} else {
			synchronized (classList) {
				classList.add(newInfo);
			}

		}

		this.isModified = true;

		// The parent link is set only for CodeContainerInfo instances, so getAncestor on other
		// implementations will not lead back here.
		if (newInfo instanceof CodeContainerInfo) {
			CodeContainerInfo codeContainerInfo = (CodeContainerInfo) newInfo;
			codeContainerInfo.setParentCodeElementInfo(this);
		}

		return true;
	}

	public boolean addClassEntry(ITypeInfo info) {
		return addClassEntry(info, false);
	}

	/**
	 * The relativePath given here is the key. removeProcedure later recomputes the key from the
	 * full path with getRelativePath, so the two must agree for the entry to be found again.
	 */
	public boolean addProcedureEntry(String relativePath,
			IProcedureInfo newProcedureInfo, boolean updateifExists) {
		// Eclipse's Assert throws an assertion failure on null instead of returning false.
		Assert.isNotNull(newProcedureInfo);

		List<IProcedureInfo> procedureList = null;
		synchronized (this.procedureRelativePathsMap) {
			procedureList = (List<IProcedureInfo>) this.procedureRelativePathsMap
					.get(relativePath);

			if (procedureList == null) {
				procedureList = new ArrayList<IProcedureInfo>();
				this.procedureRelativePathsMap.put(relativePath, procedureList);
			}
		}

		if (updateifExists) {
			boolean found = false;
			synchronized (procedureList) {
				for (int i = 0; i < procedureList.size(); i++) {
					IProcedureInfo existingProcedureInfo = (IProcedureInfo) procedureList
							.get(i);
					// Procedures match only on file paths, not on names as types do.
					if (equals(existingProcedureInfo, newProcedureInfo)) {
						procedureList.set(i, newProcedureInfo);

						if (newProcedureInfo.getSourceFilePath() == null
								&& existingProcedureInfo.getSourceFilePath() != null) {
							((CodeContainerInfo) newProcedureInfo)
									.setSourceFilePath(existingProcedureInfo
											.getSourceFilePath());
						} else if (newProcedureInfo.getRfilePath() == null
								&& existingProcedureInfo.getRfilePath() != null) {
							((CodeContainerInfo) newProcedureInfo)
									.setRfilePath(existingProcedureInfo
											.getRfilePath());
						}

						found = true;
						break;
					}
				}

				if (!found)
					procedureList.add(newProcedureInfo);
			}
		} else {
			synchronized (procedureList) {
				procedureList.add(newProcedureInfo);
			}

		}
		this.isModified = true;
		// Only concrete ProcedureInfo instances get their parent and relative path recorded.
		if (newProcedureInfo instanceof ProcedureInfo) {
			ProcedureInfo concreteProcedure = (ProcedureInfo) newProcedureInfo;
			concreteProcedure.setParentCodeElementInfo(this);
			concreteProcedure.setRelativePath(relativePath);
		}

		return true;
	}

	/**
	 * Null arguments are ignored, and a second library at the same path replaces the first.
	 * isModified is not set here, so a cached getProcedureFolders result includes the new library
	 * only once another change marks this library modified.
	 */
	public void addPLLibraryInfo(String relativePath, LibraryInfo libraryInfo) {

		if (relativePath == null || libraryInfo == null)
			return;

		this.pllibraryInfoMap.put(relativePath, libraryInfo);
		libraryInfo.setParentCodeElementInfo(this);
	}

	public void addProcedureEntry(String relativePath,
			IProcedureInfo procedureInfo) {
		addProcedureEntry(relativePath, procedureInfo, false);
	}

	public boolean addProcedureEntry(IProcedureInfo procedureInfo,
			boolean updateifExits) {
		return addProcedureEntry(getRelativePath(procedureInfo), procedureInfo,
				updateifExits);
	}

	public boolean addProcedureEntry(IProcedureInfo procedureInfo) {
		return addProcedureEntry(getRelativePath(procedureInfo), procedureInfo,
				false);
	}

	/**
	 * Removes every type and procedure whose full path starts with all segments of folderPath and
	 * returns them, or returns null for a null argument. For example, "/proj/src" matches
	 * "/proj/src/a/B.cls" but not "/proj/srcx/B.cls". An empty folderPath has zero segments and so
	 * matches every entry.
	 */
	public List<ICodeContainerInfo> removeCodeContainers(String folderPath) {

		if (folderPath == null)
			return null;

		List<ICodeContainerInfo> removedCodeContainers = new ArrayList<ICodeContainerInfo>();

		// getAllTypes returns a fresh list, so removing entries from the maps does not disturb
		// this loop.
		List<ITypeInfo> typeList = getAllTypes();

		IPath folderIPath = new Path(folderPath);
		int segCount = folderIPath.segmentCount();
		for (ITypeInfo info : typeList) {
			String fullPath = info.getFullPath();

			if (fullPath == null)
				continue;

			IPath path = new Path(fullPath);

			int segments = path.matchingFirstSegments(folderIPath);

			if (segments == segCount && removeCodeContainerInfo(info))
				removedCodeContainers.add(info);
		}

		List<IProcedureInfo> procedureList = getAllProcedures();

		for (IProcedureInfo info : procedureList) {
			String fullPath = info.getFullPath();

			if (fullPath == null)
				continue;

			IPath path = new Path(fullPath);

			int segments = path.matchingFirstSegments(folderIPath);

			if (segments == segCount && removeCodeContainerInfo(info))
				removedCodeContainers.add(info);
		}
		return removedCodeContainers;
	}

	/**
	 * Looks at types first and then procedures, and returns the first entry actually removed, or
	 * null. Entries whose matching path is merely cleared are passed over, so several entries can
	 * lose a path before one is removed.
	 */
	public ICodeContainerInfo removeCodeContainer(String path) {
		if (path == null)
			return null;

		ICodeContainerInfo codeContainer = null;
		List<ITypeInfo> typesList = getAllTypes();

		IPath filePath = new Path(path);
		path = filePath.toString();
		// The comparison is exact and lowercase, so a ".R" file is treated as a source file.
		boolean isRFile = "r".equals(filePath.getFileExtension());

		for (ITypeInfo info : typesList) {
			if (isCodeContainerInfoRemovable(info, path, isRFile)
					&& removeCodeContainerInfo(info)) {
				codeContainer = info;
				break;
			}
		}

		if (codeContainer != null)
			return codeContainer;

		List<IProcedureInfo> proceduresList = getAllProcedures();

		for (IProcedureInfo info : proceduresList) {
			if (isCodeContainerInfoRemovable(info, path, isRFile)
					&& removeCodeContainerInfo(info)) {
				codeContainer = info;
				break;
			}
		}

		return codeContainer;
	}

	/**
	 * Dispatches on the runtime interface, and marks the library modified only when something was
	 * removed.
	 */
	private boolean removeCodeContainerInfo(ICodeContainerInfo codeContainerInfo) {
		boolean removed = false;
		if (codeContainerInfo instanceof ITypeInfo) {
			removed = removeType((ITypeInfo) codeContainerInfo);
		} else if (codeContainerInfo instanceof IProcedureInfo) {
			removed = removeProcedure((IProcedureInfo) codeContainerInfo);
		}

		if (removed)
			this.isModified = true;

		return removed;
	}

	private boolean removeType(ITypeInfo typeInfo) {
		boolean removed = false;
		List<ITypeInfo> typeInfoList = null;

		String packageName = typeInfo.getPackageName();
		typeInfoList = this.packagesMap.get(packageName);
		if (typeInfoList != null) {
			removed = typeInfoList.remove(typeInfo);
			// Dropping an emptied package key keeps getPackages from listing a package with no
			// types.
			if (typeInfoList.isEmpty()) {
				this.packagesMap.remove(packageName);
			}
		}

		// Reports removed as true whenever the name has a classMap entry, even if the type was not
		// in packagesMap.
		String typeName = typeInfo.getName();
		List<String> packagesList = this.classMap.get(typeName);
		if (packagesList != null) {
			packagesList.remove(packageName);
			if (packagesList.isEmpty()) {
				this.classMap.remove(typeName);
			}

			removed = true;
		}
		return removed;
	}

	/**
	 * The key is recomputed from the procedure's full path, so a procedure with no full path or
	 * one outside the library is looked up under the root key "".
	 */
	private boolean removeProcedure(IProcedureInfo procedureInfo) {
		boolean removed = false;

		String relativePath = getRelativePath(procedureInfo);
		List<IProcedureInfo> procedureInfoList = this.procedureRelativePathsMap
				.get(relativePath);
		if (procedureInfoList != null) {
			removed = procedureInfoList.remove(procedureInfo);
			// An emptied folder key is dropped so getProcedureFolders no longer lists it.
			if (procedureInfoList.isEmpty()) {
				this.procedureRelativePathsMap.remove(relativePath);
				removed = true;
			}
		}
		return removed;
	}

	/**
	 * Creates a new PackageInfo owned by this library for each name, in the order the names are
	 * given.
	 */
	private List<IPackageInfo> getPackages(String[] packages) {
		List<IPackageInfo> pacakgeInfo = new ArrayList<IPackageInfo>();

		for (String packageName : packages) {
			pacakgeInfo.add(new PackageInfo(this, packageName));
		}

		return pacakgeInfo;
	}

	/**
	 * Iterates the set in its own order; the callers pass TreeSets, so folders come out sorted.
	 */
	private List<IProcedureFolderInfo> getProcedureFolders(
			Set<String> packages) {
		List<IProcedureFolderInfo> packageInfo = new ArrayList<IProcedureFolderInfo>();

		for (String packageName : packages) {
			packageInfo.add(new ProcedureFolderInfo(this, packageName));
		}

		return packageInfo;
	}

	/**
	 * Libraries are equal when CorePdtUtil.equivalentABLIdentifier judges their full paths
	 * equivalent; their names and contents are not compared.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (obj == null)
			return false;

		if (obj instanceof ILibraryInfo == false)
			return false;

		ILibraryInfo otherLib = (ILibraryInfo) obj;
		return CorePdtUtil.equivalentABLIdentifier(this.getFullPath(),
				otherLib.getFullPath());
	}

	/**
	 * Must stay consistent with equals, so it hashes the path as normalized by
	 * CorePdtUtil.normalizeABLIdentifier.
	 */
	public int hashCode() {
		return CorePdtUtil.normalizeABLIdentifier(this.getFullPath())
				.hashCode();
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("LibraryInfo for ");
		builder.append(this.getFullPath());
		return builder.toString();
	}

	public boolean isModified() {
		return this.isModified;
	}

	public boolean isCompletelyBuilt() {
		return this.isCompleteBuilt;
	}

	public void setCompletelyBuilt(boolean isCompleteBuilt) {
		this.isCompleteBuilt = isCompleteBuilt;
	}

	public void setModified(boolean isModified) {
		this.isModified = isModified;
	}

	/**
	 * Example: library "/proj/lib" and procedure "/proj/lib/util/str/x.p" give "util/str" once the
	 * two shared segments, the file name and any device are removed. A file in the root, a null
	 * full path or a path outside the library gives "".
	 */
	private String getRelativePath(IProcedureInfo procedureInfo) {
		String filePath = procedureInfo.getFullPath();
		IPath fileIPath;
		if (filePath != null) {

			fileIPath = new Path(filePath);
			// getFullIPath must run first because the next line reads libraryIPath directly, and
			// that field is null after deserialization.
			if (this.getFullIPath().isPrefixOf(fileIPath)) {
				int segcount = fileIPath.matchingFirstSegments(this.libraryIPath);

				return NamePool.getCachedValue(fileIPath
						.removeFirstSegments(segcount).removeLastSegments(1)
						.setDevice(null).toString());
			}

		}

		return "";
	}

	/**
	 * Splits at the last dot: "a.b.Cust" looks up "Cust" in package "a.b", and "Cust" looks in the
	 * default package "". A name ending in a dot, or made only of blanks, returns null.
	 */
	public ITypeInfo getType(String qualifiedName) {
		ITypeInfo type = null;

		if (!CorePdtUtil.isNotEmptyOrNull(qualifiedName)) {
			throw new IllegalArgumentException(
					"Qualified Name should not null and empty.");
		}

		if (qualifiedName != null && qualifiedName.trim().length() != 0) {
			int index = qualifiedName.lastIndexOf('.');
			if (index != -1) { // Package is provided
				String packageName = qualifiedName.substring(0, index);
				String className = qualifiedName.substring(index + 1);
				if (className.trim().length() != 0) {
					type = getType(packageName, className);
				}
			} else {
				type = getType("", qualifiedName);
			}
			return type;
		}

		return null;
	}

	/**
	 * The package name must match the map key exactly, while the class name is compared ignoring
	 * case; the first match in insertion order wins.
	 */
	public ITypeInfo getType(String packageName, String className) {

		if (packageName == null) {
			throw new IllegalArgumentException("Package Name should not null.");
		}

		if (!CorePdtUtil.isNotEmptyOrNull(className)) {
			throw new IllegalArgumentException(
					"Class Name should not be null and empty.");
		}

		List<ITypeInfo> classList = this.packagesMap.get(packageName);

		if (classList == null)
			return null;

		// The list is copied under its lock so the scan cannot fail if a concurrent add changes
		// it.
		synchronized (classList) {
			classList = new ArrayList<ITypeInfo>(classList);
		}

		for (ITypeInfo info : classList) {
			if (info.getName().equalsIgnoreCase(className)) {
				return info;
			}
		}

		return null;
	}

	/**
	 * Matches package names ignoring case, working from the cached package list.
	 */
	public List<IPackageInfo> findPackages(String prefix) {
		List<IPackageInfo> allPackages;
		List<IPackageInfo> packagesList;
		String prefixUpper;

		if (!CorePdtUtil.isNotEmptyOrNull(prefix)) {
			throw new IllegalArgumentException(
					"Prefix Name should not be null and empty.");
		}

		allPackages = getPackages();
		packagesList = new ArrayList<IPackageInfo>();
		prefixUpper = prefix.toUpperCase();

		for (IPackageInfo info : allPackages) {

			if (info.getName().toUpperCase().startsWith(prefixUpper)) {
				packagesList.add(info);
			}
		}

		return packagesList;
	}

	/**
	 * Keys are copied to an array first. A key removed by another thread after that copy reads as
	 * null and is skipped.
	 */
	public List<ITypeInfo> getAllTypes() {
		if (!this.packagesMap.isEmpty()) {
			List<ITypeInfo> classList = new ArrayList<ITypeInfo>();
			String[] keys = this.packagesMap.keySet().toArray(new String[0]);
			List<ITypeInfo> types;
			for (String key : keys) {
				types = this.packagesMap.get(key);

				if (types == null) {
					continue;
				}

				synchronized (types) {
					Collections.addAll(classList,
							types.toArray(new ITypeInfo[types.size()]));
				}
			}

			return classList;
		}

		return Collections.emptyList();
	}

	/**
	 * "a.b.Fo" looks in package "a.b" for names starting with "FO", ignoring case; without a dot
	 * only the default package is searched. The package part must match exactly, and a null prefix
	 * or unknown package gives an empty list.
	 */
	public List<ITypeInfo> findTypes(String prefix) {
		List<ITypeInfo> typeInfoList;
		List<ITypeInfo> returnTypeInfoList;
		String packageName;
		String className;
		int index;

		returnTypeInfoList = new ArrayList<ITypeInfo>();
		if (prefix != null) {
			index = prefix.lastIndexOf('.');
			packageName = "";
			className = prefix.toUpperCase();
			if (index != -1) { // Package is provided
				packageName = prefix.substring(0, index);
				className = prefix.substring(index + 1).toUpperCase();
			}

			typeInfoList = packagesMap.get(packageName);

			if (typeInfoList != null) {

				synchronized (typeInfoList) {
					typeInfoList = new ArrayList<ITypeInfo>(typeInfoList);
				}

				for (ITypeInfo info : typeInfoList) {
					if (info.getName().toUpperCase().startsWith(className)) {
						returnTypeInfoList.add(info);
					}
				}

				return returnTypeInfoList;
			}

		}

		return returnTypeInfoList;
	}

	public IProcedureInfo getProcedure(String procedureName) {

		if (!CorePdtUtil.isNotEmptyOrNull(procedureName)) {
			throw new IllegalArgumentException(
					"Procedure Name should not null and empty.");
		}

		// Backslashes become slashes, so "util\x.p" and "util/x.p" both look up "x.p" under
		// "util".
		procedureName = procedureName.replace("\\", "/");
		int index = procedureName.lastIndexOf("/");
		if (index != -1) { // Relative path is provided
			String relativePath = procedureName.substring(0, index);
			procedureName = procedureName.substring(index + 1,
					procedureName.length());

			return getProcedure(relativePath, procedureName);
		}

		return getProcedure("", procedureName);
	}

	/**
	 * A name with an extension is compared with each entry's full name after the relative path is
	 * prepended, so "util" with "x.p" is compared with "util/x.p". A name without an extension is
	 * compared with each entry's name alone; both checks ignore case.
	 */
	public IProcedureInfo getProcedure(String relativePath,
			String procedureName) {
		if (!CorePdtUtil.isNotEmptyOrNull(procedureName)) {
			throw new IllegalArgumentException(
					"Procedure Name should not null and empty.");
		}

		if (relativePath == null) {
			throw new IllegalArgumentException("Relative path should not null.");
		}

		List<IProcedureInfo> procedureList = this.procedureRelativePathsMap
				.get(relativePath);

		if (procedureList == null) {
			return null;
		}

		synchronized (procedureList) {
			procedureList = new ArrayList<IProcedureInfo>(procedureList);
		}

		boolean hasExtn = (new Path(procedureName).getFileExtension() != null);
		String pName;
		for (IProcedureInfo info : procedureList) {
			pName = procedureName;

			if (relativePath != null && !"".equals(relativePath))
				pName = relativePath + '/' + procedureName;

			if (hasExtn) { // Compare the full name.
				if (info.getFullName().equalsIgnoreCase(pName))
					return info;
			} else { // Compare the name alone.
				if (info.getName().equalsIgnoreCase(procedureName)) {
					return info;
				}
			}
		}

		return null;
	}

	/**
	 * Flattens snapshots of every folder's list, skipping keys removed after the key copy, as
	 * getAllTypes does.
	 */
	public List<IProcedureInfo> getAllProcedures() {
		if (!this.procedureRelativePathsMap.isEmpty()) {
			List<IProcedureInfo> procedureList = new ArrayList<IProcedureInfo>();
			String[] keys = this.procedureRelativePathsMap.keySet().toArray(
					new String[0]);
			List<IProcedureInfo> proceList;
			for (String key : keys) {
				proceList = this.procedureRelativePathsMap.get(key);

				if (proceList == null)
					continue;

				synchronized (proceList) {
					Collections.addAll(
							procedureList,
							proceList.toArray(new IProcedureInfo[proceList
									.size()]));
				}
			}
			return procedureList;
		}

		return Collections.EMPTY_LIST;
	}

	/**
	 * Two forms are accepted. "lib.pl<<ab" searches every procedure of the nested library stored
	 * under "lib.pl" for names starting with "AB", and "lib.pl<<" returns all of them. Any other
	 * prefix names a folder and a name start, as in "util/ab". An unknown key or folder gives an
	 * empty list.
	 */
	public List<IProcedureInfo> findProcedures(String prefix) {

		List<IProcedureInfo> procedureList;

		if (prefix == null) {
			throw new IllegalArgumentException("prefix should not be null.");
		}

		List<IProcedureInfo> returnProcedureInfoList = new ArrayList<IProcedureInfo>();
		int index = prefix.indexOf("<<");
		if (index != -1) {
			String filePath = prefix.substring(0, index);
			LibraryInfo libraryInfo = this.pllibraryInfoMap.get(filePath);

			if (libraryInfo != null) {

				String procedurePrefix = ((index + 2) == prefix.length()) ? ""
						: prefix.substring(index + 2).toUpperCase();
				procedureList = libraryInfo.getAllProcedures();

				for (IProcedureInfo info : procedureList) {
					if (info.getName().toUpperCase()
							.startsWith(procedurePrefix)) {
						returnProcedureInfoList.add(info);
					}
				}

				return returnProcedureInfoList;
			}

		} else {
			IPath path = new Path(prefix);
			String procedureName = prefix;
			String relativePath = "";

			path = path.removeFileExtension();

			// A trailing separator, as in "util/", means the whole folder: the name prefix is
			// empty, so every procedure there is returned.
			if (path.hasTrailingSeparator()) {
				procedureName = "";
				relativePath = path.removeTrailingSeparator().toString();
			} else if (path.segmentCount() > 0) {
				procedureName = path.lastSegment().toUpperCase();
				relativePath = path.removeLastSegments(1).toString();
			}

			// A name still ending in a dot, such as "AB.", is trimmed to "AB" so it can match.
			if (procedureName.endsWith(".")) {
				procedureName = procedureName.substring(0,
						procedureName.length() - 1);
			}

			// The folder part must match a map key exactly; only the name part is compared
			// ignoring case.
			procedureList = this.procedureRelativePathsMap.get(relativePath);

			if (procedureList != null) {
				synchronized (procedureList) {
					procedureList = new ArrayList<IProcedureInfo>(procedureList);
				}

				for (IProcedureInfo info : procedureList) {
					if (info.getName().toUpperCase()
							.startsWith(procedureName)) {
						returnProcedureInfoList.add(info);
					}
				}

				return returnProcedureInfoList;
			}
		}

		return returnProcedureInfoList;
	}

	public List<IProcedureFolderInfo> findProcedureFolders(String prefix) {
		String prefixUpper;
		List<IProcedureFolderInfo> allProcedureFolders;
		List<IProcedureFolderInfo> procedureFolderList;

		if (prefix == null) {
			throw new IllegalArgumentException("prefix should not be null.");
		}

		// Passing the prefix through Path writes its separators the way the folder keys, which
		// come from Path.toString, are written.
		Path path = new Path(prefix);
		prefixUpper = path.toString().toUpperCase();

		allProcedureFolders = getProcedureFolders();

		procedureFolderList = new ArrayList<IProcedureFolderInfo>();

		for (IProcedureFolderInfo info : allProcedureFolders) {
			if (info.getName().toUpperCase().startsWith(prefixUpper)) {
				procedureFolderList.add(info);
			}
		}

		return procedureFolderList;
	}

	/**
	 * Searches every package for type names starting with the prefix, ignoring case; an empty
	 * prefix returns every type.
	 */
	public List<ITypeInfo> findAllTypes(String classNamePrefix) {

		if (classNamePrefix == null) {
			throw new IllegalArgumentException("prefix should not be null.");
		}

		String classNameUpper = classNamePrefix.toUpperCase();

		if (!this.packagesMap.isEmpty()) {
			List<ITypeInfo> classList = new ArrayList<ITypeInfo>();
			String[] keys = this.packagesMap.keySet().toArray(new String[0]);
			List<ITypeInfo> typesList;

			for (String packageName : keys) {
				typesList = this.packagesMap.get(packageName);

				if (typesList != null) {
					synchronized (typesList) {
						typesList = new ArrayList<ITypeInfo>(typesList);
					}

					for (ITypeInfo info : typesList) {
						if (info.getName().toUpperCase()
								.startsWith(classNameUpper)) {
							classList.add(info);
						}
					}

				}
			}
			return classList;
		}

		return Collections.emptyList();
	}

	/**
	 * Walks this library, then its packages, its procedure folders and finally its nested
	 * libraries, stopping once the visitor reports done. A false result from visit skips every
	 * child.
	 */
	public void accept(IOpenEdgeElementVisitor visitor) {
		if (visitor.isDone()) {
			return;
		}

		if (!visitor.visit(this) || visitor.isDone()) {
			return;
		}

		for (IPackageInfo info : getPackages()) {
			if (visitor.isDone())
				return;

			info.accept(visitor);
		}

		for (IProcedureFolderInfo info : getProcedureFolders()) {
			if (visitor.isDone())
				return;

			info.accept(visitor);
		}

		// The values are copied into an array so a concurrent addPLLibraryInfo cannot disturb the
		// loop.
		for (LibraryInfo info : pllibraryInfoMap.values().toArray(
				new LibraryInfo[0])) {
			if (visitor.isDone())
				break;

			info.accept(visitor);
		}
	}

	public int getType() {
		return LIBRARY;
	}

	public IElementDescriptor getDescription() {
		ElementDescriptor elementDescriptor = new ElementDescriptor(
				this.getName(), getFullPath());
		return elementDescriptor;
	}

	/**
	 * The search starts at the parent, not at this library, and returns null when no ancestor has
	 * the given type.
	 */
	public ICodeElementInfo getAncestor(int type) {
		ICodeElementInfo elementInfo = getParent();

		while (elementInfo != null) {
			if (elementInfo.getType() == type) {
				break;
			}

			elementInfo = elementInfo.getParent();
		}

		return elementInfo;
	}

	public ICodeContainerInfo getCodeContainer() {
		return null;
	}

	public ICodeFolderInfo getCodeFolder() {
		return null;
	}

	public ICodeElementInfo getParent() {
		return this.parentCodeElementInfo;
	}

	public void setParentCodeElementInfo(ICodeElementInfo parentCodeElementInfo) {
		this.parentCodeElementInfo = parentCodeElementInfo;
	}

	/**
	 * Whether the code container info should be removed or not. When only one
	 * of the source and r-file paths matches and the other is still set, the
	 * matching path is cleared instead.
	 */
	private boolean isCodeContainerInfoRemovable(ICodeContainerInfo info,
			String path, boolean isRFile) {
		// For an r-file match, removal needs the source path to be null. For a source match, it
		// needs the r-file path to be empty per CorePdtUtil.isNotEmptyOrNull. Either way, clearing
		// a path requires the entry to be a CodeContainerInfo.
		boolean shouldRemove = false;

		String rFilePathStr = info.getRfilePath();

		String srcFilePathStr = info.getSourceFilePath();

		if (isRFile) {
			if (rFilePathStr != null && rFilePathStr.equals(path.toString())) {

				if (srcFilePathStr != null)
					((CodeContainerInfo) info).setRfilePath(null);
				else
					shouldRemove = true;
			}

		} else {

			if (srcFilePathStr != null && srcFilePathStr.equals(path.toString())) {

				if (CorePdtUtil.isNotEmptyOrNull(rFilePathStr)) {
					((CodeContainerInfo) info).setSourceFilePath(null);
				} else
					shouldRemove = true;
			}
		}
		return shouldRemove;
	}

	/**
	 * A type needs a full path. In a procedure library its path must equal the library path.
	 * Otherwise its folder under the library root, with slashes turned to dots, must equal its
	 * package ignoring case, so "/proj/src/a/b/C.cls" in library "/proj/src" must be in package
	 * "a.b", and a type directly in the root must be in package "".
	 */
	private boolean isValidTypeInfoForThisLibrary(ITypeInfo info) {
		String fullPath = info.getFullPath();
		if (fullPath == null)
			return false;

		// Relative path of Type, package should match.
		IPath typeInfoPath = new Path(fullPath);
		IPath libraryInfoPath = getFullIPath();

		if (libraryType.equals(LibraryType.ProcedureLibrary)) {
			return typeInfoPath.equals(libraryInfoPath);
		}

		if (libraryInfoPath.isPrefixOf(typeInfoPath)) {
			String packageName = info.getPackageName();
			String relativePathString = typeInfoPath
					.removeLastSegments(1)
					.toPortableString()
					.replace(libraryInfoPath.toPortableString(), "");

			if (relativePathString.startsWith("/"))
				relativePathString = relativePathString.substring(1);

			relativePathString = relativePathString.replaceAll("/", ".");

			return relativePathString.equalsIgnoreCase(packageName);
		}
		return false;
	}

	/**
	 * Returns false when first is null, even if second is null too; equals(src, dest) handles that
	 * case itself.
	 */
	private boolean isSameString(String first, String second) {
		return first != null ? first.equals(second) : false;
	}

	/**
	 * Two entries match when their source paths are equal and non-null, or when both source paths
	 * are null and their r-file paths are equal and non-null. For example, null sources with
	 * "/x/a.r" on both sides match, while one null and one set source path never do.
	 */
	private boolean equals(ICodeContainerInfo src, ICodeContainerInfo dest) {
		boolean sameTypeInfo = false;
		String sourceFilePath = src.getSourceFilePath();
		String sourceFilePath2 = dest.getSourceFilePath();
		String rfilePath = src.getRfilePath();
		String rfilePath2 = dest.getRfilePath();

		sameTypeInfo = isSameString(sourceFilePath, sourceFilePath2);

		if (!sameTypeInfo) {
			if (sourceFilePath == null && sourceFilePath2 == null)
				sameTypeInfo = isSameString(rfilePath, rfilePath2);
			else
				return false;
		}

		return sameTypeInfo;

	}

	public long getModificationStamp() {
		return this.modificationStamp;
	}

	/**
	 * Uses wall-clock milliseconds; setModificationStamp is the way to restore a saved value.
	 */
	public void updateModificationStamp() {
		this.modificationStamp = System.currentTimeMillis();
	}

	/**
	 * This method is to check whether the r file is already associated with
	 * other procedures or classes or not.
	 */
	public boolean isRFileAlreadyUsed(IPath path) {

		IPath libraryInfoPath = getFullIPath();

		if (libraryInfoPath.isPrefixOf(path)) {

			// For "/proj/src/a/b/X.r" in library "/proj/src" this yields "a/b", the procedure
			// folder key; the same value with dots, "a.b", is used as the package key below.
			String relativePathString = path
					.removeLastSegments(1)
					.toPortableString()
					.replace(libraryInfoPath.toPortableString(), "");

			if (relativePathString.startsWith("/"))
				relativePathString = relativePathString.substring(1);

			List<IProcedureInfo> procList = this.procedureRelativePathsMap.get(relativePathString);

			if (procList != null) {

				synchronized (procList) {
					procList = new ArrayList<IProcedureInfo>(procList);
				}

				for (IProcedureInfo info : procList) {
					
					// Compares with the exact path string, case included; a path outside the
					// library returns false without any search.
					if(info.getRfilePath() != null && info.getRfilePath().equals(path.toString()))
						return true;
				}
			}

			String packageString = relativePathString.replaceAll("/", ".");

			List<ITypeInfo> typeList = this.packagesMap.get(packageString);

			if (typeList != null) {

				synchronized (typeList) {
					typeList = new ArrayList<ITypeInfo>(typeList);
				}

				for (ITypeInfo info : typeList) {
					
					if(info.getRfilePath() != null && info.getRfilePath().equals(path.toString()))
						return true;
				}

			}
		}
		
		return false;
	}

	public void setModificationStamp(long modificationStamp) {
		this.modificationStamp = modificationStamp;
	}
}
